/*
 * Fetches three kinds of visit detail data from the server: prepaid balances, unfinished fee
 * contracts and unfinished pre-order bills. Each request method posts its parameters through
 * HttpUtils.postOkgo under its own tag. It wraps the caller's listener in an adapter that passes
 * the lifecycle callbacks straight through. On a reply, the adapter turns an empty body, a false
 * "result" flag or malformed JSON into onResponseError; otherwise it hands the "rows" array to a
 * private parser and delivers the built object through onResponseSuccess. The three tags are the
 * only state shared with onCleared, which cancels by tag.
 */
package com.calnoren.saas.mvp.visit.model;

import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.callback.IHttpListener;

import com.calnoren.common.base.BaseAppModel;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback to a caller's listener is null-guarded, so a request can be started with a null
 * listener and its reply is simply dropped.
 */
public class VisitDetailModel extends BaseAppModel {
    /**
     * Each request method always uses the same tag, so two calls to one method share a tag and
     * onCleared cancels both together.
     */
    private static final String TAG_REQUEST_ORDER_DETAIL = "flag_req_order_detail";
    private static final String TAG_REQUEST_BALANCE_DETAIL = "flag_req_balance_detail";
    private static final String TAG_REQUEST_FEE_CON_DETAIL = "flag_req_fee_con_detail";

