package com.calnoren.saas.service;
import android.os.Message;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.RouteDao;
import com.calnoren.saas.pojo.server.Route;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共业务service
 */
public class CommonService {

    /**
     * The DAO is taken when the service is built, so the database session must already be open
     * before a CommonService is created.
     */
    private RouteDao routeDao = DaoSessionUtil.getDaoSession().getRouteDao();

    /**
     * Builds one string map per row for display. Amounts pass through formatMin2 and text fields
     * default to an empty string.
     */
    private List<HashMap<String, String>> doParseTodaySummaryRtnGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            // If the "rows" key is missing or is not an array, org.json throws here. The catch
            // below then turns that into a null result.
            JSONArray jsonArray = rows.getJSONArray("rows");
            // An empty array leaves list null, so callers get null both for no rows and for a
            // parse error. They never get an empty list.
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("rejectedTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "rejectedTotalAmount")));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("nowPaidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowleftAmount")));
                    map.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowPaidAmount")));
                    // The boolean collectState is stored as "1" or "0", and false is used when the
                    // field is absent.
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    // Every row starts out unselected.
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null argument or a bad row, throws away the rows already
            // parsed and returns null.
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Uses the same rules as doParseTodaySummaryRtnGoods: null on a missing or empty "rows",
     * amounts formatted, and selectState starts at "0".
     */
    private List<HashMap<String, String>> doParseTodaySummaryCollectDeBts(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowPaidAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("paidDebtTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "paidDebtTotalAmount")));
                    map.put("paidDebtPrepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "paidDebtPrepayAmount")));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Uses the same null-on-empty and null-on-error rules as the other today-summary parsers.
     */
    private List<HashMap<String, String>> doParseTodaySummaryPreCollect(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("paidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "paidAmount")));
                    map.put("prepayLeftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayLeftAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Uses the same null-on-empty and null-on-error rules as the other today-summary parsers.
     */
    private List<HashMap<String, String>> doParseTodaySummaryPreOrder(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("afterDiscountAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "afterDiscountAmount")));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("preOrderAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "preOrderAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("nowleftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowleftAmount")));
                    // abortFlag is kept as the decimal text of the int read from the row.
                    map.put("abortFlag", String.valueOf(JsonUtils.getInt(obj, "abortFlag")));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Uses the same null-on-empty and null-on-error rules as the other today-summary parsers.
     */
    private List<HashMap<String, String>> doParseTodaySummarySaleReturn(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("workOperId,", JsonUtils.getString(obj, "workOperId", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("saleTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "saleTotalAmount")));
                    map.put("nowleftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowleftAmount")));
                    map.put("preOrderAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "preOrderAmount")));
                    map.put("rejectedTotalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "rejectedTotalAmount")));
                    map.put("prepayAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "prepayAmount")));
                    map.put("nowPaidAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "nowPaidAmount")));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    map.put("orderBillId", JsonUtils.getString(obj, "orderBillId"));
                    map.put("orderBillNo", JsonUtils.getString(obj, "orderBillNo"));
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Uses the same null-on-empty and null-on-error rules as the other today-summary parsers.
     */
    private List<HashMap<String, String>> doParseTodaySummaryCostPay(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("name", JsonUtils.getString(obj, "name", ""));
                    map.put("billNo", JsonUtils.getString(obj, "billNo", ""));
                    map.put("workTime", JsonUtils.getString(obj, "workTime", ""));
                    map.put("workTime1", JsonUtils.getString(obj, "workTime1", ""));
                    map.put("leftAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "leftAmount")));
                    map.put("totalAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "totalAmount")));
                    map.put("payAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "payAmount")));
                    map.put("billId", JsonUtils.getString(obj, "billId", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Goods rows carry name, quantity, amount and type instead of bill fields. An empty or missing
     * "rows" gives null.
     */
    private List<HashMap<String, String>> doParseTodaySummarySaleGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("goodsName", JsonUtils.getString(obj, "goodsName", ""));
                    // quantity is kept as the server's text. When it is absent, "无" is shown
                    // instead.
                    map.put("quantity", JsonUtils.getString(obj, "quantity", "无"));
                    map.put("subAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "subAmount")));
                    map.put("typeName", JsonUtils.getString(obj, "typeName", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }


    /**
     * Reads the same fields and follows the same rules as doParseTodaySummarySaleGoods.
     */
    private List<HashMap<String, String>> doParseTodaySummaryReturnGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("goodsName", JsonUtils.getString(obj, "goodsName", ""));
                    map.put("quantity", JsonUtils.getString(obj, "quantity", "无"));
                    map.put("subAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "subAmount")));
                    map.put("typeName", JsonUtils.getString(obj, "typeName", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Reads the same fields and follows the same rules as doParseTodaySummarySaleGoods.
     */
    private List<HashMap<String, String>> doParseTodaySummaryGivenGoods(JSONObject rows) {
        List<HashMap<String, String>> list = null;
        try {
            JSONArray jsonArray = rows.getJSONArray("rows");
            if (null != jsonArray && jsonArray.length() > 0) {
                list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    map.put("goodsName", JsonUtils.getString(obj, "goodsName", ""));
                    map.put("quantity", JsonUtils.getString(obj, "quantity", "无"));
                    map.put("subAmount", NumberUtils.formatMin2(JsonUtils.getDouble(obj, "subAmount")));
                    map.put("typeName", JsonUtils.getString(obj, "typeName", ""));
                    map.put("collectState", JsonUtils.getBoolean(obj, "collectState", false) ? "1" : "0");
                    map.put("selectState", "0");
                    list.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("CommonService", "error = " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * 获取客户停用提示
     *
     * @param consumerId 客户id
     * @param handler    结果回调
     */
    public void getConsumerDisabledTip(String consumerId, final MyHandler handler) {
        // Keys in a TreeMap are kept sorted by name.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("consumerId", consumerId);
        HttpUtils.post(Api.ACTION.GETCONSUMERDISABLEDTIP, params,
                new AbstractResult(MainApplication.getContext()) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(final ResultRsp resultRsp) {
                        // what defaults to 23, which marks a response without a tip. It only
                        // becomes 22, with the tip string in obj, when the result flag is set and
                        // the data parses.
                        Message msg = Message.obtain();
                        msg.what = 23;
                        try {
                            if (resultRsp.isResult()) {
                                JSONObject rows = (JSONObject) resultRsp.getRetData();
                                String data = JsonUtils.getString(rows, "tip", "");
                                msg.what = 22;
                                msg.obj = data;
                            }
                        } catch (Exception e) {
                            Log.e("CommonService", "error = " + e.getMessage());
                        } finally {
                            // Sending in finally means every response reaches the handler, even
                            // when parsing throws. onFailure sends nothing, so on a network
                            // failure the handler gets no message. handler must not be null.
                            handler.sendMessage(msg);
                        }
                    }
                });
    }


    /**
     * 单位间的转换
     */
    public static double toBaseUnitQuantity(Double pkgUnitQuantity, Double midUnitQuantity, Double baseUnitQuantity, Double packageRate,
                                            Double midRate) {
        // Reverses parseQuantityWithUnit. For example, 2 packages, 1 middle unit and 1 base unit
        // with packageRate 12 and midRate 6 gives 24 + 6 + 1 = 31. Null quantities count as 0.
        double unitQuantity = 0;
        double baseQuantity = baseUnitQuantity == null ? 0 : baseUnitQuantity;
        double midQuantity = midUnitQuantity == null ? 0 : midUnitQuantity;
        double pkgQuantity = pkgUnitQuantity == null ? 0 : pkgUnitQuantity;
        // When a rate is null, the quantity for that unit is left out of the total, even if that
        // quantity is non-zero.
        if (packageRate != null) {
            double convertPkgQuantity = Utils.multiplyDouble(pkgQuantity, packageRate);
            unitQuantity = Utils.addTwoDouble(unitQuantity, convertPkgQuantity);
        }
        if (midRate != null) {
            double convertMidQuantyt = Utils.multiplyDouble(midQuantity, midRate);
            unitQuantity = Utils.addTwoDouble(unitQuantity, convertMidQuantyt);
        }

        // Base units are always added, whatever the rates are.
        unitQuantity = Utils.addTwoDouble(unitQuantity, baseQuantity);
        return unitQuantity;
    }

    /**
     * Splits a quantity counted in base units into package, middle and base units. packageRate is
     * base units per package and midRate is base units per middle unit. For example, 31 with
     * packageRate 12 and midRate 6 gives 2 packages, 1 middle unit and 1 base unit.
     */
    public static UnitQuantity parseQuantityWithUnit(Double quantity, Double packageRate, Double midRate, String baseUnit, String packageUnit,
                                                     String midUnit) {
        UnitQuantity unitQuantity = new UnitQuantity();
        // A null quantity or a missing base unit name returns all three counts as 0.
        if (quantity == null || StringUtils.isEmpty(baseUnit)) {
            return unitQuantity;
        }
        // A zero quantity also returns all zeros without touching the rates.
        if (Utils.isZero(quantity)) {
            return unitQuantity;
        }
        // With no usable package unit, the whole quantity is returned as base units. This also
        // keeps the division below away from a zero packageRate.
        if (packageRate == null || StringUtils.isEmpty(packageUnit) || Utils.isZero(packageRate)) {
            unitQuantity.setBaseQuantity(quantity);
            return unitQuantity;
        }
        // 以大单位为前提，无大单位只有散数量可以提前返回
        int pkgQuantity = Utils.getQuantity(quantity / packageRate).intValue();
        // The remainder is still in base units. For example, 25 - 12 * 2 leaves 1.
        double baseQuantity = Utils.getQuantity(quantity - packageRate * pkgQuantity);
        int midQuantity = 0;
        // The middle unit only takes part when it has a name and a non-zero rate. Otherwise the
        // whole remainder stays in base units and midQuantity stays 0.
        if (midRate != null && StringUtils.isNotEmpty(midUnit) && !Utils.isZero(midRate)) {
            // Middle units are taken from the remainder after packages, never from the full
            // quantity. For example, a remainder of 7 with midRate 6 gives 1 middle unit and
            // leaves 1.
            midQuantity = Utils.getQuantity(baseQuantity / midRate).intValue();
            baseQuantity = Utils.getQuantity(baseQuantity - midQuantity * midRate);
        }
        unitQuantity.setBaseQuantity(baseQuantity);
        unitQuantity.setPkgQuantity(pkgQuantity);
        unitQuantity.setMidQuantity(midQuantity);
        return unitQuantity;
    }

    /***
     * 返回单据类型对应id
     */
    public static int getTodaySummaryTypeId(String type) {
        // type must not be null, because equals is called on it. Matching is exact and
        // case-sensitive.
        if (type.equals("XSTHSK")) {
            return 10;
        } else if (type.equals("SDHK")) {
            return 9;
        } else if (type.equals("FYZC")) {
            return 8;
        } else if (type.equals("YSK")) {
            return 7;
        } else if (type.equals("SQK")) {
            return 6;
        } else if (type.equals("ZSSP")) {
            return 5;
        } else if (type.equals("THSP")) {
            return 4;
        } else if (type.equals("XSSP")) {
            return 3;
        } else if (type.equals("XSSK")) {
            return 1;
        } else if (type.equals("THK")) {
            return 2;
        } else {
            // Any unknown code maps to -1.
            return -1;
        }
    }

    /**
     * Holds a quantity split into package, middle and base units, as produced by
     * parseQuantityWithUnit. Every field defaults to 0.
     */
    public static class UnitQuantity {
        private double baseQuantity;   // 散数量
        private double midQuantity;    // 中包数量
        private double pkgQuantity;    // 大数量

        public void setBaseQuantity(double baseQuantity) {
            this.baseQuantity = baseQuantity;
        }

        public void setMidQuantity(double midQuantity) {
            this.midQuantity = midQuantity;
        }

        public void setPkgQuantity(double pkgQuantity) {
            this.pkgQuantity = pkgQuantity;
        }

        public double getBaseQuantity() {
            return baseQuantity;
        }

        public double getMidQuantity() {
            return midQuantity;
        }

        public double getPkgQuantity() {
            return pkgQuantity;
        }
    }

    /**
     * 记录当天选择的路线，格式为 日期:路线id；路线为空或 -1 时清除记录
     *
     * @param lastChoseRouteId 选择的路线id
     */

    public static void putRouteOnDate(Long lastChoseRouteId) {
        // Both null and -1 mean no route, so the stored record is removed instead of written.
        if (lastChoseRouteId == null || lastChoseRouteId == -1) {
            // 清空路线
            SharedPreferenceUtil.remove(MainApplication.getContext(), "last_route_select");
            return;
        }
        // The stored value is the day in yyyyMMdd, a colon, then the route id. getRouteOnToday
        // splits on that colon, so the two must stay in step.
        String recordToday = Utils.parseDate(new Date(), "yyyyMMdd") + ":" + lastChoseRouteId;
        putLocal("last_route_select", recordToday);
    }

    /**
     * 记录的路线日期与当前日期不匹配代表不是本日的选择路线
     */

    public Route getRouteOnToday() {
        // Reads the record written by putRouteOnDate.
        String choseRoute = getLocal("last_route_select");
        if (StringUtils.isNotEmpty(choseRoute)) {
            String[] choseHistory = choseRoute.split(":");
            // Only a value with exactly one colon is used, and anything else gives null.
            if (choseHistory.length == 2) {
                String choseDate = choseHistory[0];
                // A record from an earlier day is ignored but not removed. It is replaced the next
                // time putRouteOnDate runs.
                if (Utils.parseDate(new Date(), "yyyyMMdd").equals(choseDate)) {
                    // The part after the colon must parse as a Long, as putRouteOnDate writes it.
                    // The result can still be null if that route is not found in the local
                    // database.
                    return routeDao.getById(Long.valueOf(choseHistory[1]));
                }
            }
        }
        return null;
    }

    /**
     * 客户拜访序号
     */
    public int getVisitSeqOnToday(Long routeId) {
        // The next visit number is one past the latest one stored for the route. For example, a
        // latest of 4 gives 5.
        int latestVisitSeq = routeDao.getVisitLatestSeq(routeId);
        return latestVisitSeq + 1;
    }
}
