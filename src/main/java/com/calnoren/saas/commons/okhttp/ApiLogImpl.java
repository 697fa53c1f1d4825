/*
 * Holds two static tables of action strings and answers, for a URL, whether the request or the
 * response should be logged to disk. The static initialiser fills both tables once, storing 1 for
 * each key. mApiLog gets the larger set of actions and mApiReqLog a smaller set. As shown, both
 * predicates return true for any URL without reading the tables.
 */
package com.calnoren.saas.commons.okhttp;

import android.util.ArrayMap;

public class ApiLogImpl implements ApiLog {
    /**
     * Keys are compared by string equality, so putting the same action string twice keeps a single
     * entry.
     */
    private static ArrayMap<String, Object> mApiLog = new ArrayMap<>();
    /**
     * This table is not created at its declaration; the static block creates it.
     */
    private static ArrayMap<String, Object> mApiReqLog;

    static {
        // Keys come from getValue, not name(), so this entry is stored under afterLogin.
        mApiLog.put(Api.ACTION.AFTER_LOGIN.getValue(), 1);
        mApiLog.put(Api.ACTION.LOGIN.getValue(), 1);
        mApiLog.put(Api.ACTION.ADDSALEBILL.getValue(), 1);
        mApiLog.put(Api.ACTION.ADDORDERSALEBILL.getValue(), 1);
        mApiLog.put(Api.ACTION.ADDPREORDERBILL.getValue(), 1);
        mApiLog.put(Api.ACTION.ADDCONSUMERVISITRECORD.getValue(), 1);
        mApiLog.put(Api.ACTION.GETBILLINFOBYID.getValue(), 1);
        mApiLog.put(Api.ACTION.GETMOVEBYSTOCK.getValue(), 1);
        mApiLog.put(Api.ACTION.ADDMOVEBILL.getValue(), 1);
        mApiLog.put(Api.ACTION.GETGOODSTYPELIST.getValue(), 1);
        mApiLog.put(Api.ACTION.getGoodsGuidePrice.getValue(), 1);//订单销售 已选商品变化时，重新获取商品指导价和可用库存数量
        mApiLog.put(Api.ACTION.GET_GOODSPRICE_GRID.getValue(), 1);//商品合同价格
        mApiLog.put(Api.ACTION.GET_GOODPRODUCTIONDATE.getValue(), 1);//商品生产日期条码
        mApiLog.put(Api.ACTION.GET_STOCKMES.getValue(), 1);//业代库存明细

        mApiLog.put(Api.ACTION.ADDCUSTOMER.getValue(), 1);
        mApiLog.put(Api.ACTION.ADDGOODS.getValue(), 1);

        mApiLog.put(Api.ACTION.UPLOADFILESIMAGE.getValue(), 1);//上传图片接口
        mApiLog.put(Api.ACTION.UPLOADSINGELIMAGE.getValue(), 1);//上传图片接口(唯一)

        mApiLog.put(Api.ACTION.REDBILLBYID.getValue(), 1);//销售单，退货单，坏损单冲红
        mApiLog.put(Api.ACTION.GETTODAYSUMMARYDETAIL.getValue(), 1);//旧的今日明细(旧)套餐用
        mApiLog.put(Api.ACTION.GETSALESMANCHECK.getValue(), 1);// 昨日数据检查
        mApiLog.put(Api.ACTION.GETSALESMANLIST.getValue(), 1);// 获取业务员列表  业代预览 业代地区分配使用到
        mApiLog.put(Api.ACTION.GETTODAYSUMMARYDETAILCOUNT.getValue(), 1);// 今日详情分页获取数量


        mApiLog.put(Api.ACTION.GETPRICE_FORSELECTEDGOODSMAP.getValue(), 1);

        //请求的日志写入文件
        mApiReqLog = new ArrayMap<>();
        // GETBILLINFOBYID sits in both tables. The other three actions here appear only in this
        // one.
        mApiReqLog.put(Api.ACTION.GETBILLINFOBYID.getValue(), 1);
        mApiReqLog.put(Api.ACTION.GETGOODSPRICEANDSTOCK.getValue(), 1);
        mApiReqLog.put(Api.ACTION.GETSTOCKQUANTITYBYONE.getValue(), 1);
        mApiReqLog.put(Api.ACTION.GETGOODSSTOCK.getValue(), 1);

    }

    @Override
    public boolean reqIsNeedWriteToDiskLog(String url) {
        return true;
    }

    @Override
    public boolean rspIsNeedWriteToDiskLog(String url) {
        return true;
    }
}
