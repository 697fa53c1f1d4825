/*
 * Loads order-tracking data and store pictures through HttpUtils.post and reports the outcome to
 * an OnPresenterCallBackListener. Each method checks the network first and returns without sending
 * a request when it is offline. Success uses code 1000 with the parsed payload, and an empty
 * picture list uses 1001 with a message. Every failure uses code 0 with a message string: no
 * network, server result false (using the server's info text), an empty payload, a parse error or
 * a transport failure. Tracking data is parsed with the inherited gson into an OrderTrack, while
 * pictures are read from a JSONArray into a list of strings.
 */
package com.calnoren.saas.mvp.ordertrack;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.OrderTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;

/**
 * 加载订单跟踪的数据加载实现类
 *
 */

public class OrderTrackModelImpl extends IMVPBaseModel {

    private static final String TAG = "OrderTrackModelImpl";

    /**
     * 加载订单跟踪数据
     *
     * @param requestParams
     * @param callBackListener
     */
    public void getOrderTrackDatas(Map<String, String> requestParams,
            final OnPresenterCallBackListener callBackListener) {
        // Offline calls fail at once with code 0 and send no request.
        if (!Utils.checkNetWork(mContext)) {
            if (null != callBackListener) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        HttpUtils.post(Api.ACTION.GETYCBILLTRACKING, requestParams, new AbstractResult(mContext) {

            @Override public void onResponse(ResultRsp resultRsp) {
                // When the server reports result false, its own info text is passed on as the
                // failure message.
                if (!resultRsp.isResult()) {
                    if (null != callBackListener) {
                        callBackListener.onStateFail(0,
                                resultRsp.getInfo());
                    }
                    return;
                }
                try {
                    Object retObj = resultRsp.getRetData();
                    // A null payload, or one whose text is empty, ends with a failure before any
                    // parsing happens.
                    if (null == retObj || StringUtils.isEmpty(retObj.toString())) {
                        callBackListener.onStateFail(0, "未获取到单据明细");
                        return;
                    }

                    if (null == retObj && null != callBackListener) {
                        callBackListener.onStateFail(0, "数据解析错误");
                        return;
                    }

                    // The payload is turned back into text and parsed with gson; malformed JSON
                    // throws, and the catch below turns that into the parse-error failure.
                    OrderTrack orderTrack = gson.fromJson(retObj.toString(), OrderTrack.class);
                    if (null != callBackListener) {
                        if (null != orderTrack) {
                            callBackListener.onStateSuccess(1000, orderTrack);
                        } else {
                            callBackListener.onStateFail(0, "数据解析错误");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error msg = " + e.getMessage());
                    if (null != callBackListener) {
                        callBackListener.onStateFail(0, "数据解析错误");
                    }
                }
            }

            /**
             * okhttp请求之前
             *
             */
            @Override public void onBefore(Request request) {

            }

            /**
             * okhttp请求之后
             *
             */
            @Override public void onAfter() {

            }

            // Transport-level failures are logged when an exception is present and always report
            // the same network-failure message with code 0.
            @Override public void onFailure(Call call, Exception e) {
                if (null != e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
                if (null != callBackListener) {
                    callBackListener.onStateFail(0, "网络请求失败");
                }
            }
        });

    }

    /**
     * 加载门店图片
     *
     * @param requestParams
     * @param callBackListener
     */
    public void getOrderTrackPictures(Map<String, String> requestParams, final OnPresenterCallBackListener callBackListener) {
        if (!Utils.checkNetWork(mContext)) {
            if (null != callBackListener) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        HttpUtils.post(Api.ACTION.GETYCBILLPICTURES, requestParams, new AbstractResult(mContext) {

            @Override public void onResponse(ResultRsp resultRsp) {

                if (!resultRsp.isResult()) {
                    if (null != callBackListener) {
                        callBackListener.onStateFail(0,
                                resultRsp.getInfo());
                    }
                    return;
                }
                List<String> datas = new ArrayList<>();
                try {
                    // The cast expects the payload to be a JSONArray; any other type throws
                    // ClassCastException and a null payload throws on length(), and both end in
                    // the catch below.
                    JSONArray jArray = (JSONArray) resultRsp.getRetData();
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each element is stored by its toString, so a string element is stored as
                        // that string unchanged.
                        datas.add(jArray.get(i).toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    if (null != callBackListener) {
                        callBackListener.onStateFail(0, "数据解析错误");
                    }
                    // Returning here keeps the list check below from also firing a callback after
                    // the failure was reported.
                    return;
                }
                // An empty array is reported as success code 1001 with a tip message rather than
                // as a failure, and the presenter shows that message as a tip.
                if (datas.isEmpty()) {
                    if (null != callBackListener) {
                        callBackListener.onStateSuccess(1001, "暂无图片");
                    }
                } else {
                    if (null != callBackListener) {
                        callBackListener.onStateSuccess(1000, datas);
                    }
                }
            }



            /**
             * okhttp请求之前
             *
             */
            @Override public void onBefore(Request request) {

            }

            /**
             * okhttp请求之后
             *
             */
            @Override public void onAfter() {

            }

            @Override public void onFailure(Call call, Exception e) {
                if (null != e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
                if (null != callBackListener) {
                    callBackListener.onStateFail(0, "网络请求失败");
                }
            }
        });
    }
}
