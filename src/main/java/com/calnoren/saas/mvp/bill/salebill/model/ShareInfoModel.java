/*
 * Posts the sale-order share-info request and turns its JSON reply into a ShareInfo for the
 * caller's listener. requestShareInfo wraps the caller's IHttpListenerAdapter<ShareInfo> in a
 * String adapter that forwards each lifecycle callback only when that listener is non-null, and
 * passes a successful body to parseShareInfo. The request is sent under TAG_REQUEST_SHARE_INFO,
 * the same tag onCleared cancels, so clearing the model stops its pending share-info calls.
 */
package com.calnoren.saas.mvp.bill.salebill.model;

import cn.memedai.okhttp.OkGo;

import com.sum.library.utils.Logger;
import com.calnoren.common.base.BaseAppModel;
import com.calnoren.common.helper.IHttpListenerAdapter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoModel extends BaseAppModel {

    /**
     * Used both by the post in requestShareInfo and by the cancel in onCleared; the two must match
     * for the cancel to reach the request.
     */
    private static final String TAG_REQUEST_SHARE_INFO = "FLAG_SHARE_INFO_REQ";

    public void requestShareInfo(Map<String,String> paramMap,final IHttpListenerAdapter<ShareInfo> listener){
        HttpUtils.postOkgo(Api.ACTION.GETSALEORDERSHAREINFO, paramMap, TAG_REQUEST_SHARE_INFO, new IHttpListenerAdapter<String>() {
            @Override
            public void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            public void onResponseSuccess(String retString) {
                // An empty body gets its own error code, error_empty_response, which is kept apart
                // from the error_parse_json code used when parsing fails.
                if (StringUtils.isEmpty(retString)) {
                    Logger.e("service return null string");
                    if (listener != null) {
                        listener.onResponseError("response empty", "error_empty_response");
                    }
                    return;
                }
                try {
                    JSONObject jsonObject=new JSONObject(retString);
                    // optBoolean yields false when result is absent, so a reply such as
                    // {"info":"x"} takes the error branch with info x and an empty errCode.
                    boolean result=jsonObject.optBoolean("result");
                    if(result){
                        JSONObject retData=jsonObject.optJSONObject("retData");
                        // A missing or non-object retData makes parseShareInfo return null, and
                        // that null is still delivered through onResponseSuccess.
                        ShareInfo shareInfo=parseShareInfo(retData);
                        if(listener!=null){
                            listener.onResponseSuccess(shareInfo);
                        }
                    }else {
                        if (listener != null) {
                            String info=jsonObject.optString("info");
                            String errCode=jsonObject.optString("errCode");
                            listener.onResponseError(info, errCode);
                        }
                    }

                } catch (JSONException e) {
                    Logger.e("parse service response string to json error: " + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onResponseError("parse json object error", "error_parse_json");
                    }
                }
            }

            @Override
            public void onResponseError(String errMsg, String errCode) {
                if (listener != null) {
                    listener.onResponseError(errMsg, errCode);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                if (listener != null) {
                    listener.onNetworkUnavailable();
                }
            }

            @Override
            public void onNetworkError(String exMsg) {
                if (listener != null) {
                    listener.onNetworkError(exMsg);
                }
            }

            @Override
            public void onPostExecute() {
                if (listener != null) {
                    listener.onPostExecute();
                }
            }
            }
        );
    }

    /**
     * Copies the share fields out of retData through the opt getters, so an absent numeric key
     * becomes 0 and an absent string key becomes an empty string; a null object yields null.
     */
    public ShareInfo parseShareInfo(JSONObject json) {
        if (json != null) {
            ShareInfo model = new ShareInfo();
            model.storeType = json.optInt("storeType");
            model.promotionTitle = json.optString("promotionTitle");
            model.promotionType = json.optInt("promotionType");
            model.goodsPicUrl = json.optString("goodsPicUrl");
            model.phone = json.optString("phone");
            model.mxAppId = json.optString("mxAppId");
            model.singleCodeUrl = json.optString("singleCodeUrl");
            return model;
        }
        return null;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        OkGo.cancelTag(TAG_REQUEST_SHARE_INFO);
    }
}
