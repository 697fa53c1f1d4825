/*
 * Loads one stock-check bill from the server by id and keeps the bill, its detail rows and its
 * warehouse for the view. The constructor starts the request at once. The callback parses the
 * "bill" JSON with Gson, converts each detail into an InventoryBillDetail appended to the lazily
 * created list, looks up the warehouse in the local database, then calls the view's initView. The
 * getters read this state, so before the response arrives they return null, empty or default
 * values. A null response, a failed result, a non-object payload or a parse exception ends in
 * showGetBillInfoFail.
 */
package com.calnoren.saas.mvp.inventory;

import com.google.gson.Gson;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.mvp.inventory.model.StockCheckBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Description ：
 * <ul>
 * <li>盘点单 总列表，已提交的盘点单 详情</li>
 * </ul>
 */

public class InventoryCompleteBillPresenter implements InventoryCompleteBillContract.PresenterInterface {

    private WarehouseDao mWarehouseDao;
    private InventoryCompleteBillContract.View mView;
    private static final String TAG = "InventoryBillPresenter";
    private Warehouse mCurWarehouse = null;
    private StockCheckBill mStockCheckBill = null;
    private ArrayList<InventoryBillDetail> mDetailList = null;
    /**
     * The view must already accept showLoading, because the request starts from here.
     */
    public InventoryCompleteBillPresenter(InventoryCompleteBillContract.View view, Long billId) {
        this.mView = view;
        mWarehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
        getBillInfoByID(billId);
    }

    /**
     * 根据billid 获取盘点单具体信息
     */
    public void getBillInfoByID(Long billId) {
        mView.showLoading();
        Map<String, String> map = new TreeMap<>();
        map.put("billType", "PD");
        map.put("billId", String.valueOf(billId));

        HttpUtils.post(Api.ACTION.GETBILLINFOBYID, map, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                // A transport error only hides the loading indicator; initView and
                // showGetBillInfoFail are not called.
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp allInventoryBillListEntityResultRsp) {
                mView.hideLoading();
                if (allInventoryBillListEntityResultRsp == null) {
                    mView.showGetBillInfoFail("");
                } else {
                    // Succeeds only when the result flag is true and retData is a JSONObject;
                    // otherwise the server's info text is passed to the view.
                    if (allInventoryBillListEntityResultRsp.isResult() && allInventoryBillListEntityResultRsp.getRetData() instanceof JSONObject) {
                        try {
                            JSONObject retData = (JSONObject) allInventoryBillListEntityResultRsp.getRetData();
                            // getJSONObject throws when "bill" is missing, which the catch turns
                            // into a failure with an empty message.
                            JSONObject data = retData.getJSONObject("bill");
                            mStockCheckBill = new Gson().fromJson(data.toString(), StockCheckBill.class);
                            InventoryBillDetail detail;
                            if (mStockCheckBill != null) {
                                if (mStockCheckBill.getDetails() != null) {
                                    for (StockCheckBillDetail item : mStockCheckBill.getDetails()) {
                                        detail = InventoryBillDetail.builderByStockBillDetail(item);
                                        getDetailList().add(detail);
                                    }
                                }
                                // The warehouse comes from the local database and can be null when
                                // it is not stored there, which changes isShowStockNum.
                                mCurWarehouse = mWarehouseDao.getWarehouse(mStockCheckBill.getWarehouseId());
                                mView.initView();
                            } else {
                                mView.showGetBillInfoFail("");
                            }
                        } catch (Exception e) {
                            mView.showGetBillInfoFail("");
                        }
                    } else {
                        mView.showGetBillInfoFail(allInventoryBillListEntityResultRsp.getInfo());
                    }

                }
            }
        });
    }
    @Override
    public ArrayList<InventoryBillDetail> getDetailList() {
        // Created on first use, so callers never receive null.
        if (mDetailList == null) {
            mDetailList = new ArrayList<>();
        }
        return mDetailList;
    }

    @Override
    public String getWareHouseName() {
        // Returns an empty name before the load finishes or when the warehouse is not found
        // locally.
        if (mCurWarehouse == null) {
            return "";
        }
        return mCurWarehouse.getName();
    }

    @Override
    public boolean isShowStockNum() {
        // Example: no local warehouse and operStockReport 0 hides stock, while 1 or null shows it.
        // With a local warehouse, the service's hide setting for its id decides. Before any load,
        // both fields are null, so the else branch hides stock.
        boolean isShowStockNum = true;
        if (mCurWarehouse == null && mStockCheckBill != null) {
            if (mStockCheckBill.getOperStockReport() != null && mStockCheckBill.getOperStockReport() == 0) {
                isShowStockNum = false;
            }
        }
        else{
            if (mCurWarehouse == null || SaleBillService.getInstance().isHideStockNum(mCurWarehouse.getId())) {
                isShowStockNum = false;
            }
        }

        return isShowStockNum;
    }

    @Override
    public Warehouse getWareHouse() {
        return mCurWarehouse;
    }

    @Override
    public StockCheckBill getStockCheckBill(){
        return  mStockCheckBill;
    }
}
