/*
 * Talks to the bill server for a summary screen: it fetches a paged list of bills of one type,
 * fetches per-type bill counts for a date range, and deletes a bill. Each public request builds a
 * sorted parameter map and posts it through HttpUtils.postOkgo under a per-instance tag. The
 * caller's IHttpListener is wrapped by an adapter that forwards lifecycle callbacks unchanged and
 * unpacks the server envelope (result, retData, info, errCode). On success, parseBillList or
 * parseCountBean turns retData into result objects. parseBillList asks the local WarehouseDao
 * whether warehouses are cloud warehouses, and onCleared cancels every tag this model used.
 */
package com.calnoren.saas.billsummary;

import androidx.annotation.NonNull;

import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.callback.IHttpListener;

import com.calnoren.common.base.BaseAppModel;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CommonService.BillList;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSummaryModel extends BaseAppModel {

    /**
     * Request tag for the bill list call: a fixed prefix plus this instance's toString().
     * onCleared cancels by this exact string, so it must not change after a request has been
     * posted.
     */
    private String REQUEST_TAG_GET_BILL_LIST = "getBillListTag" + this.toString();
    private String REQUEST_TAG_GET_BILL_COUNT = "getBillCountTag" + this.toString();
    private String REQUEST_TAG_DELETE_BILL = "deleteBillTag" + this.toString();
    /**
     * Local warehouse table, taken from the shared DAO session when the model is built.
     * parseBillList uses it only for move bills and purchase orders, to decide whether a warehouse
     * id is a cloud warehouse.
     */
    private WarehouseDao warehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();

    /**
     * 获取单据列表
     *
     * @param billType 单据类型
     * @param page     当前页
     */
    public void requestBillSummary(String billType,
                                   String workerId,
                                   String startTime,
                                   String endTime,
                                   int page,
                                   String consumerId,
                                   String supplierId,
                                   String toSaleBillFlag,
                                   String stateFlag,
                                   String moveBillType,
                                   int backState,
                                   String searchBillNum,
                                   final @NonNull IHttpListener<BillList> listener) {

        // The two order-summary types are refused before any network call. The listener gets error
        // code 10001 directly, and onPreExecute/onPostExecute are not called for that case.
        if (StringUtils.isNotEmpty(billType)
                && (billType.equals(Constants.BillSummaryType.UNSIGN_ORDER.getValue())
                || billType.equals(Constants.BillSummaryType.SIGNED_ORDER.getValue()))) {
            listener.onResponseError("billType can not be null.", "10001");
            return;
        }

        // A TreeMap keeps the parameters in key order. Optional filters are added only when their
        // guard passes, so the server never sees keys for filters that do not apply to the bill
        // type.
        Map<String, String> params = new TreeMap<>();
        params.put("billType", billType);
        // Only null is filtered here, unlike the date and id checks below, so an empty workerId is
        // still sent as an empty workOperId.
        if (workerId != null) {
            params.put("workOperId", workerId);
        }
        if (StringUtils.isNotEmpty(startTime)) {
            params.put("dateStart", startTime);
        }

        if (StringUtils.isNotEmpty(endTime)) {
            params.put("dateEnd", endTime);
        }

        // Purchase orders are filtered by supplier and every other type by consumer. For example,
        // PURCHASE_ORDER with consumerId "5" and supplierId "9" sends only supplierId=9.
        if (!Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billType)
                && StringUtils.isNotEmpty(consumerId)) {
            params.put("consumerId", consumerId);
        }

        if (Constants.BillSummaryType.PURCHASE_ORDER.getValue().equals(billType)
                && StringUtils.isNotEmpty(supplierId)) {
            params.put("supplierId", supplierId);
        }

        // A negative backState means "no filter": -1 leaves backState out, while 0 is sent as "0".
        // It only applies to loan bills.
        if (Constants.BillSummaryType.LOAN_BILL.getValue().equals(billType) && backState >= 0) {
            params.put("backState", backState + "");
        }

        // The bill-number search is only supported for loan and return (back) bills, and only when
        // the text is non-empty.
        if (Constants.BillSummaryType.LOAN_BILL.getValue().equals(billType) || Constants.BillSummaryType.BACK_BILL.getValue().equals(billType)) {
            if (StringUtils.isNotEmpty(searchBillNum)) {
                params.put("searchBillNum", searchBillNum);
            }
        }


        params.put("page", String.valueOf(page));
        // The string billType is mapped to the numeric BillType through CommonService. The
        // type-specific parameters below depend on that number, not on the string.
        int type = CommonService.getBillType(billType);
        // toSaleBillFlag is sent only for orders and rejected orders, and it is put even if the
        // caller passed null.
        if (type == Constants.BillType.ORDER.getValue() || type == Constants.BillType.REJECTED_ORDER.getValue()) {
            params.put("toSaleBillFlag", toSaleBillFlag);
        }
        // The same stateFlag value goes under a different key depending on type: billState for
        // cost agreements and pre-orders, approveFlag for everything else. It is sent for every
        // type.
        if (type == Constants.BillType.COST_AGREE.getValue() || type == Constants.BillType.PRE_ORDER.getValue()) {
            params.put("billState", stateFlag);
        } else {
            params.put("approveFlag", stateFlag);
        }
        // moveBillType is only meaningful for move (transfer) bills.
        if (type == Constants.BillType.MOVE.getValue()) {
            params.put("moveBillType", moveBillType);
        }


        // The adapter passes network and lifecycle callbacks straight through. Only
        // onResponseSuccess does its own work, turning the raw string into a BillList or an error.
        HttpUtils.postOkgo(Api.ACTION.GETBILLLISTBYTYPE, params, REQUEST_TAG_GET_BILL_LIST, new IHttpListenerAdapter<String>() {
            @Override
            public void onNetworkUnavailable() {
                listener.onNetworkUnavailable();
            }

            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onResponseSuccess(String response) {
                // An empty body becomes an error with code error_empty_response, so the caller's
                // success callback only ever receives a parsed list.
                if (StringUtils.isEmpty(response)) {
                    listener.onResponseError("The response is empty.", "error_empty_response");
                } else {

                    try {

                        // The numeric type is worked out again inside the callback, because
                        // parseBillList picks footer fields and row fields by this number.
                        int billTypeNew = CommonService.getBillType(billType);
                        JSONObject jsonObject = new JSONObject(response);

                        // optBoolean returns false when "result" is missing, so a body without it
                        // takes the error branch with the info and errCode strings, which are
                        // empty when absent.
                        boolean result = jsonObject.optBoolean("result");
                        JSONObject retData = jsonObject.optJSONObject("retData");
                        String errInfo = jsonObject.optString("info");
                        jsonObject.optString("repDate");
                        String errCode = jsonObject.optString("errCode");

                        if (result) {
                            // retData is handed to parseBillList as is. Any JSONException thrown
                            // while parsing rows is caught below and reported as error_parse_json.
                            BillList billList = parseBillList(retData, billTypeNew);
                            listener.onResponseSuccess(billList);
                        } else {
                            listener.onResponseError(errInfo, errCode);
                        }

                    } catch (JSONException e) {

                        // Malformed JSON is reported with code error_parse_json, and the exception
                        // text is appended to the message.
                        listener.onResponseError("Parse json  has exception e=" + e.getLocalizedMessage(), "error_parse_json");

                    }

                }

            }

            @Override
            public void onResponseError(String errInfo, String errCode) {
                listener.onResponseError(errInfo, errCode);
            }

            @Override
            public void onNetworkError(String errInfo) {
                listener.onNetworkError(errInfo);
            }

            @Override
            public void onPostExecute() {
                listener.onPostExecute();
            }
        });
    }

    /**
     * 获取单据数量
     */
    public void requestBillCount(String startTime, String endTime,
                                 final @NonNull IHttpListener<BillCountBean> listener) {
        // Only the date range is sent. The server returns counts for all bill types in one
        // response.
        Map<String, String> params = new TreeMap<>();
        if (StringUtils.isNotEmpty(startTime)) {
            params.put("dateStart", startTime);
        }

        if (StringUtils.isNotEmpty(endTime)) {
            params.put("dateEnd", endTime);
        }

        HttpUtils.postOkgo(Api.ACTION.GETBILLLISTCOUNTBYTYPE, params, REQUEST_TAG_GET_BILL_COUNT, new IHttpListenerAdapter<String>() {

            @Override
            public void onNetworkUnavailable() {
                listener.onNetworkUnavailable();
            }

            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onResponseSuccess(String response) {
                // The same envelope handling as the bill list: an empty body gives
                // error_empty_response, a false result forwards info and errCode, and on success
                // retData is turned into a BillCountBean.
                if (StringUtils.isEmpty(response)) {
                    listener.onResponseError("The response is empty.", "error_empty_response");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        boolean result = jsonObject.optBoolean("result");
                        JSONObject retData = jsonObject.optJSONObject("retData");
                        String errInfo = jsonObject.optString("info");
                        jsonObject.optString("repDate");
                        String errCode = jsonObject.optString("errCode");
                        if (result) {
                            BillCountBean countBean = parseCountBean(retData);
                            listener.onResponseSuccess(countBean);

                        } else {
                            listener.onResponseError(errInfo, errCode);
                        }

                    } catch (JSONException e) {
                        listener.onResponseError("Parse json  has exception e=" + e.getLocalizedMessage(), "error_parse_json");
                    }

                }

            }

            @Override
            public void onResponseError(String errInfo, String errCode) {
                listener.onResponseError(errInfo, errCode);
            }

            @Override
            public void onNetworkError(String errInfo) {
                listener.onNetworkError(errInfo);
            }

            @Override
            public void onPostExecute() {
                listener.onPostExecute();
            }
        });
    }


    /**
     * 删除单据
     */
    public void deleteBill(Api.ACTION action, String billType, Long saleBillId,
                           final @NonNull IHttpListener<Boolean> listener) {
        // The caller chooses the endpoint through action. billType is optional and is left out
        // when it is empty.
        Map<String, String> params = new TreeMap<>();
        if (StringUtils.isNotEmpty(billType)) {
            params.put("billType", billType);
        }
        // String.valueOf turns the Long id into text, and a null id becomes the text "null".
        params.put("billId", String.valueOf(saleBillId));

        HttpUtils.postOkgo(action, params, REQUEST_TAG_DELETE_BILL, new IHttpListenerAdapter<String>() {

            @Override
            public void onNetworkUnavailable() {
                listener.onNetworkUnavailable();
            }

            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onResponseSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    listener.onResponseError("The response is empty.", "error_empty_response");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        boolean result = jsonObject.optBoolean("result");
                        jsonObject.optJSONObject("retData");
                        String errInfo = jsonObject.optString("info");
                        jsonObject.optString("repDate");
                        String errCode = jsonObject.optString("errCode");
                        if (result) {
                            // Success is always reported as true. A failed delete arrives through
                            // onResponseError, never as false.
                            listener.onResponseSuccess(true);
                        } else {
                            listener.onResponseError(errInfo, errCode);
                        }

                    } catch (JSONException e) {
                        listener.onResponseError("Parse json  has exception e=" + e.getLocalizedMessage(), "error_parse_json");
                    }

                }

            }

            @Override
            public void onResponseError(String errInfo, String errCode) {
                listener.onResponseError(errInfo, errCode);
            }

            @Override
            public void onNetworkError(String errInfo) {
                listener.onNetworkError(errInfo);
            }

            @Override
            public void onPostExecute() {
                listener.onPostExecute();
            }
        });
    }

    public void cancelPageRequest(int flag) {
    }

    @Override
    public void onCleared() {
        // Cancels any in-flight list, count or delete request this instance started, so no
        // callbacks run after the model is cleared.
        OkGo.cancelTag(REQUEST_TAG_GET_BILL_LIST);
        OkGo.cancelTag(REQUEST_TAG_GET_BILL_COUNT);
        OkGo.cancelTag(REQUEST_TAG_DELETE_BILL);
    }


    /**
     * 解析单据列表
     */
    private BillList parseBillList(JSONObject retData, final int billType) throws JSONException {
        // total defaults to 0 when missing. Only the first footer object is read, and the field
        // that holds the summary amount depends on the bill type.
        BillList billList = new BillList();
        billList.setTotal(JsonUtils.getInt(retData, "total", 0));
        JSONArray footers = JsonUtils.getJSONArray(retData, "footer");
        Double totalAmount = 0.0;
        Double noBackAmount = 0.0;
        if (footers != null && footers.length() > 0) {
            JSONObject footer = footers.optJSONObject(0);
            if (footer != null) {
                // Sales, rejected, pre-order and purchase types total the discounted amount. For
                // example, a footer of {"afterDiscountAmount":880.5} gives totalAmount 880.5.
                // Types with no branch here, such as inventory or cost agreement, keep 0.0.
                if (billType == Constants.BillType.ORDER.getValue() ||
                        billType == Constants.BillType.NORMAL.getValue() ||
                        billType == Constants.BillType.REJECTED_ORDER.getValue() ||
                        billType == Constants.BillType.REJECTED.getValue() ||
                        billType == Constants.BillType.PRE_ORDER.getValue() ||
                        billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
                    totalAmount = JsonUtils.getDouble(footer, "afterDiscountAmount", 0.0);
                } else if (billType == Constants.BillType.PAID.getValue()) {
                    totalAmount = JsonUtils.getDouble(footer, "nowPaidAmount", 0.0);
                } else if (billType == Constants.BillType.COST.getValue()) {
                    totalAmount = JsonUtils.getDouble(footer, "payAmount", 0.0);
                } else if (billType == Constants.BillType.PAY_ADVANCE.getValue()) {
                    totalAmount = JsonUtils.getDouble(footer, "prepayAmount", 0.0);
                } else if (billType == Constants.BillType.MOVE.getValue()) {
                    totalAmount = JsonUtils.getDouble(footer, "contractTotalAmount", 0.0);
                } else if (billType == Constants.BillType.LOAN_BILL.getValue()) {
                    // Only loan bills also carry an outstanding amount. A footer of
                    // {"totalAmount":500,"leftAmount":120} gives totalAmount 500 and noBackAmount
                    // 120, and every other type leaves noBackAmount at 0.0.
                    totalAmount = JsonUtils.getDouble(footer, "totalAmount", 0.0);
                    noBackAmount = JsonUtils.getDouble(footer, "leftAmount", 0.0);
                } else if (billType == Constants.BillType.BACK_BILL.getValue()) {
                    totalAmount = JsonUtils.getDouble(footer, "totalAmount", 0.0);
                }
            }
        }

        billList.setTotalAmount(totalAmount);
        billList.setNoBackAmount(noBackAmount);

        // A missing "rows" array gives an empty list with the total and footer amounts still set.
        JSONArray saleBillArray = retData.optJSONArray("rows");
        if (saleBillArray != null) {
            for (int idx = 0; idx < saleBillArray.length(); ++idx) {
                // Each row is cast to JSONObject, so the rows are expected to be objects. Rows are
                // turned into SaleBill entries in server order.
                JSONObject billJson = (JSONObject) saleBillArray.get(idx);
                SaleBill saleBill = new SaleBill();

                // The row's server "id" is stored as the local id, separate from saleBillId.
                saleBill.setLid(JsonUtils.getLong(billJson, "id"));

                saleBill.setSaleBillId(JsonUtils.getLong(billJson, "saleBillId"));
                saleBill.setSaleBillNo(JsonUtils.getString(billJson, "saleBillNo", null));
                saleBill.setBillFrom(JsonUtils.getString(billJson, "billFrom", null));
                // type and isCalStock default to -1 when missing, while most other ints default to
                // 0. Code that checks these fields can tell "absent" apart from a real 0.
                saleBill.setType(JsonUtils.getInt(billJson, "type", -1));
                saleBill.setShowSxfQrCode(JsonUtils.getInt(billJson, "showSxfQrCode", 0));
                saleBill.setBankAmount(JsonUtils.getDouble(billJson, "bankAmount"));

                saleBill.setOrderBillId(JsonUtils.getLong(billJson, "orderBillId"));
                saleBill.setOrderBillNo(JsonUtils.getString(billJson, "orderBillNo"));

                // 单据编号
                saleBill.setBillNo(JsonUtils.getString(billJson, "billNo", ""));
                saleBill.setConsumerId(JsonUtils.getLong(billJson, "consumerId"));
                saleBill.setConsumerName(JsonUtils.getString(billJson, "consumerName", ""));
                saleBill.setConsumerAddress(JsonUtils.getString(billJson, "consumerAddress", ""));

                // 联系电话
                saleBill.setConsumerPhoneNumber(JsonUtils.getString(billJson, "consumerPhoneNumber", ""));

                //供应商名称
                saleBill.setSupplierName(JsonUtils.getString(billJson, "supplierName", ""));

                saleBill.setWorkOperName(JsonUtils.getString(billJson, "workOperName", ""));
                saleBill.setCarId(JsonUtils.getLong(billJson, "carId"));
                saleBill.setCarName(JsonUtils.getString(billJson, "carName", ""));

                saleBill.setIsCalStock(JsonUtils.getInt(billJson, "isCalStock", -1));
                saleBill.setWorkTime(JsonUtils.getString(billJson, "workTime", ""));
                saleBill.setSignTime(JsonUtils.getString(billJson, "signTime", ""));
                saleBill.setApproveTime(JsonUtils.getString(billJson, "approveTime", ""));

                // 优惠金额
                saleBill.setDiscountAmount(JsonUtils.getDouble(billJson, "discountAmount", 0.0));

                // 总金额
                saleBill.setTotalAmount(JsonUtils.getDouble(billJson, "totalAmount", 0.0));

                saleBill.setPayAmount(JsonUtils.getDouble(billJson, "payAmount", 0.0));

                saleBill.setApproveFlag(JsonUtils.getInt(billJson, "approveFlag", 0));

                saleBill.setAbortFlag(JsonUtils.getInt(billJson, "abortFlag", 0));
                saleBill.setSignState(JsonUtils.getInt(billJson, "signState", 0));

                // 备注
                saleBill.setRemark(JsonUtils.getString(billJson, "remark", ""));

                // 付款账户
                saleBill.setPaidAccountName(JsonUtils.getString(billJson, "paidAccountName", ""));

                // 预收款账户
                saleBill.setPrepayAccountName(JsonUtils.getString(billJson, "prepayAccountName", ""));

                saleBill.setPaidAmount(JsonUtils.getDouble(billJson, "paidAmount", 0.0));
                saleBill.setPrepayAmount(JsonUtils.getDouble(billJson, "prepayAmount", 0.0));

                saleBill.setHasReject(JsonUtils.getBoolean(billJson, "hasReject", false));

                //价格变动标识
                saleBill.setPriceChangeFlag(JsonUtils.getBoolean(billJson, "priceChangeFlag", false));

                //申请类型
                saleBill.setPriceChangeType(JsonUtils.getInt(billJson, "priceChangeType", 0));

                // These getters are called without an explicit default, so a missing key falls
                // back to whatever JsonUtils uses.
                saleBill.setMpState(JsonUtils.getInt(billJson, "mpState"));
                // 优惠后金额
                saleBill.setAfterDiscountAmount(JsonUtils.getDouble(billJson, "afterDiscountAmount"));

                saleBill.setOrigLeftAmount(JsonUtils.getDouble(billJson, "origLeftAmount"));

                saleBill.setOrigPaidAmount(JsonUtils.getDouble(billJson, "origPaidAmount"));
                saleBill.setNowPaidAmount(JsonUtils.getDouble(billJson, "nowPaidAmount"));

                // Warehouse id and name are read only for stock-check (inventory) bills. Other
                // types leave them unset.
                if (billType == Constants.BillType.INVENTORY.getValue()) {
                    // 仓库ID
                    saleBill.setWarehouseId(JsonUtils.getLong(billJson, "warehouseId"));
                    // 仓库名称
                    saleBill.setWarehouseName(JsonUtils.getString(billJson, "warehouseName"));

                }

                // 移库单
                if (billType == Constants.BillType.MOVE.getValue()) {
                    // A move bill is marked cloud if either end is a cloud warehouse in the local
                    // table, and inWarehouseCloud records whether the inbound side is one. For
                    // example, a normal inbound warehouse with a cloud outbound one gives
                    // warehouseCloud true and inWarehouseCloud false.
                    if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(billJson, "inWarehouseId")) || warehouseDao.isWarehouseCloud(JsonUtils.getLong(billJson, "outWarehouseId"))) {

                        // 判断进仓仓库是否是云仓 true是云仓 false不是云仓
                        if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(billJson, "inWarehouseId"))) {
                            saleBill.setInWarehouseCloud(true);
                        } else {
                            saleBill.setInWarehouseCloud(false);
                        }
                        // 判断是普通仓库还是云仓 true:云仓 false:普通仓库
                        saleBill.setWarehouseCloud(true);

                    } else {
                        saleBill.setWarehouseCloud(false);
                    }

                    // 进仓仓库ID
                    if (billJson.has("inWarehouseId")) {
                        saleBill.setInWareHouseId(JsonUtils.getLong(billJson, "inWarehouseId"));
                    }
                    // 出仓仓库ID
                    if (billJson.has("outWarehouseId")) {
                        saleBill.setOutWareHouseId(JsonUtils.getLong(billJson, "outWarehouseId"));
                    }

                    // 进仓仓库名称
                    if (billJson.has("inWarehouseName")) {
                        saleBill.setInWareHouseName(JsonUtils.getString(billJson, "inWarehouseName"));
                    }
                    // 出仓仓库名称
                    if (billJson.has("outWarehouseName")) {
                        saleBill.setOutWareHouseName(JsonUtils.getString(billJson, "outWarehouseName"));
                    }

                    // 合同金额
                    if (billJson.has("contractTotalAmount")) {
                        saleBill.setContracTotaltAmount(JsonUtils.getDouble(billJson, "contractTotalAmount"));
                    }
                    //移库类型
                    if (billJson.has("moveBillType")) {
                        saleBill.setMoveBillType(JsonUtils.getInt(billJson, "moveBillType"));
                    }
                }

                // 采购单仓库是否是云仓 true是云仓 false不是云仓
                if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
                    // For purchase orders the cloud flag comes only from the row's warehouseId,
                    // checked against the local warehouse table.
                    if (warehouseDao.isWarehouseCloud(JsonUtils.getLong(billJson, "warehouseId"))) {
                        saleBill.setWarehouseCloud(true);
                    } else {
                        saleBill.setWarehouseCloud(false);
                    }
                }

                // 费用合同
                if (billType == Constants.BillType.COST_AGREE.getValue()) {
                    // These calls come after the general ones and overwrite workOperName and
                    // workTime with userName and operTime for cost agreements. Moving them above
                    // the general calls would let the generic keys win.
                    saleBill.setWorkOperName(JsonUtils.getString(billJson, "userName", ""));
                    saleBill.setWorkTime(JsonUtils.getString(billJson, "operTime", ""));
                    saleBill.setState(JsonUtils.getInt(billJson, "state", 0));
                }

                // 借货
                if (billType == Constants.BillType.LOAN_BILL.getValue()) {
                    // Loan bills also take leftAmount and the planned return time. planBackTime is
                    // stored as expectBackTime.
                    saleBill.setTotalAmount(JsonUtils.getDouble(billJson, "totalAmount", 0.0));
                    saleBill.setLeftAmount(JsonUtils.getDouble(billJson, "leftAmount", 0.0));
                    saleBill.setExpectBackTime(JsonUtils.getString(billJson, "planBackTime"));
                }

                // 还货
                if (billType == Constants.BillType.BACK_BILL.getValue()) {
                    // Return bills record which loan bill they pay back, taken from loanBillNum.
                    saleBill.setTotalAmount(JsonUtils.getDouble(billJson, "totalAmount", 0.0));
                    saleBill.setLoanBillNo(JsonUtils.getString(billJson, "loanBillNum"));
                }

                // The bill is appended to the list owned by billList, which is returned once all
                // rows have been processed.
                billList.getSaleBillList().add(saleBill);
            }
        }

        return billList;
    }

    private BillCountBean parseCountBean(JSONObject retData) {
        // Fills one count per bill type from retData. optInt gives 0 for any missing key, so a
        // type the server leaves out shows a count of 0.
        BillCountBean countBean = new BillCountBean();
        countBean.saleOrderCount = retData.optInt("countSaleOrderBill");
        countBean.saleBillCount = retData.optInt("countSaleBill");
        countBean.rejectOrderCount = retData.optInt("countSaleOrderRejectBill");
        countBean.rejectBillCount = retData.optInt("countSaleRejectBill");
        countBean.preOrderCount = retData.optInt("countPreOrderBill");
        countBean.moveOrderCount = retData.optInt("countMoveBill");
        countBean.paidOrderCount = retData.optInt("countPaidBill");
        countBean.costOrderCount = retData.optInt("countExpendtureBill");
        countBean.prePayOrderCount = retData.optInt("countConsumerPrepayBill");
        countBean.costAgreeCount = retData.optInt("countCostContractBill");
        countBean.purchaseOrderCount = retData.optInt("countPurchaseBill");
        countBean.inventoryOrderCount = retData.optInt("countStockCheckBill");
        countBean.loanOrderCount = retData.optInt("countLoanGoodsBill");
        countBean.backOrderCount = retData.optInt("countBackGoodsBill");
        return countBean;

    }

}
