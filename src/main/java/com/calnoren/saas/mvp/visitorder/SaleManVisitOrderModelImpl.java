/*
 * Fetches salesman visit data from the server and passes the results to a presenter through
 * OnPresenterCallBackListener: a visit list with footer totals, one visit's detail, the photo
 * groups of a visit, and the salesman list. The HTTP methods post through HttpUtils.postNew with
 * an AbstractResult. Its onFailure reports "网络错误", and its onResponse turns the retData JSON into
 * pojos, sending success with code 1000 and server errors with the server's info text. The list
 * and detail requests check connectivity first and fail early. The salesman list is delegated to
 * CommonService and delivered through a Handler.
 */
package com.calnoren.saas.mvp.visitorder;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.SalesManVisitOrder;
import com.calnoren.saas.pojo.server.VisitGroup;
import com.calnoren.saas.service.CommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员上门下单-- model
 */

public class SaleManVisitOrderModelImpl extends IMVPBaseModel {

    private static final String TAG = "SaleManVisitOrderModelImpl";

    /**
     * 获取业务员上门下单列表数据
     *
     * @param callBackListener  callback
     * @param params            请求参数
     */
    public void requestSaleManVisitOrderList(final OnPresenterCallBackListener callBackListener, Map<String, Object> params) {
        // With no network this fails with code 0 before any request is made.
        if (!Utils.checkNetWork(mContext)) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        HttpUtils.postNew(Api.ACTION.GET_SALEMANVISIT_LIST, params, new AbstractResult(mContext) {

            @Override
            public void onFailure(Call call, Exception e) {
                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "网络错误");
                }
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                // The response must be successful and carry data. retData is then cast to a
                // JSONObject holding rows, optional footer totals and an optional total count.
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    final JSONObject jb = (JSONObject) resultRsp.getRetData();
                    // All parsing sits inside this check, so with no listener the response is
                    // dropped unparsed.
                    if (callBackListener != null) {
                        List<SalesManVisitOrder> list = null;
                        try {
                            // rows is read as text and handed to Gson. A missing rows key throws
                            // JSONException, which ends the call with a parse failure and no list.
                            list = gson.fromJson(jb.getString("rows"),
                                    new TypeToken<List<SalesManVisitOrder>>() {
                                    }.getType());
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                            callBackListener.onStateFail(0, "数据解析错误");
                            return;
                        }
                        // An order is marked as grouped when any of its photos has both a
                        // non-empty groupId and a non-empty groupName. The inner loop stops at the
                        // first such photo, and null orders, orders without photos and null photos
                        // are skipped. Example: with photos whose groupIds are "" and "g1" (name
                        // "A"), hasGroup becomes true on the second photo.
                        if (list != null && !list.isEmpty()) {
                            for (SalesManVisitOrder order : list) {
                                if (order == null) {
                                    continue;
                                }
                                List<OriginalAndThumbnailDTO> urlList = order.getUrlList();
                                if (urlList == null || urlList.isEmpty()) {
                                    continue;
                                }
                                for (OriginalAndThumbnailDTO data : urlList) {
                                    if (data == null) {
                                        continue;
                                    }
                                    if (StringUtils.isNotEmpty(data.getGroupId()) && StringUtils.isNotEmpty(data.getGroupName())) {
                                        order.setHasGroup(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // extras collects the footer totals and the total count for the presenter,
                        // and a key is added only when its source is present.
                        Map<String, Object> extras = new HashMap<>();
                        // Each footer field falls back to 0 when absent. A JSONException here is
                        // only logged, so the list still succeeds with whatever footer keys were
                        // put before the exception.
                        if (JsonUtils.hasProperty(jb, "footer")) {
                            JSONObject footerJson;
                            try {
                                footerJson = jb.getJSONObject("footer");
                                // 总时长
                                int totalTime = JsonUtils.getInt(footerJson, "visitDuration", 0);
                                extras.put("visitDuration", totalTime);

                                // 总订单和零售单总共收款金额
                                double totalAmount = JsonUtils.getDouble(footerJson, "amount", 0.00);
                                extras.put("amount", totalAmount);

                                // 总销售单收款金额
                                double saleBillAmount = JsonUtils.getDouble(footerJson, "saleBillAmount", 0.00);
                                extras.put("saleBillAmount", saleBillAmount);

                                // 总订单收款金额
                                double orderBillAmount = JsonUtils.getDouble(footerJson, "orderBillAmount", 0.00);
                                extras.put("orderBillAmount", orderBillAmount);

                            } catch (JSONException e) {
                                Log.e(TAG, "error = " + e.getMessage());
                            }
                        }
                        if (JsonUtils.hasProperty(jb, "total")) {
                            // total is read only when the key exists, so a response without one
                            // leaves no total entry in extras.
                            int total = JsonUtils.getInt(jb, "total");
                            extras.put("total", total);
                        }
                        // Code 1000 marks success. The list may be empty, and the presenter also
                        // receives extras.
                        callBackListener.onStateSuccess(1000, list, extras);
                    }
                } else {
                    if (callBackListener != null) {
                        // This branch covers both a failed result and a successful one without
                        // data, passing the server's info text as the message.
                        callBackListener.onStateFail(0, resultRsp.getInfo());
                    }
                }
            }
        }, null, false, null);
    }

    /**
     * 获取业务员上门下单聊详情
     *
     * @param callBackListener  callback
     * @param params            请求参数
     */
    public void requestSaleManVisitOrderDetail(final OnPresenterCallBackListener callBackListener, Map<String, Object> params) {
        if (!Utils.checkNetWork(mContext)) {
            if (callBackListener != null) {
                callBackListener.onStateFail(0, "请检查网络连接");
            }
            return;
        }

        HttpUtils.postNew(Api.ACTION.GET_SALEMANVISIT_DETAIL, params, new AbstractResult(mContext) {

            @Override
            public void onFailure(Call call, Exception e) {
                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "网络错误");
                }
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    if (callBackListener != null) {
                        // The whole retData is turned back into text and mapped onto
                        // ConsumerVisitRecord by Gson in one step.
                        ConsumerVisitRecord consumerVisitRecord = gson.fromJson(resultRsp.getRetData().toString(), ConsumerVisitRecord.class);

                        callBackListener.onStateSuccess(1000, consumerVisitRecord);
                    }
                } else {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, resultRsp.getInfo());
                    }
                }
            }
        }, null, false, null);
    }

    /**
     * 业务员后台查询业务员拜访的客户所有图片分组列表
     *
     * @param callBackListener  callback
     * @param params            请求参数
     */
    public void requestAllGroupImgList(final OnPresenterCallBackListener callBackListener, Map<String, Object> params) {
        // Unlike the list and detail requests, this posts without first checking connectivity.
        HttpUtils.postNew(Api.ACTION.GET_ALL_GROUP_IMG_BY_RECORD, params, new AbstractResult(mContext) {

            @Override
            public void onFailure(Call call, Exception e) {
                if (callBackListener != null) {
                    callBackListener.onStateFail(0, "网络错误");
                }
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    if (callBackListener != null) {
                        // retData is cast to a JSONArray of groups. An empty array succeeds with
                        // code 1000 and no data argument, so the presenter gets no list in that
                        // case.
                        JSONArray jsonArray = (JSONArray) resultRsp.getRetData();
                        if (jsonArray == null || jsonArray.length() == 0){
                            callBackListener.onStateSuccess(1000);
                            return;
                        }
                        List<VisitGroup> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++){
                            // Null rows are skipped. optString yields an empty string for a
                            // missing groupId or groupName, so every group built has a non-null id
                            // and name.
                            JSONObject rowData = jsonArray.optJSONObject(i);
                            if (rowData == null){
                                continue;
                            }
                            VisitGroup visitGroup = new VisitGroup();
                            visitGroup.setGroupId(rowData.optString("groupId"));
                            visitGroup.setGroupName(rowData.optString("groupName"));

                            // Each pic becomes a WaterMark, with originalUrl as the server path
                            // and thumbnailUrl as the thumbnail path. A group without a pics array
                            // is still added but gets no WaterMark list.
                            JSONArray picArray = rowData.optJSONArray("pics");
                            if (picArray != null){
                                List<WaterMark> waterMarkList = new ArrayList<>();
                                for (int j = 0; j < picArray.length(); j++){
                                    JSONObject pic = picArray.optJSONObject(j);
                                    if (pic == null){
                                        continue;
                                    }
                                    WaterMark waterMark = new WaterMark();
                                    waterMark.setServerPath(pic.optString("originalUrl"));
                                    waterMark.setServerPathThumb(pic.optString("thumbnailUrl"));

                                    waterMarkList.add(waterMark);
                                }
                                visitGroup.setWaterMarkList(waterMarkList);

                            }
                            list.add(visitGroup);

                        }
                        callBackListener.onStateSuccess(1000, list);
                    }
                } else {
                    if (callBackListener != null) {
                        callBackListener.onStateFail(0, resultRsp.getInfo());
                    }
                }
            }
        }, null, false, null);
    }

    /***
     * 获取业务员信息
     */
    @SuppressLint("HandlerLeak")
    public void requestSalesmanList(final OnPresenterCallBackListener callBackListener) {
        // The Handler is bound to the Looper of the calling thread, so this must be called from a
        // thread that has one, and the results arrive on that thread. GETSALESMANLIST_OK carries
        // the list, Integer.MIN_VALUE signals failure, and any other value is ignored.
        CommonService.getInstance().getSalesmanList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (CommonService.GETSALESMANLIST_OK == msg.what) {
                    List list = (List) msg.obj;
                    // A non-empty list succeeds with code 1000. A null or empty list still goes to
                    // onStateSuccess, with code 1001 and a message instead of data.
                    if (list != null && !list.isEmpty()) {
                        callBackListener.onStateSuccess(1000, list);
                    } else {
                        callBackListener.onStateSuccess(1001, "未获取到数据");
                    }
                } else if (Integer.MIN_VALUE == msg.what) {
                    if (callBackListener != null) {
                        // The failure message here is passed as a string resource id rather than
                        // as text.
                        callBackListener.onStateFail(0, R.string.msg_net_iserr);
                    }
                }
            }
        });
    }
}
