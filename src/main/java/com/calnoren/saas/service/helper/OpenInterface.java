/*
 * Wraps three server queries about stock and goods and reports each result back to the caller's
 * Handler as a Message rather than returning it. Each public method checks connectivity first,
 * builds a parameter map, posts it through HttpUtils and lets an anonymous AbstractResult callback
 * turn the reply into a message code. The code is 6000 when usable data was parsed, with the
 * parsed object in obj; otherwise it is 6001 or, for production dates, 6004. A single shared
 * instance holds no state of its own.
 */
package com.calnoren.saas.service.helper;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class OpenInterface {

    private static final String TAG = "OpenInterface";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OpenInterface instance;


    private OpenInterface(){}

    public static OpenInterface getInstance(){
        if(instance == null){
            instance = new OpenInterface();
        }
        return instance;
    }

    /**
     * Asks the server for the stock record of one goods item in one warehouse and sends that
     * record's map to the handler; page and rows are not put into the request.
     */
    public void getStockMes(final Long warehouseId, final String goodsId, final String productionDate, final Long notSaleOrderId, int page, int rows, final Handler handler){
        // With no network the handler gets 6001 at once and no request is made.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            handler.sendMessage(handler.obtainMessage(6001));
            return;
        }

        Map<String, Object> params = new TreeMap<>();
        params.put("warehouseId", warehouseId);
        params.put("goodsId", goodsId);
        // When the virtual bill date option is on, the fixed value "19700101" replaces the
        // caller's date; otherwise the date is sent only if it is non-empty.
        if(SaleBillService.isOpenBillVirtualDate()){
            params.put("productionDate", "19700101");
        }else if (StringUtils.isNotEmpty(productionDate)){
            params.put("productionDate", productionDate);
        }
        // Only a positive order id is sent, so null or 0 leaves the key out.
        if(notSaleOrderId!=null && notSaleOrderId>0){
            params.put("notSaleOrderIds",notSaleOrderId);
        }

        // The callback runs when the request completes; handler delivers the message to whatever
        // thread the Handler is bound to.
        HttpUtils.postNew(Api.ACTION.GET_STOCKMES, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp resp) {
                // Starts as 6001 so that any path that finds no data, including a parse exception,
                // still reports 6001.
                Message message = handler.obtainMessage();
                message.what = 6001;
                try {
                    if (resp.isResult() && resp.getRetData() != null) {
                        Map<String,Map> retData = Utils.jsonToObj(resp.getRetData().toString(), new TypeToken<Map<String,Map>>() {}.getType());
                        // The reply is a map keyed by goods id. For example, if goodsId is "G1"
                        // and the reply holds {"G1":{...},"G2":{...}}, the handler gets 6000 with
                        // the "G1" inner map, and a reply without "G1" gives 6001.
                        Map stockobj = retData.get(goodsId);
                        if (stockobj != null) {
                            message.what = 6000;
                            message.obj = stockobj;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                } finally {
                    // Sending in finally means this callback sends one message whether parsing
                    // succeeds or throws.
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                Message message = handler.obtainMessage(6001);
                handler.sendMessage(message);
            }
        }, null, false, null);
    }

    /**
     * Fetches production date data for one goods item in a warehouse and sends the whole parsed
     * map to the handler.
     */
    public void getGoodProductionDate(final Long warehouseId, final String goodsId, final Handler handler){
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            handler.sendMessage(handler.obtainMessage(6001));
            return;
        }

        Map<String, Object> params = new TreeMap<>();
        params.put("warehouseId", warehouseId);
        params.put("goodsId", goodsId);
        HttpUtils.postNew(Api.ACTION.GET_GOODPRODUCTIONDATE, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp resp) {
                Message message = handler.obtainMessage();
                message.what = 6001;
                try {
                    // Three outcomes: a non-empty map gives 6000, a successful reply with null or
                    // empty data gives 6004, and an unsuccessful reply or a parse exception stays
                    // at 6001.
                    if (resp.isResult()) {
                        if(resp.getRetData() != null){
                            Map<String,Map> retData = Utils.jsonToObj(resp.getRetData().toString(), new TypeToken<Map<String,Map>>() {}.getType());
                            if (retData != null && !retData.isEmpty()) {
                                message.what = 6000;
                                message.obj = retData;
                            } else {
                                message.what = 6004;
                            }
                        }else {
                            message.what = 6004;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                } finally {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                Message message = handler.obtainMessage(6001);
                handler.sendMessage(message);
            }
        }, null, false, null);
    }

    /**
     * Loads one page of goods held in a warehouse, optionally filtered by query text and type
     * chain, and sends the parsed Goods list to the handler.
     */
    public void getGoodsByWarehouseId(String queryText, final Long warehouseId, final String typeChain, final int page, Long notSaleOrderId,final Handler handler){
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            handler.sendMessage(handler.obtainMessage(6001));
            return;
        }

        // This call uses HttpUtils.post with string-only values, so every number is converted with
        // String.valueOf.
        Map<String, String> params = new TreeMap<>();
        if (!StringUtils.isEmpty(queryText)) {
            params.put("queryText", queryText);
        }
        if (StringUtils.isNotEmpty(typeChain)) {
            params.put("typeChain", typeChain);
        }
        params.put("warehouseId", String.valueOf(warehouseId));
        params.put("page", String.valueOf(page));
        // Page size is fixed at 50 whatever the caller wants; page is sent exactly as passed.
        params.put("rows", "50");
        if(notSaleOrderId!=null && notSaleOrderId>0){
            params.put("notSaleOrderIds",String.valueOf(notSaleOrderId));
        }
        HttpUtils.post(Api.ACTION.GETGOODSBYWAREHOUSEID, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp resp) {
                Message message = handler.obtainMessage();
                message.what = 6001;
                try {
                    //即使没有返回数据也按成功处理
                    message.what = 6000;
                    if (resp.isResult() && resp.getRetData() != null) {
                        List<Goods> goodsList = Utils.jsonToObj(resp.getRetData().toString(), new TypeToken<List<Goods>>() {}.getType());
                        message.obj = goodsList;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                } finally {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                Message message = handler.obtainMessage(6001);
                handler.sendMessage(message);
            }
        });
    }
}