    /**
     * 查询预收款余额明细
     */
    public void requestPreReceivablesBalance(Map<String, String> params, final IHttpListener<PreRecBalanceBean> listener) {
        // The balance reply is expected to carry a "retData" object holding "totalAmount" and a
        // "rows" array of accounts.
        HttpUtils.postOkgo(Api.ACTION.GETCONSUMERPREPAYLIST, params, TAG_REQUEST_BALANCE_DETAIL, new IHttpListenerAdapter<String>() {

            @Override
            public void onNetworkUnavailable() {
                if (listener != null) {
                    listener.onNetworkUnavailable();
                }
            }

            @Override
            public void onResponseSuccess(String t) {
                // An empty body is reported as an error with a local code, so on this path the
                // listener never receives a bean.
                if (StringUtils.isEmpty(t)) {
                    if (listener != null) {
                        listener.onResponseError("response is empty", "error_empty_response");
                    }
                    return;
                }
                // Only the JSONObject constructor can throw here, because every later read uses
                // opt* accessors, which return defaults instead of throwing.
                try {
                    JSONObject result = new JSONObject(t);
                    // optBoolean yields false when "result" is missing or not a boolean, so such a
                    // reply takes the error branch.
                    boolean ok = result.optBoolean("result");
                    // retData is read before the flag check but is used only when the flag is
                    // true.
                    JSONObject retData = result.optJSONObject("retData");
                    if (ok) {
                        PreRecBalanceBean balanceBean = new PreRecBalanceBean();
                        //fetch total amount
                        balanceBean.setTotalAmount(retData.optDouble("totalAmount"));
                        //fetch balance item list
                        List<PreRecBalanceBean.BalanceItem> list = parseBalanceBeanList(retData.optJSONArray("rows"));
                        balanceBean.setBalances(list);
                        if (listener != null) {
                            listener.onResponseSuccess(balanceBean);
                        }
                    } else {
                        // optString gives an empty string for a missing "info" or "errCode", so
                        // the listener gets empty text rather than null.
                        String info = result.optString("info");
                        String errCode = result.optString("errCode");
                        if (listener != null) {
                            listener.onResponseError(info, errCode);
                        }
                    }
                } catch (JSONException e) {
                    // Non-object text such as a bare array or HTML reaches this branch and is
                    // reported with a local error code.
                    if (listener != null) {
                        listener.onResponseError("parse json object error, e=" + e.getLocalizedMessage(), "error_parse_json");
                    }
                }
            }

            // Transport-level errors from HttpUtils are passed on unchanged, so the listener
            // cannot tell them apart from server-reported failures by shape alone.
            @Override
            public void onResponseError(String err, String errCode) {
                if (listener != null) {
                    listener.onResponseError(err, errCode);
                }
            }

            @Override
            public void onPreExecute() {
                // Forwarding onPreExecute and onPostExecute lets the caller show and hide progress
                // around the request.
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onNetworkError(String err) {
                if (listener != null) {
                    listener.onNetworkError(err);
                }
            }

            @Override
            public void onPostExecute() {
                if (listener != null) {
                    listener.onPostExecute();
                }
            }
        });
    }

    /**
     * 查询未完结合同明细
     */
    public void requestFeeConstracts(Map<String, String> params, final IHttpListener<FeeContractDetailInfo> listener) {
        // Same reply handling as the balance query, and likewise tagged so onCleared can cancel it.
        HttpUtils.postOkgo(Api.ACTION.GETUNFINISHEDCONTRACTS, params, TAG_REQUEST_FEE_CON_DETAIL, new IHttpListenerAdapter<String>() {

            @Override
            public void onNetworkUnavailable() {
                if (listener != null) {
                    listener.onNetworkUnavailable();
                }
            }

            @Override
            public void onResponseSuccess(String t) {
                if (StringUtils.isEmpty(t)) {
                    if (listener != null) {
                        listener.onResponseError("response is empty", "error_empty_response");
                    }
                    return;
                }
                try {
                    JSONObject result = new JSONObject(t);
                    boolean ok = result.optBoolean("result");
                    JSONObject retData = result.optJSONObject("retData");
                    if (ok) {
                        FeeContractDetailInfo contractDetailInfo = new FeeContractDetailInfo();
                        //parse total count
                        contractDetailInfo.setTotalCount(retData.optInt("totalCount"));
                        //parse contract information details
                        List<FeeContractDetailInfo.FeeConDetailInfo> list = parseContractDetailInfo(retData.optJSONArray("rows"));
                        contractDetailInfo.setDetailInfos(list);
                        if (listener != null) {
                            listener.onResponseSuccess(contractDetailInfo);
                        }
                    } else {
                        String info = result.optString("info");
                        String errCode = result.optString("errCode");
                        if (listener != null) {
                            listener.onResponseError(info, errCode);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResponseError("parse json object error, e=" + e.getLocalizedMessage(), "error_parse_json");
                    }
                }
            }

            @Override
            public void onResponseError(String err, String errCode) {
                if (listener != null) {
                    listener.onResponseError(err, errCode);
                }
            }

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onNetworkError(String err) {
                if (listener != null) {
                    listener.onNetworkError(err);
                }
            }

            @Override
            public void onPostExecute() {
                if (listener != null) {
                    listener.onPostExecute();
                }
            }
        });
    }

    /**
     * Posts the caller's map for unfinished pre-order bills; each returned row carries a nested
     * "detailList" of stock lines.
     */
    public void requestOrderBills(Map<String, String> map, final IHttpListener<UnFinishedOrderInfos> listener) {
        HttpUtils.postOkgo(Api.ACTION.GETUNFINISHEDPREORDER, map, TAG_REQUEST_ORDER_DETAIL, new IHttpListenerAdapter<String>() {

            @Override
            public void onNetworkUnavailable() {
                if (listener != null) {
                    listener.onNetworkUnavailable();
                }
            }

            @Override
            public void onResponseSuccess(String t) {
                if (StringUtils.isEmpty(t)) {
                    if (listener != null) {
                        // The wording differs from the other two requests, but the local error
                        // code is the same "error_empty_response".
                        listener.onResponseError("The response is empty", "error_empty_response");
                    }
                    return;
                }
                try {
                    JSONObject result = new JSONObject(t);
                    boolean ok = result.optBoolean("result");
                    JSONObject retData = result.optJSONObject("retData");
                    if (ok) {
                        UnFinishedOrderInfos unFinishedOrderInfos = new UnFinishedOrderInfos();
                        // totalCount is assigned directly to the field rather than through a
                        // setter.
                        unFinishedOrderInfos.totalCount = retData.optInt("totalCount");
                        List<UnFinishedOrderInfos.OrderBean> orderbills = parsePreOrderList(retData.optJSONArray("rows"));
                        unFinishedOrderInfos.setOrders(orderbills);
                        if (listener != null) {
                            listener.onResponseSuccess(unFinishedOrderInfos);
                        }
                    } else {
                        String info = result.optString("info");
                        String errCode = result.optString("errCode");
                        if (listener != null) {
                            listener.onResponseError(info, errCode);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResponseError("Parse json has exception e=" + e.getLocalizedMessage(), "error_parse_json");
                    }
                }
            }

            @Override
            public void onResponseError(String err, String errCode) {
                if (listener != null) {
                    listener.onResponseError(err, errCode);
                }
            }

            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onNetworkError(String err) {
                if (listener != null) {
                    listener.onNetworkError(err);
                }
            }

            @Override
            public void onPostExecute() {
                if (listener != null) {
                    listener.onPostExecute();
                }
            }
        });
    }


    //parse balance bean list details
    private List<PreRecBalanceBean.BalanceItem> parseBalanceBeanList(JSONArray array) {
        // Returns a new list on every call, never null, so callers can store the result without
        // checking it.
        List<PreRecBalanceBean.BalanceItem> list = new ArrayList<>();
        // A null array (missing "rows") or an empty one skips the loop and yields an empty list.
        if (array != null && array.length() > 0) {
            // The length is read once before the loop; the array is not changed while it is
            // parsed.
            for (int i = 0, len = array.length(); i < len; i++) {
                PreRecBalanceBean.BalanceItem balanceItem = new PreRecBalanceBean.BalanceItem();
                JSONObject obj;
                obj = array.optJSONObject(i);
                balanceItem.setAccountName(obj.optString("accountName"));
                // optDouble yields NaN when "amount" is missing or not numeric, and that NaN is
                // stored as is.
                balanceItem.setAmount(obj.optDouble("amount"));
                list.add(balanceItem);
            }
        }
        return list;
    }

    //parse unfinished preorder bills
    private List<UnFinishedOrderInfos.OrderBean> parsePreOrderList(JSONArray array) {
        List<UnFinishedOrderInfos.OrderBean> orders = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array, for example three rows with one null give two orders.
                if (obj != null) {
                    UnFinishedOrderInfos.OrderBean orderBean = new UnFinishedOrderInfos.OrderBean();
                    orderBean.setBillNo(obj.optString("billNo"));
                    orderBean.setId(obj.optLong("id"));
                    orderBean.setRemark(obj.optString("remark"));
                    orderBean.setWorkTime(obj.optString("workTime"));
                    JSONArray orderArray = obj.optJSONArray("detailList");
                    // A missing "detailList" gives the order an empty stock list rather than null.
                    List<UnFinishedOrderInfos.StockBean> stocks = parseStockList(orderArray);
                    orderBean.setStocks(stocks);
                    orders.add(orderBean);
                }
            }
        }
        return orders;
    }

    //parse preorder bill stock list
    private List<UnFinishedOrderInfos.StockBean> parseStockList(JSONArray array) {
        List<UnFinishedOrderInfos.StockBean> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    UnFinishedOrderInfos.StockBean stockBean = new UnFinishedOrderInfos.StockBean();
                    // optLong yields 0 for missing id fields, so 0 here means no id was sent.
                    stockBean.setPreOrderBillId(obj.optLong("preOrderBillId"));
                    stockBean.setPreOrderBillNo(obj.optString("preOrderBillNo"));
                    stockBean.setPreOrderBillDetailId(obj.optLong("preOrderBillDetailId"));
                    stockBean.setGoodsId(obj.optLong("goodsId"));
                    stockBean.setGoodsName(obj.optString("goodsName"));
                    stockBean.setPrice(obj.optDouble("price"));
                    // Quantities are kept as the server's display strings, not as numbers, and are
                    // shown as sent.
                    stockBean.setDisplayLeftQuantity(obj.optString("displayLeftQuantity"));
                    stockBean.setDisplayAvailableQuantity(obj.optString("displayAvailableQuantity"));
                    list.add(stockBean);
                }
            }
        }
        return list;
    }

    //parse contract detail information
    private List<FeeContractDetailInfo.FeeConDetailInfo> parseContractDetailInfo(JSONArray array) {
        List<FeeContractDetailInfo.FeeConDetailInfo> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, len = array.length(); i < len; i++) {
                FeeContractDetailInfo.FeeConDetailInfo info = new FeeContractDetailInfo.FeeConDetailInfo();
                JSONObject obj = array.optJSONObject(i);
                info.setId(obj.optLong("id"));
                info.setBillNo(obj.optString("billNo"));
                info.setRemark(obj.optString("remark"));
                // The reply's "workTime" key is stored as the contract's operation time.
                info.setOperTime(obj.optString("workTime"));
                info.setYear(obj.optString("year"));
                // The year just stored on the contract is passed down so each item can build its
                // display month.
                List<FeeContractDetailInfo.FeeConItemInfo> items = parseContractItemInfos(info.getYear(), obj.optJSONArray("detailList"));
                info.setItems(items);
                list.add(info);
            }
        }
        return list;
    }

    //parse contract detail item
    private List<FeeContractDetailInfo.FeeConItemInfo> parseContractItemInfos(String year, JSONArray array) {
        // Returns an empty list for a null or empty array, matching the other parsers.
        List<FeeContractDetailInfo.FeeConItemInfo> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    FeeContractDetailInfo.FeeConItemInfo itemInfo = new FeeContractDetailInfo.FeeConItemInfo();
                    itemInfo.setBillNo(obj.optString("billNo"));
                    itemInfo.setGoodsId(obj.optLong("goodsId"));
                    itemInfo.setGoodName(obj.optString("goodsName"));
                    // A missing "month" gives 0 through optInt, which falls outside 1 to 12 and so
                    // displays as "--".
                    itemInfo.setMount(obj.optInt("month"));
                    // Only a month of 1 to 12 with a non-empty year is formatted; single-digit
                    // months get a leading zero, so year "Y" with month 3 gives "Y-03" and with
                    // month 11 gives "Y-11".
                    if (itemInfo.getMount() > 0 && itemInfo.getMount() <= 12 && StringUtils.isNotEmpty(year)) {
                        itemInfo.setDisplayMonth(year + "-" + (itemInfo.getMount() < 10 ? "0" + itemInfo.getMount() : itemInfo.getMount()));
                    } else {
                        // Month 0, 13 or an empty year all end up here as the placeholder "--".
                        itemInfo.setDisplayMonth("--");
                    }
                    itemInfo.setLeftAmount(obj.optDouble("leftAmount"));
                    itemInfo.setDisplayLeftQuantity(obj.optString("displayLeftQuantity"));
                    itemInfo.setDisplayAvaiableQuantity(obj.optString("displayAvailableQuantity"));
                    list.add(itemInfo);
                }
            }
        }
        return list;
    }

    @Override
    public void onCleared() {
        // The base cleanup runs first, then every request tag used by this model is cancelled so
        // pending replies stop.
        super.onCleared();
        //取消请求
        OkGo.cancelTag(TAG_REQUEST_ORDER_DETAIL);
        OkGo.cancelTag(TAG_REQUEST_BALANCE_DETAIL);
        OkGo.cancelTag(TAG_REQUEST_FEE_CON_DETAIL);
    }
}
