/*
 * Sends voice recordings and recognized text to the server through the app's shared HTTP helper
 * and turns the replies into ResultRsp values with parseRon. An uploaded recording is deleted only
 * after a successful reply, and its returned url is logged through RecognizedEvent. A voice search
 * logs its start and end through RecognizedEvent. It answers the SearchedCallback with the parsed
 * goods, or with null on a failed result, an HTTP error or a network failure.
 */
package com.selronix.voicerecognized.network;

import cn.memedai.okhttp.callback.IHttpListener;

import com.blankj.utilcode.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.StringUtils;
import com.selronix.voicerecognized.event.RecognizedEvent;
import com.selronix.voicerecognized.network.bean.DoubleTypeAdapter;
import com.selronix.voicerecognized.network.bean.IntTypeAdapter;
import com.selronix.voicerecognized.network.bean.ResultRsp;
import com.selronix.voicerecognized.network.bean.SearchGoodsRequest;
import com.selronix.voicerecognized.network.bean.SearchedRes;
import com.selronix.voicerecognized.searched.callback.SearchedCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceImp {
    /**
     * 上传录音
     */
    public void uploadVoiceFile(File file) {
        Map<String, File> params = new HashMap<>();
        // Keyed by the file's name, with one file per request.
        params.put(file.getName(), file);
        AppCommonManager.getHttpRequest().postFiles(Api.uploadVoiceFile.getApi(), params,null ,new IHttpListener<String>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }

            @Override
            public void onResponseSuccess(String s) {

                ResultRsp resultRsp = parseRon(s);
                // A failed result leaves the file on disk, so the next uploadAllFiles call tries
                // it again.
                if (!resultRsp.isResult()) {
                    return;
                } else {
                    try {
                        JSONObject object = new JSONObject(resultRsp.getRetData().toString());

                        // optString yields an empty string when url1 is absent, so the event is
                        // still logged and the file still deleted.
                        String recognizedResult = object.optString("url1");
                        RecognizedEvent.getInstance().uploadRecognizedFile(file.getName(), recognizedResult);
                        // Deleted only after the url is logged. A retData that is not a JSON
                        // object throws before this line, and the file is kept.
                        file.delete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheSuccess(String s, String s1) {

            }

            @Override
            public void onResponseError(String s, String s1) {

            }

            @Override
            public void onNetworkError(String s) {

            }

            @Override
            public void onNetworkUnavailable() {

            }
        });
    }


    /**
     * 语音搜索商品
     */
    public void searchGoodsForVoice(SearchGoodsRequest request, SearchedCallback searchedCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("voiceText", request.getVoiceText());
        map.put("priceType", request.getPriceType());
        map.put("warehouseId", request.getWarehouseId());
        map.put("workOperId", request.getWorkOperId());
        // The request's customer id goes out under the consumerId key.
        map.put("consumerId", request.getCustomerId());
        map.put("billType", request.getBillType());
        map.put("speechId", request.getSpeechId());
        AppCommonManager.getHttpRequest().post(Api.searchGoodsForVoice.getApi(), map, new IHttpListener<String>() {
            @Override
            public void onPreExecute() {
                // Logs the search start before the request is sent, tied to the current session's
                // speech id.
                RecognizedEvent.getInstance().startSearch();
            }

            @Override
            public void onPostExecute() {
            }

            @Override
            public void onResponseSuccess(String s) {
                ResultRsp resultRsp = parseRon(s);
                // Logged before the result check, so failed results are recorded too; a missing
                // retData is logged as an empty string.
                RecognizedEvent.getInstance().endSearch(resultRsp.getRetData() == null ? "" : resultRsp.getRetData().toString());
                if (!resultRsp.isResult()) {
                    // On a failed result the callback gets null, as it does on HTTP or network
                    // errors.
                    searchedCallback.onSearchedGoods(null);
                    return;
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Custom adapters for Double and Integer control how those fields of SearchedRes
                // are read from the reply.
                Gson gson = gsonBuilder.registerTypeAdapter(Double.class, new DoubleTypeAdapter()).registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
                SearchedRes searchedRes = gson.fromJson(resultRsp.getRetData().toString(), SearchedRes.class);
                searchedCallback.onSearchedGoods(searchedRes);
            }

            @Override
            public void onResponseError(String s, String s1) {
                RecognizedEvent.getInstance().endSearch(s);
                searchedCallback.onSearchedGoods(null);
            }

            @Override
            public void onCacheSuccess(String s, String s1) {

            }

            @Override
            public void onNetworkError(String s) {
                // Network failures answer the callback but, unlike HTTP errors, log no endSearch
                // event.
                searchedCallback.onSearchedGoods(null);
            }

            @Override
            public void onNetworkUnavailable() {
                searchedCallback.onSearchedGoods(null);
            }
        });
    }

    /**
     * Never returns null. An empty reply gives result false with info "rsp is null", and a JSON
     * error stops at the failing field while keeping the fields set before it.
     */
    public ResultRsp parseRon(String rsp) {
        ResultRsp result = new ResultRsp();
        try {
            if (StringUtils.isEmpty(rsp)) {
                result.setResult(false);
                result.setInfo("rsp is null");
                return result;
            }
            JSONObject obj = new JSONObject(rsp);
            // getBoolean, get and getString throw when their key is missing. For example, a reply
            // without info keeps result and retData but leaves info, repDate and errCode unset;
            // errCode alone falls back to an empty string when absent.
            result.setResult(obj.getBoolean("result"));
            result.setRetData(obj.get("retData"));
            result.setInfo(obj.getString("info"));
            result.setRepDate(obj.getString("repDate"));
            result.setErrCode(JsonUtils.getString(obj, "errCode", ""));

        } catch (JSONException e) {
            // 解析失败时保留已解析出的字段
        }
        return result;
    }
}
