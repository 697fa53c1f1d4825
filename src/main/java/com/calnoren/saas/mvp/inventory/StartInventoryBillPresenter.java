/*
 * Keeps the chosen warehouse and runs the start-stock-check request for
 * StartInventoryBillActivity. setChooseWarehouse must come before startInventory; without a
 * warehouse, startInventory only tells the view that none is chosen. The request posts the
 * warehouse id and parses the stockCheck object of a successful response into a StockCheckBill
 * with Gson. The bill is kept for getStockCheckBill, and the view is told of success or failure.
 */
package com.calnoren.saas.mvp.inventory;

import com.google.gson.Gson;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @ClassName: StartInventoryBillPresenter
 */

public class StartInventoryBillPresenter implements StartInventoryBillContract.PresenterInterface {
    private final static String WAREHOUSE_ID = "warehouseId";
    private final static String STOCK_CHECK = "stockCheck";
    private static final String TAG = "StartInventoryBillPresenter";
    private StartInventoryBillContract.View mView;
    private Warehouse mCurWarehouse = null;
    /**
     * Null until a start request succeeds. The activity passes it on to goods selection and to the
     * summary screen.
     */
    private StockCheckBill mStockCheckBill;

    public StartInventoryBillPresenter(StartInventoryBillContract.View view) {
        mView = view;
    }

    @Override
    public void startInventory() {
        if (mCurWarehouse == null) {
            mView.onNoticeNoWareHouse();
            return;
        }
        mView.showLoading();
        startInventoryRequest();
    }


    @Override
    public void setChooseWarehouse(Warehouse warehouse) {
        // A null selection keeps the previous warehouse and label.
        if (warehouse == null) {
            return;
        }
        mCurWarehouse = warehouse;
        mView.onSelectWarehouse(mCurWarehouse.getName());
    }

    @Override
    public Warehouse getWareHouse() {
        return mCurWarehouse;
    }

    @Override
    public StockCheckBill getStockCheckBill() {
        return mStockCheckBill;
    }


    private void startInventoryRequest() {

        Map<String, String> params = new TreeMap<>();
        params.put(WAREHOUSE_ID, String.valueOf(mCurWarehouse.getId()));
        HttpUtils.post(Api.ACTION.STARTSTOCKCHECK, params, new MainCallBack(MainApplication.getContext()) {

            @Override
            public void onError(Call call, Exception e) {
                // Transport errors pass an empty message, so the view shows its default network
                // text.
                mView.hideLoading();
                mView.onStartInventoryFail("");
            }

            @Override
            public void onResponseBack(final ResultRsp retData) {
                // Loading is hidden before parsing, so it closes even when parsing throws.
                mView.hideLoading();
                try {
                    if(retData.isResult()){
                        if (retData.getRetData() != null && retData.getRetData() instanceof JSONObject) {
                            JSONObject data = (JSONObject) retData.getRetData();
                            // A missing or non-object stockCheck value throws here. The catch
                            // below only logs, so the view then receives neither success nor
                            // failure.
                            JSONObject dataObj = (JSONObject) data.get(STOCK_CHECK);
                            mStockCheckBill = new Gson().fromJson(dataObj.toString(),StockCheckBill.class);
                            if(mStockCheckBill!=null){
                                mView.onStartInventorySuc();
                            }else{
                                mView.onStartInventoryFail("");
                            }

                        }else{
                            mView.onStartInventoryFail("");
                        }
                    }else{
                        // A refused request forwards the server's info message, which the view
                        // shows in place of the default text.
                        mView.onStartInventoryFail(retData.getInfo());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }

            }
        });
    }

}
