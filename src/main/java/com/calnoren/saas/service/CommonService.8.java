package com.calnoren.saas.service;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.DeliverAndSignEntity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.right.RightManger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonService {

    /**
     * Dates in the TreeNode JSON are parsed with this pattern. The price lookup below builds its
     * own plain Gson instead.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public void getAreaListByWorkerId(Integer workId, final Handler handler) {
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message message = Message.obtain();
            message.obj = new ArrayList<TreeNode>();
            // With no network the UI gets a success code with an empty list, so it cannot tell
            // being offline from having no areas.
            message.what = 6000;
            handler.sendMessage(message); // 通知ui线程
            return;
        }
        Map<String, Object> param = new TreeMap<String, Object>();
        param.put("queryText", "");
        param.put("workOperId", workId);
        HttpUtils.postNew(Api.ACTION.GETAREALIST, param, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(ResultRsp result) {
                Message message = Message.obtain();
                // 6001 stays the result unless "rows" is present and parses. A failed response, a
                // missing "rows" or a parse error all end in 6001 with a null obj.
                message.what = 6001;
                try {
                    boolean res = result.isResult();
                    if (res) {
                        JSONArray arrays = (JSONArray) JsonUtils.getObject((JSONObject) result.getRetData(), "rows", null);
                        if (arrays != null) {
                            List<TreeNode> tree = gson.fromJson(arrays.toString(), new TypeToken<List<TreeNode>>() {
                            }.getType());
                            message.obj = tree;
                            message.what = 6000;
                        }
                    }
                } catch (Exception e) {
                    Log.e("CommonService", "error = " + e.getMessage());
                } finally {
                    // Sent in finally so the handler gets exactly one message, even when the cast
                    // or the Gson parse throws.
                    handler.sendMessage(message); // 通知ui线程
                }
            }

            @Override
            public void onAfter() {

            }
        }, null,false,null);
    }

    /**
     * 遍历所有子节点id
     * 
     * @param idBuilder
     * @param trees
     */
    public static void getEachTreeNodeId(StringBuilder idBuilder, List<TreeNode> trees) {
        if (trees == null || trees.isEmpty()) {
            return;
        }
        for (TreeNode treeNode : trees) {
            // Depth-first, parent before children, and every id is preceded by a comma. Nodes 1
            // (children 2 and 3) and 4 give ",1,2,3,4". Every node must have a non-null id.
            idBuilder.append("," + treeNode.getId().toString());
            if (treeNode.getChildren() != null && !treeNode.getChildren().isEmpty()) {
                getEachTreeNodeId(idBuilder, treeNode.getChildren());
            }
        }
    }

    /**
     * 把虚拟区域(-99)转换为0
     * 
     * @param areaId
     * @return
     */
    public static Long getAreaId_Consummer(Long areaId) {
        // Only -99 is mapped. Null and every other id are returned unchanged.
        if (areaId != null && areaId.equals(Long.valueOf(-99))) {
            areaId = Long.valueOf(0);
        }
        return areaId;
    }

    /**
     * 巡检评分标准
     * 
     * @param clientId
     * @param mHandler
     */
    public void getInspectionScripts(Long clientId, final Handler mHandler) {
        // Offline, this returns without sending any message, so the handler must not wait for 42
        // or 43.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            return;
        }
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("cid", String.valueOf(clientId));
        paramMap.put("platform", "Android");
        HttpUtils.post(Api.ACTION.GET_INSPECTION_SCRIPT, paramMap, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                mHandler.sendEmptyMessage(43);
            }

            @Override
            public void onResponse(ResultRsp result) {
                // 43 stays the code unless the server reports success. In that case 42 carries the
                // result data as a JSONArray.
                Message message = mHandler.obtainMessage();
                message.what = 43;
                boolean res = result.isResult();
                if (res) {
                    JSONArray arrays = (JSONArray) result.getRetData();
                    message.what = 42;
                    message.obj = arrays;
                }
                mHandler.sendMessage(message);
            }

            @Override
            public void onAfter() {
            }
        });

    }

    /**
     * 网络删除单据
     * 
     * @param billType
     * @param billId
     */
    public static void deleteSalebillFromServer(final String billType, final Long billId, final Handler mHandler) {
        // Codes used: 37 offline, 35 deleted, 36 failed with a text message in obj.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mHandler.sendEmptyMessage(37);
            return;
        }
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("billType", billType);
        // A null billId is sent as the text "null".
        paramMap.put("billId", String.valueOf(billId));

        HttpUtils.post(Api.ACTION.DELETE_BILL, paramMap, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {

                Message message = mHandler.obtainMessage();
                message.obj = "请求失败";
                message.what = 36;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(ResultRsp result) {
                boolean res = result.isResult();
                if (res) {
                    mHandler.sendEmptyMessage(35);
                } else {
                    Message message = mHandler.obtainMessage();
                    message.obj = result.getInfo();
                    message.what = 36;
                    mHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 依据单据的类型判断是否可以删除
     * 
     * @param billType
     * @return
     */
    public static boolean isBillDeleteAble(int billType) {
        // Deletion is allowed only when the current user holds the delete right for this bill
        // type.
        return RightManger.getInstance().hasDeleteRight(billType);
    }

    /**
     * 根据上送的单据类型获取对应的单据摘要
     * 
     * @param stype
     */
    public static String getBillSummaryType(int stype) {
        return Constants.getType(stype);
    }

    /**
     * 获取商品采购价
     * 
     * @param supplierId
     * @param goodsId
     * @param mHandler
     */
    public static void getPurchasePriceFromServer(final Long supplierId, final String goodsId, final Handler mHandler) {
        // Unlike the other requests, this one does not check the network first. Failures arrive
        // through onFailure as 66.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("supplierId", String.valueOf(supplierId));
        paramMap.put("goodIds", String.valueOf(goodsId));

        HttpUtils.post(Api.ACTION.GET_GOODSPURCHASEPRICE, paramMap, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message message = mHandler.obtainMessage();
                message.obj = "请求失败";
                message.what = 66;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(ResultRsp result) {
                // The result data is read as a map from goods id to a map of String to Double. 65
                // carries the inner map for goodsId. 66 is sent when that id is absent, with a
                // null obj, or when the server fails, with the server info.
                if (result.isResult() && result.getRetData() != null) {
                    String json = result.getRetData().toString();
                    Map<String, Map<String, Double>> priceMap = new Gson().fromJson(json,
                            new TypeToken<Map<String, Map<String, Double>>>() {
                            }.getType());
                    Message message = mHandler.obtainMessage();
                    if (priceMap != null && priceMap.get(goodsId) != null) {
                        message.what = 65;
                        message.obj = priceMap.get(goodsId);
                    } else {
                        message.what = 66;
                    }
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage();
                    message.obj = result.getInfo();
                    message.what = 66;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    public static class HistoryPrices {
        private Double baseWholesale; // 基本单位历史批发价
        private Double midWholesale; // 中单位历史批发价
        private Double pkgWholesale; // 包装单位历史批发价
        public Double getBaseWholesale() {
            return baseWholesale;
        }

        public void setBaseWholesale(Double baseWholesale) {
            this.baseWholesale = baseWholesale;
        }

        public Double getMidWholesale() {
            return midWholesale;
        }

        public void setMidWholesale(Double midWholesale) {
            this.midWholesale = midWholesale;
        }

        public Double getPkgWholesale() {
            return pkgWholesale;
        }

        public void setPkgWholesale(Double pkgWholesale) {
            this.pkgWholesale = pkgWholesale;
        }
    }

    /**
     * 价格/单位输入类型
     */
    public enum ValueInputType {
        /**
         * The stored numbers start at 1, so they differ from ordinal(). Use getValue() wherever
         * the number leaves the enum.
         */
        BASE_PRICE(1), MID_PRICE(2), PAKAGE_PRICE(3), MID_UNIT(4), PAKAGE_UNIT(5);

        private final int value;

        public final int getValue() {
            return value;
        }

        private ValueInputType(int value) {
            this.value = value;
        }

    }

    /**
     * 获取采购商城订单状态
     * @param mpState
     * @return
     */
    public static String getPurchaseMpState(Integer mpState) {
        // A null state means the order has not been sent yet. Codes outside -1 to 3 give an empty
        // string.
        String t = "";
        if (mpState == null) {
            t = "待发送";
            return t;
        }
        switch (mpState) {
            case -1:
                t = "发送失败";
                break;
            case 0:
                t = "已撤销";
                break;
            case 1:
                t = "发送中";
                break;
            case 2:
                t = "待入库";
                break;
            case 3:
                t = "已入库";
                break;
            default:
                break;
        }
        return t;
    }
    
    /**
     * 调仓类商城单据状态码转换
     * @param inbound
     * @param mpState
     * @return
     */
    public static String getMoveMpState(boolean inbound, Integer mpState) {
        String t = "";
        if (mpState == null) {
            t = "待发送";
            return t;
        }
        switch (mpState) {
            case -1:
                t = "发送失败";
                break;
            case 0:
                t = "已撤销";
                break;
            case 1:
                t = "发送中";
                break;
            case 2:
                // Only states 2 and 3 depend on direction: inbound uses the warehousing wording,
                // outbound the shipping wording.
                t = inbound ? "待入库" : "待出库";
                break;
            case 3:
                t = inbound ? "已入库" : "已出库";
                break;
            default:
                break;
        }
        return t;
    }
    
    public static class BillList {
        /**
         * total starts at 0 and the bill list starts empty, so callers can read them before
         * anything is set.
         */
        private int total = 0;
        private List<SaleBill> saleBillList = new ArrayList<SaleBill>();
        private Double totalAmount;// 总额
        private Double noBackAmount;// 未回款总额

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public Double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public Double getNoBackAmount() {
            return noBackAmount;
        }

        public void setNoBackAmount(Double noBackAmount) {
            this.noBackAmount = noBackAmount;
        }

        public List<SaleBill> getSaleBillList() {
            return saleBillList;
        }

        public void setSaleBillList(List<SaleBill> saleBillList) {
            this.saleBillList = saleBillList;
        }

    }

    /**
     * Non-static, so every instance needs an enclosing CommonService.
     */
    public class DeliverList {
        private int total = 0;
        private List<DeliverAndSignEntity> mDeliverList = new ArrayList<DeliverAndSignEntity>();
        /**
         * Starts at 0, unlike BillList, whose totals stay null until set.
         */
        private Double totalAmount = 0d;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<DeliverAndSignEntity> getDeliverList() {
            return mDeliverList;
        }

        public void setDeliverList(List<DeliverAndSignEntity> deliverList) {
            this.mDeliverList = deliverList;
        }

        public Double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;
        }

    }

    /**
     * 校验单据各金额是否合法，金额为null时不校验
     * @param bill
     * @return
     */
    public static String isValidSalePrice(SaleBill bill) {
        // The empty string means the bill passed. Checks run in this order and only the first
        // failure is reported. The total amount is not checked for PAID bills.
        String title = "";
        if (bill == null) {
            title = "单据为空";
        } else if (bill.getTotalAmount() != null && !Utils.isValidAmount(bill.getTotalAmount()) && bill.getType() != Constants.BillType.PAID.getValue()) {
            title = "合计金额不合法";
        } else if (bill.getPaidAmount() != null && !Utils.isValidAmount(bill.getPaidAmount())) {
            title = "付款金额不合法";
        } else if (bill.getDiscountAmount() != null && !Utils.isValidAmount(bill.getDiscountAmount())) {
            title = "优惠金额不合法";
        } else if (bill.getNowPaidAmount() != null && !Utils.isValidAmount(bill.getNowPaidAmount())) {
            title = "本次收款金额不合法";
        } else if (bill.getNowDiscountAmount() != null && !Utils.isValidAmount(bill.getNowDiscountAmount())) {
            title = "本次优惠金额不合法";
        } else if (bill.getLeftAmount() != null && !Utils.isValidAmount(bill.getLeftAmount())) {
            title = "欠款金额不合法";
        } else if (bill.getNowLeftAmount() != null && !Utils.isValidAmount(bill.getNowLeftAmount())) {
            title = "本次欠款金额不合法";
        } else if (bill.getDetails() != null && bill.getDetails().size() > 0) {
            // Amounts are added through BigDecimal so long lists don't pick up binary rounding
            // drift. With a NORMAL bill and sub-amounts 10, -3 and 5, totalSale is 15 and
            // totalBack is -3. REJECTED bills swap the two buckets. Bills of any other type leave
            // both sums at 0.
            Double totalSale = Double.valueOf(0), totalBack = Double.valueOf(0d);
            for (SaleBillDetail detail : bill.getDetails()) {
                // Lines without a sub-amount are skipped, just as null header amounts are skipped
                // above.
                if(detail.getSubAmount()==null){
                    continue;
                }
                if (bill.getType() == Constants.BillType.NORMAL.getValue()) {
                    if (detail.getSubAmount() >= 0) {
                        totalSale = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalSale)).doubleValue();
                    } else {
                        totalBack = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalBack)).doubleValue();
                    }
                } else if (bill.getType() == Constants.BillType.REJECTED.getValue()) {
                    if (detail.getSubAmount() >= 0) {
                        totalBack = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalBack)).doubleValue();
                    } else {
                        totalSale = Utils.toBigDecimal(detail.getSubAmount()).add(Utils.toBigDecimal(totalSale)).doubleValue();
                    }
                }
            }
            if (!Utils.isValidAmount(totalSale)) {
                title = "销售总金额不合法";
            } else if (!Utils.isValidAmount(totalBack)) {
                title = "退货总金额不合法";
            }
        }

        return title;
    }

    public static class UnitQuantity {
        private double baseQuantity; // 基本单位数量
        private double midQuantity; // 中单位数量
        private double pkgQuantity; // 包装单位数量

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
     * 云班单据类型
     * 
     * @return
     */
    public static List<String> getCloudBillTypes() {
        // This list and getCloudBillId must cover the same states, so a name shown from here can
        // always be mapped back to its id.
        List<String> types = new ArrayList<String>();
        types.add(Constants.CloudBillState.TO_DELIVER.getName());
        types.add(Constants.CloudBillState.DELIVERED.getName());
        types.add(Constants.CloudBillState.DELIVER_FAILED.getName());
        types.add(Constants.CloudBillState.NOT_WAREHOUSE.getName());
        types.add(Constants.CloudBillState.AREADY_WAREHOUSE.getName());
        types.add(Constants.CloudBillState.TO_ASIGN.getName());
        types.add(Constants.CloudBillState.SIGNED.getName());
        types.add(Constants.CloudBillState.PAID.getName());
        types.add(Constants.CloudBillState.SETTELD.getName());
        types.add(Constants.CloudBillState.SELF_FINISHED.getName());
        return types;
    }
    public static String getCloudBillId(String name){
        // Empty or unmatched names give an empty id rather than null.
        if(StringUtils.isEmpty(name)){
        	return "";
        }
        if(Constants.CloudBillState.TO_DELIVER.getName().equals(name)){
        	return Constants.CloudBillState.TO_DELIVER.getId();
        }
        if(Constants.CloudBillState.DELIVERED.getName().equals(name)){
        	return Constants.CloudBillState.DELIVERED.getId();
        }
        if(Constants.CloudBillState.DELIVER_FAILED.getName().equals(name)){
        	return Constants.CloudBillState.DELIVER_FAILED.getId();
        }
        if(Constants.CloudBillState.NOT_WAREHOUSE.getName().equals(name)){
        	return Constants.CloudBillState.NOT_WAREHOUSE.getId();
        }
        if(Constants.CloudBillState.AREADY_WAREHOUSE.getName().equals(name)){
        	return Constants.CloudBillState.AREADY_WAREHOUSE.getId();
        }
        if(Constants.CloudBillState.TO_ASIGN.getName().equals(name)){
        	return Constants.CloudBillState.TO_ASIGN.getId();
        }
        if(Constants.CloudBillState.SIGNED.getName().equals(name)){
        	return Constants.CloudBillState.SIGNED.getId();
        }
        if(Constants.CloudBillState.PAID.getName().equals(name)){
        	return Constants.CloudBillState.PAID.getId();
        }
        if(Constants.CloudBillState.SETTELD.getName().equals(name)){
        	return Constants.CloudBillState.SETTELD.getId();
        }
        if(Constants.CloudBillState.SELF_FINISHED.getName().equals(name)){
        	return Constants.CloudBillState.SELF_FINISHED.getId();
        }
    	return "";
    }
    /**
     * 获取单据摘要类型编码
     * 
     * @param stype
     * @return
     */
    private String getTodaySummaryType(int stype) {
        // Codes 1 to 10 map to the summary codes below. Any other code gives an empty string.
        String type = "";
        switch (stype) {
        case 1:
            type = "XSSK";
            break;// 销售收款
        case 2:
            type = "THK";
            break;// 退货款
        case 3:
            type = "XSSP";
            break;
        case 4:
            type = "THSP";
            break;
        case 5:
            type = "ZSSP";
            break;
        case 6:
            type = "SQK";
            break;
        case 7:
            type = "YSK";
            break;// 预收款
        case 8:
            type = "FYZC";
            break;// 费用支出
        case 9:
            type = "SDHK";
            break;
        case 10:
            type = "XSTHSK";
            break;
        default:
            break;
        }
        return type;
    }

    public static int getDiscount(Double baseInputPrice, Double baseInputPrice2) {
        int result = 0;
        if (baseInputPrice != null && baseInputPrice2 != null) {
            if (!baseInputPrice.equals(Double.valueOf(0))) {
                // Percentage of the second price over the first, cut to an int toward zero: first
                // 10.0 and second 8.5 give (int)(850 / 10.0) = 85. A first price of exactly 0
                // gives 100. If either price is null, the result stays 0.
                result = (int) (baseInputPrice2 * 100 / baseInputPrice);
            } else {
                result = 100;
            }
        }
        // A very large ratio makes the int cast stop at Integer.MAX_VALUE, which is above this
        // bound and is reset to 0. Negative results are kept as they are.
        if (result > 99999999) {
            result = 0;
        }
        return result;
    }

    public static class TimerTask implements Runnable{

        @Override
        public void run() {
        }
    }

}
