/*
 * Fetches the goods of a loan bill from the GETLOANBILLGOODS endpoint and parses the reply into
 * LoanBillGoodsBean objects. Each request is tagged so cancelRequest can drop it, and every
 * callback of the caller's listener is null-checked, so a null listener just discards the outcome.
 * A reply becomes success only when its result flag is true; empty text, a false flag or
 * unparsable JSON all end in onResponseError with distinct codes.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import cn.memedai.okhttp.OkGo;
import cn.memedai.okhttp.cache.CacheMode;
import cn.memedai.okhttp.callback.IHttpListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.base.BaseAppModel;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.LoanBillGoodsBean;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLoanGoodsModel extends BaseAppModel {
    /**
     * One tag for every request this model makes, so cancelRequest cancels all of them, not just
     * the latest.
     */
    private static final String TAG_REQUEST_GOODS = "TAG_REQUEST_GOODS";

    public void requestLoanBillGoods(Map<String, String> query, final IHttpListener<List<LoanBillGoodsBean>> listener) {
        // NO_CACHE sends each call to the network; the raw body comes back as a String and is
        // parsed below.
        HttpUtils.postOkgo(Api.ACTION.GETLOANBILLGOODS, null, TAG_REQUEST_GOODS,
                CacheMode.NO_CACHE, null, query, new IHttpListenerAdapter<String>() {
                    @Override
                    public void onNetworkUnavailable() {
                        if (listener != null) {
                            listener.onNetworkUnavailable();
                        }
                    }

                    @Override
                    public void onResponseSuccess(String response) {
                        if (StringUtils.isEmpty(response)) {
                            if (listener != null) {
                                listener.onResponseError("response is empty", "error_empty_response");
                            }
                            return;
                        }
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // optBoolean yields false when result is missing or not a boolean, so
                            // such replies go to the error branch with info and errCode read as
                            // empty strings if absent.
                            if (object.optBoolean("result")) {
                                JSONArray jsonArray = object.optJSONArray("retData");
                                // A missing or non-array retData is parsed as "[]", so e.g.
                                // {"result":true} reaches the listener as an empty list rather
                                // than null.
                                List<LoanBillGoodsBean> data = new Gson().fromJson(jsonArray == null ? "[]" : jsonArray.toString(),
                                        new TypeToken<List<LoanBillGoodsBean>>(){}.getType());
                                if (listener != null) {
                                    listener.onResponseSuccess(data);
                                }
                            } else {
                                String errorInfo = object.optString("info");
                                String codeMsg = object.optString("errCode");
                                if (listener != null) {
                                    listener.onResponseError(errorInfo, codeMsg);
                                }
                            }
                        } catch (JSONException e) {
                            if (listener != null) {
                                // Only JSON object parsing failures land here, reported with the
                                // code error_parse_json and the exception message.
                                listener.onResponseError("parse json object error, e=" + e.getLocalizedMessage(), "error_parse_json");
                            }
                        }
                    }

                    @Override
                    public void onResponseError(String errorInfo, String exception) {
                        if (listener != null) {
                            listener.onResponseError(errorInfo, exception);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        if (listener != null) {
                            listener.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        if (listener != null) {
                            listener.onPostExecute();
                        }
                    }

                    @Override
                    public void onNetworkError(String netErrorInfo) {
                        if (listener != null) {
                            listener.onNetworkError(netErrorInfo);
                        }
                    }
                });
    }

    public void cancelRequest() {
        // Cancels by tag, so any pending goods request from this model is dropped.
        OkGo.cancelTag(TAG_REQUEST_GOODS);
    }

}
