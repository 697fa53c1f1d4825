/*
 * Drives a stock-count bill screen. It either loads a bill from the server or takes one already
 * built, keeps its rows, and turns user actions into view calls and server requests. The bill, its
 * warehouse and the row list are shared by every method, and outcomes come back through the view.
 * Completion runs in a fixed order: onCompleteClick counts uncounted rows, then a pre-approval
 * stock check request is sent, then completeInventory posts the confirmation. Saving and printing
 * share one path that differs only on success, and two server error codes are parsed into goods
 * lists for dialogs.
 */
package com.calnoren.saas.mvp.inventory;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.InventoryGoodsCheck;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.mvp.inventory.model.StockCheckBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Every network callback here hides the loading indicator that was shown before its request and
 * then reports the result to mView.
 */
public class InventoryBillPresenter implements InventoryBillContract.PresenterInterface {
    private InventoryBillContract.View mView;
    private static final String TAG = "InventoryBillPresenter";
    /**
     * Filled from the local DAO or, failing that, from the bill's own fields in getBillInfoByID;
     * it may be null until a load finishes.
     */
    private Warehouse mCurWarehouse;
    private StockCheckBill mStockCheckBill;
    /**
     * Created lazily by getDetailList, but several methods read it directly and assume it is
     * already set.
     */
    private ArrayList<InventoryBillDetail> mDetailList;
    private WarehouseDao mWarehouseDao;
    /**
     * The last filter passed to getFilter, reused by getDefaultFilterList; it starts as "ALL".
     */
    private String mFilter;
    /**
     * The entry currently being edited; it is only stored and returned here for the view.
     */
    private InventoryBillDetail mModifyInventoryBillDetail;

    /**
     * Resolves the warehouse DAO before starting the request because the load callback looks up
     * the warehouse through it; initView is only called once the response arrives.
     */
    public InventoryBillPresenter(InventoryBillContract.View view, Long billId) {
        mWarehouseDao = null;
        mCurWarehouse = null;
        mStockCheckBill = null;
        mDetailList = null;
        mFilter = "ALL";
        mModifyInventoryBillDetail = null;
        mView = view;
        mWarehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
        getBillInfoByID(billId);
    }

    /**
     * Uses data the caller already has, so no request is made and mWarehouseDao stays null; the
     * warehouse must therefore be supplied here.
     */
    public InventoryBillPresenter(InventoryBillContract.View view, Warehouse warehouse,
                                  StockCheckBill stockCheckBill, ArrayList<InventoryBillDetail> detailList) {
        mWarehouseDao = null;
        mCurWarehouse = null;
        mStockCheckBill = null;
        mDetailList = null;
        mFilter = "ALL";
        mModifyInventoryBillDetail = null;
        mView = view;
        mCurWarehouse = warehouse;
        mStockCheckBill = stockCheckBill;
        mDetailList = detailList;
    }

    /**
     * Posts the bill type and id. On success it parses the "bill" object with Gson, converts each
     * detail into a row, resolves the warehouse and calls initView. A parse exception, a null bill
     * or an unsuccessful result each end in showGetBillInfoFail, and only the last case passes the
     * server message.
     */
    public void getBillInfoByID(Long id) {
        mView.showLoading();
        Map<String, String> params = new TreeMap<>();
        params.put("billType", Constants.BillSummaryType.INVENTORY.getValue());
        params.put("billId", String.valueOf(id));

        HttpUtils.post(Api.ACTION.GETBILLINFOBYID, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                mView.showGetBillInfoFail("");
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();
                if (resultRsp == null) {
                    mView.showGetBillInfoFail("");
                } else if (resultRsp.isResult() && resultRsp.getRetData() instanceof JSONObject) {
                    try {
                        JSONObject object = (JSONObject) resultRsp.getRetData();
                        JSONObject billInfo = object.getJSONObject("bill");
                        mStockCheckBill = new Gson().fromJson(billInfo.toString(), StockCheckBill.class);
                        if (mStockCheckBill != null) {
                            // Rows are appended to the existing list rather than replacing it.
                            List<StockCheckBillDetail> details = mStockCheckBill.getDetails();
                            if (details != null) {
                                for (StockCheckBillDetail d : details) {
                                    InventoryBillDetail builderByStockBillDetail =InventoryBillDetail.builderByStockBillDetail(d);
                                    getDetailList().add(builderByStockBillDetail);
                                }
                            }
                            // When no local warehouse matches, one is assembled from the id, name
                            // and stock-report setting on the bill, so later calls such as
                            // getWareHouseName have a warehouse to read.
                            mCurWarehouse = mWarehouseDao.getWarehouse(mStockCheckBill.getWarehouseId());
                            if(mCurWarehouse == null){
                                mCurWarehouse = new Warehouse();
                                mCurWarehouse.setId(mStockCheckBill.getWarehouseId());
                                mCurWarehouse.setName(mStockCheckBill.getWarehouseName());
                                mCurWarehouse.setOperStockReport(mStockCheckBill.getOperStockReport());
                            }
                            mView.initView();
                        } else {
                            mView.showGetBillInfoFail("");
                        }
                    } catch (Exception e) {
                        mView.showGetBillInfoFail("");
                    }
                } else {
                    // resultRsp is known to be non-null here, so the server's info text can be
                    // shown.
                    mView.showGetBillInfoFail(resultRsp.getInfo());
                }
            }
        });
    }

    /**
     * Never returns null: the list is created on first use and the same instance is returned
     * afterwards, so callers change the presenter's state directly.
     */
    @Override
    public ArrayList<InventoryBillDetail> getDetailList() {
        if (mDetailList == null) {
            mDetailList = new ArrayList<>();
        }
        return mDetailList;
    }


    @Override
    public Warehouse getWareHouse() {
        return mCurWarehouse;
    }

    /**
     * Returning an empty string instead of null lets the view display the name while the bill is
     * still loading.
     */
    @Override
    public String getWareHouseName() {
        if (mCurWarehouse == null) {
            return "";
        }
        return mCurWarehouse.getName();
    }

    /**
     * Any uncounted row stops completion and asks the user how to fill those rows; the server-side
     * stock check starts only when none are left. For example, 5 rows with 2 not yet counted show
     * the dialog with 2.
     */
    @Override
    public void onCompleteClick() {
        int count = checkCompleteInventory();
        if (count > 0) {
            mView.showNoCompleteInventoryDialog(count);
        } else {
            // 检查货品是否有变化
            checkApprovalStock();
        }
    }

    /**
     * Counts the rows not yet marked inventoried, ignoring null entries.
     */
    private int checkCompleteInventory() {
        int count = 0;
        for (InventoryBillDetail d : getDetailList()) {
            if (d == null) {
                continue;
            }
            if (!d.isInventoried()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Dialog choice that sets every uncounted row to zero at all three unit levels while counted
     * rows keep their values; the view then redraws the rows and sums.
     */
    @Override
    public void onChooseSetZero() {
        mView.dismissNoCompleteInventoryDialog();
        for (InventoryBillDetail d : mDetailList) {
            if (d == null) {
                continue;
            }
            if (!d.isInventoried()) {
                d.setNewBaseQuantity(Double.valueOf(0.0D));
                d.setNewMidQuantity(Double.valueOf(0.0D));
                d.setNewPkgQuantity(Double.valueOf(0.0D));
            }
        }

        mView.notifyDataChanged();
        mView.updateSumData();

    }

    /**
     * Dialog choice that fills each uncounted row from its book count, split across package,
     * middle and base units. Rows with a negative book count stay uncounted, and a single failure
     * tip is shown after the loop.
     */
    @Override
    public void onChooseSetDefault() {
        mView.dismissNoCompleteInventoryDialog();
        boolean showTips = false;
        for (InventoryBillDetail d : mDetailList) {
            if (d == null) {
                continue;
            }
            if (!d.isInventoried()) {
                // Negative, non-zero book counts are skipped and flagged for the tip instead of
                // being split into units.
                if (!Utils.isZero(d.getCountQuantity()) && d.getCountQuantity() < 0.0D) {
                    showTips = true;
                    continue;
                }
                // The returned array is read as package, middle and base in that order; a null or
                // short array leaves the row unchanged.
                Double nums[] = Utils.parseQuantityWithUnitDiff(d.getCountQuantity(), d.getMidUnitFactor(), d.getUnitFactor(), d.getBaseUnitName(), d.getMidUnitName(), d.getPkgUnitName());
                if (nums != null && nums.length >= 3) {
                    d.setNewPkgQuantity(nums[0]);
                    d.setNewMidQuantity(nums[1]);
                    d.setNewBaseQuantity(nums[2]);
                }
            }
        }

        mView.notifyDataChanged();
        if (showTips) {
            mView.showSetDefailFail();
        }
        mView.updateSumData();
    }

    /**
     * Only asks the view to confirm; the removal itself is not done here, and negative positions
     * are ignored.
     */
    @Override
    public void startDeleteItem(final int position) {
        if (position < 0 || position > mDetailList.size()) {
            return;
        }
        mView.showDeleteItemDialog(position);
    }

    @Override
    public void onKeepClick() {
        keepOrPrintBill(false);
    }

    /**
     * Shared by save and print. It rejects an empty list, validates every row, replaces the bill's
     * details with converted rows and posts the whole bill. Only a successful response differs:
     * printing starts instead of the saved message being shown.
     */
    private void keepOrPrintBill(final boolean isPrint) {

        if (isDetailListEmpty()) {
            mView.showTips(MainApplication.getContext().getString(R.string.msg_salebill_error3));
            return;
        }

        List<StockCheckBillDetail> finalDetails = new ArrayList<>();
        for (InventoryBillDetail d : mDetailList) {
            if (d == null) {
                continue;
            }
            // A quantity is checked only when its unit has a name and a value was entered, so
            // absent unit levels and blank entries pass. One invalid row aborts the whole save
            // before any request is sent.
            if (((StringUtils.isNotEmpty(d.getPkgUnitName())) && (d.getNewPkgQuantity() != null) && (!Utils.isValidQuantiy(d.getNewPkgQuantity())))
                    || ((StringUtils.isNotEmpty(d.getMidUnitName())) && (d.getNewMidQuantity() != null) && (!Utils.isValidQuantiy(d.getNewMidQuantity())))
                    || ((StringUtils.isNotEmpty(d.getBaseUnitName())) && (d.getNewBaseQuantity() != null) && (!Utils.isValidQuantiy(d.getNewBaseQuantity())))) {
                mView.showTips(MainApplication.getContext().getString(R.string.num_invalite));
                return;
            }
            finalDetails.add(StockCheckBillDetail.buildByInventoryDetail(d));
        }

        mView.showLoading();
        // The bill object itself is the request body, so its details must be set before posting.
        mStockCheckBill.setDetails(finalDetails);
        HttpUtils.post(Api.ACTION.SAVESTOCKCHECK, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();
                // A null response is still reported through showKeepDone, with an empty message.
                if (resultRsp == null) {
                    mView.showKeepDone("");
                } else if (!resultRsp.isResult()) {
                    // These two error codes carry a goods list in retData, which is parsed for the
                    // deleted-goods and changed-goods dialogs respectively; any other failure just
                    // shows the server message.
                    if ("110010".equals(resultRsp.getErrCode())) {
                        List<InventoryGoodsCheck> list = parseApprovalGoods(resultRsp.getRetData().toString());
                        mView.showGoodsDeletedDialog(list);
                    } else if ("110009".equals(resultRsp.getErrCode())) {
                        List<InventoryGoodsCheck> list = parseApprovalGoods(resultRsp.getRetData().toString());
                        mView.showGoodsChangeDialog(list);
                    } else {
                        mView.showKeepDone(resultRsp.getInfo());
                    }
                } else if (isPrint) {
                    mView.startPrint();
                } else {
                    mView.showKeepDone(resultRsp.getInfo());
                }
            }
        }, mStockCheckBill);
    }

    /**
     * Cancels the loaded bill by id, and mStockCheckBill must already be set because its id is
     * read without a check. The result flag and message go to showCancleDone, and an exception
     * thrown inside the view call is only logged.
     */
    @Override
    public void onCancelClick() {
        mView.showLoading();
        Map<String, String> params = new TreeMap<>();
        params.put("billId", String.valueOf(mStockCheckBill.getId()));
        HttpUtils.post(Api.ACTION.CANCELSTOCKCHECK, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                mView.showCancleDone(false, "");
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();
                try {
                    if (resultRsp == null) {
                        mView.showCancleDone(false, "");
                    } else {
                        mView.showCancleDone(resultRsp.isResult(), resultRsp.getInfo());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }

            }
        });
    }

    /**
     * Sends the warehouse, the work time and the goods ids of all rows through postNew before
     * confirming. Success goes straight to completeInventory. A failure with a parsable goods list
     * opens the stock check dialog; otherwise the server's message is shown as a tip.
     */
    private void checkApprovalStock() {
        mView.showLoading();
        ArrayList<Object> list = new ArrayList<>();
        for (InventoryBillDetail detail : mDetailList) {
            // Every row is read here, so the list must hold no null entries at this point, unlike
            // the loops that skip them.
            list.add(detail.getGoodID());
        }
        Map<String, Object> params = new TreeMap<>();
        params.put("warehouseId", String.valueOf(mStockCheckBill.getWarehouseId()));
        params.put("workTime", mStockCheckBill.getWorkTime());
        params.put("goodsIdList", list);

        HttpUtils.postNew(Api.ACTION.BEFOREAPPROVALSTOCKCHECK, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                if (resultRsp == null) {
                    mView.hideLoading();
                    mView.showTips("");
                } else {
                    if (resultRsp.isResult()) {
                        mView.hideLoading();
                        completeInventory();
                    } else {
                        if (resultRsp.getRetData() != null) {
                            List<InventoryGoodsCheck> list = parseApprovalGoods(resultRsp.getRetData().toString());
                            if (list == null || list.isEmpty()) {
                                mView.showTips(resultRsp.getInfo());
                            } else {
                                mView.showStockCheckDialog(list);
                            }
                            mView.hideLoading();
                        } else {
                            mView.hideLoading();
                            mView.showTips(resultRsp.getInfo());
                        }
                    }
                }
            }
        }, null, false, null);
    }

    /**
     * Runs the same validation as keepOrPrintBill and also checks that each converted row has an
     * original quantity; a row without one is named in the tip. Passing rows replace the bill's
     * details, the bill is posted for confirmation, and the same two error codes are routed to the
     * goods dialogs. An empty list returns silently.
     */
    @Override
    public void completeInventory() {

        if (isDetailListEmpty()) {
            return;
        }

        List<StockCheckBillDetail> finalDetails = new ArrayList<>();
        for (InventoryBillDetail d : mDetailList) {
            if (d == null) {
                continue;
            }

            if (((StringUtils.isNotEmpty(d.getPkgUnitName())) && (d.getNewPkgQuantity() != null) && (!Utils.isValidQuantiy(d.getNewPkgQuantity())))
                    || ((StringUtils.isNotEmpty(d.getMidUnitName())) && (d.getNewMidQuantity() != null) && (!Utils.isValidQuantiy(d.getNewMidQuantity())))
                    || ((StringUtils.isNotEmpty(d.getBaseUnitName())) && (d.getNewBaseQuantity() != null) && (!Utils.isValidQuantiy(d.getNewBaseQuantity())))) {
                mView.showTips(MainApplication.getContext().getString(R.string.num_invalite));
                return;
            }
            // Each row is converted twice, once for this check and once for the list, so the added
            // object is a separate instance from the one checked.
            if (StockCheckBillDetail.buildByInventoryDetail(d).getOrigQuantity() == null) {
                mView.showTips(d.getGoodName() + " " + MainApplication.getContext().getString(R.string.num_invalite));
                return;
            }
            finalDetails.add(StockCheckBillDetail.buildByInventoryDetail(d));
        }

        mView.showLoading();
        mStockCheckBill.setDetails(finalDetails);
        HttpUtils.post(Api.ACTION.CONFIRMSTOCKCHECK, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                mView.showCompleteDone(false, "");
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();
                if (resultRsp == null) {
                    mView.showCompleteDone(false, "");
                } else if (resultRsp.isResult()) {
                    mView.showCompleteDone(true, resultRsp.getInfo());
                } else {
                    if ("110010".equals(resultRsp.getErrCode())) {
                        List<InventoryGoodsCheck> list = parseApprovalGoods(resultRsp.getRetData().toString());
                        mView.showGoodsDeletedDialog(list);
                    } else if ("110009".equals(resultRsp.getErrCode())) {
                        List<InventoryGoodsCheck> list = parseApprovalGoods(resultRsp.getRetData().toString());
                        mView.showGoodsChangeDialog(list);
                    } else {
                        mView.showCompleteDone(resultRsp.isResult(), resultRsp.getInfo());
                    }

                }
            }
        }, mStockCheckBill);
    }

    /**
     * With no warehouse but a loaded bill, the bill's stock-report setting decides: null or any
     * non-zero value shows stock. Otherwise stock shows only when a warehouse is set and
     * SaleBillService does not hide it for that id. For example, no warehouse and a setting of 0
     * give false.
     */
    @Override
    public boolean isShowStockNum() {
        if (mCurWarehouse == null) {
            if (mStockCheckBill != null) {
                return (mStockCheckBill.getOperStockReport() == null || mStockCheckBill
                        .getOperStockReport().intValue() != 0);
            }
        }
        return (mCurWarehouse != null) && (!SaleBillService.getInstance().isHideStockNum(mCurWarehouse.getId()));
    }

    /**
     * Records the filter first. An empty value or "ALL" returns the live detail list itself, which
     * is null if it was never created. "NOT_INVENTORY" or "INVENTORIED" return a new list of
     * matching rows, and any other value yields an empty list.
     */
    @Override
    public ArrayList<InventoryBillDetail> getFilter(String filterType) {
        mFilter = filterType;
        ArrayList<InventoryBillDetail> list = new ArrayList<>();
        if (StringUtils.isEmpty(filterType) || "ALL".equals(filterType)) {
            return mDetailList;
        }


        if (mDetailList == null) {
            return list;
        }

        for (InventoryBillDetail d : mDetailList) {
            if (d != null) {
                if ("NOT_INVENTORY".equals(filterType) && !d.isInventoried()) {
                    list.add(d);
                } else if ("INVENTORIED".equals(filterType) && d.isInventoried()) {
                    list.add(d);
                }
            }
        }
        return list;
    }


    @Override
    public InventoryBillDetail getModifyInventoryDetail() {
        return mModifyInventoryBillDetail;
    }

    @Override
    public void setModifyInventoryDetail(InventoryBillDetail aModifyInventoryBillDetail) {
        mModifyInventoryBillDetail = aModifyInventoryBillDetail;
    }

    /**
     * Leaves the rows as they are, and unlike the other two choices it does not dismiss the
     * dialog.
     */
    @Override
    public void onChooseNothing() {

    }

    /**
     * Reapplies the last filter, so the view can refresh after edits without tracking the choice
     * itself.
     */
    @Override
    public ArrayList<InventoryBillDetail> getDefaultFilterList() {
        return getFilter(mFilter);
    }

    @Override
    public boolean isDetailListEmpty() {
        return mDetailList == null || mDetailList.isEmpty();
    }


    /**
     * Two rows clash when their goods id and production date match; the first repeat shows a toast
     * naming the goods and returns true. For example, two rows with goods id 7 and no production
     * date both produce the key "7_null".
     */
    @Override
    public boolean detailListRepeat() {
        if (isDetailListEmpty()) {
            return false;
        }

        Map<String, Integer> map = new HashMap<>();
        for (InventoryBillDetail d : mDetailList) {
            String key = d.getGoodID() + "_" + d.getProductionDate();
            if (map.containsKey(key)) {
                ToastUtils.showLong("'" + d.getGoodName() + "' 重复盘点,请先删除");
                return true;
            } else {
                map.put(key, 1);
            }
        }
        return false;
    }

    @Override
    public StockCheckBill getStockCheckBill() {
        return mStockCheckBill;
    }

    /**
     * Returns the same object as getStockCheckBill, so printing uses the details that
     * keepOrPrintBill set just before.
     */
    @Override
    public StockCheckBill getPrintStockCheckBill() {
        return mStockCheckBill;
    }

    @Override
    public void onPrintClick() {
        keepOrPrintBill(true);
    }

    /**
     * Parses a JSON array into goods checks and returns null for an empty string or when Gson
     * throws; checkApprovalStock treats that null like an empty list.
     */
    private List<InventoryGoodsCheck> parseApprovalGoods(String response) {
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(response, new TypeToken<List<InventoryGoodsCheck>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        return null;
    }


}
