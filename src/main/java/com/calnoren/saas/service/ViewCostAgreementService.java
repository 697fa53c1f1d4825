/*
 * Fetches one page of cost-agreement bills for the logged-in user and hands them to a
 * CostAgreementFragment. getBrandServerData posts the bill type, the user id and the page number.
 * The callback shows and hides the host activity's progress dialog around the request. On success,
 * parseRusult turns each element of the "rows" array into a CostAgreement and passes the list to
 * fragment.loadedRemoteData. A failed result shows the server's info text as a toast instead. The
 * context given to the constructor must be a BaseActivity, because each callback casts it to one.
 */
package com.calnoren.saas.service;

import android.content.Context;

import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.ui.CostAgreementFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewCostAgreementService {
    private static final String TAG = "ViewCostAgreementService";
    Context context = null;
    CostAgreementFragment fragment = null;
    /**
     * Replaced on every parse, so it only ever holds the most recently fetched page, not an
     * accumulation of pages.
     */
    List<CostAgreement> costAgreementList;

    public ViewCostAgreementService(Context c, CostAgreementFragment fragment) {
        this.context = c;
        this.fragment = fragment;
    }

    public void getBrandServerData(int page) {
        User user = AppCache.getInstance().getUser();

        // With no cached user, no request is sent and the fragment is never called, so it receives
        // no list at all.
        if (user == null) {
            return;
        }

        // A TreeMap keeps the parameters ordered by key, so they are always added as billType,
        // page, workOperId.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("billType", Constants.BillSummaryType.COST_AGREE.getValue());
        params.put("workOperId", String.valueOf(user.getId()));
        params.put("page", String.valueOf(page));

        HttpUtils.post(Api.ACTION.GETBILLLISTBYTYPE, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                // The base class's onBefore runs first, and only then is the progress dialog shown
                // on the host activity.
                super.onBefore(request);
                ((BaseActivity) ViewCostAgreementService.this.context).showProgressDialog();
            }

            @Override
            public void onAfter() {
                ((BaseActivity) ViewCostAgreementService.this.context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // Any exception here, such as retData not being a JSONObject or lacking a "rows"
                // array, is logged, and loadedRemoteData is called with an empty list.
                try {
                    // When the result flag is false, only a toast is shown; the fragment is not
                    // given any list for this page.
                    if (rsp.isResult()) {
                        parseRusult((JSONObject) rsp.getRetData());
                    } else {
                        ((BaseActivity) ViewCostAgreementService.this.context).showToast(rsp.getInfo());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    fragment.loadedRemoteData(new ArrayList<CostAgreement>());
                }
            }
        });
    }

    /**
     * Reads each field by key through JsonUtils, with 0 or an empty string passed as the default.
     * Missing fields therefore still produce an entry. A missing "rows" array, or an element that
     * is not an object, throws and aborts the whole page.
     */
    private void parseRusult(JSONObject responseJson) throws Exception {
        JSONArray jsonArray = responseJson.getJSONArray("rows");
        costAgreementList = new ArrayList<CostAgreement>();
        // An empty "rows" array still reaches loadedRemoteData, as an empty list.
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                CostAgreement costAgreement = new CostAgreement();
                // A non-object element throws ClassCastException here. onResponse catches it and
                // then delivers an empty list instead of the rows already parsed.
                JSONObject jsonOrder = (JSONObject) jsonArray.get(i);
                costAgreement.setOperId(JsonUtils.getLong(jsonOrder, "operId", 0));
                costAgreement.setCreateTime(JsonUtils.getString(jsonOrder, "createTime", ""));
                costAgreement.setRemark(JsonUtils.getString(jsonOrder, "remark", ""));
                costAgreement.setSubmitTime(JsonUtils.getString(jsonOrder, "submitTime", ""));
                costAgreement.setState(JsonUtils.getInt(jsonOrder, "state", 0));
                costAgreement.setOperTime(JsonUtils.getString(jsonOrder, "operTime", ""));
                costAgreement.setMgrId(JsonUtils.getLong(jsonOrder, "mgrId", 0));
                costAgreement.setCostTypeName(JsonUtils.getString(jsonOrder, "costTypeName", ""));
                costAgreement.setConsumerName(JsonUtils.getString(jsonOrder, "consumerName", ""));
                costAgreement.setId(JsonUtils.getLong(jsonOrder, "id", 0));
                costAgreement.setBillTypeFlag(JsonUtils.getInt(jsonOrder, "billTypeFlag", 0));
                costAgreement.setBillNo(JsonUtils.getString(jsonOrder, "billNo", ""));
                costAgreement.setUserId(JsonUtils.getLong(jsonOrder, "userId", 0));
                costAgreement.setUserName(JsonUtils.getString(jsonOrder, "userName", ""));
                costAgreement.setIsFromMgr(JsonUtils.getInt(jsonOrder, "isFromMgr", 0));
                costAgreement.setYear(JsonUtils.getString(jsonOrder, "year", ""));
                costAgreement.setBillType(JsonUtils.getInt(jsonOrder, "billType", 0));
                costAgreement.setApproveFlag(JsonUtils.getInt(jsonOrder, "approveFlag", 0));
                costAgreement.setApproveOperName(JsonUtils.getString(jsonOrder, "approveOperName", ""));
                costAgreement.setApproveOperId(JsonUtils.getLong(jsonOrder, "approveOperId", 0));
                costAgreement.setUseType(JsonUtils.getInt(jsonOrder, "useType", 0));
                costAgreement.setUpdateTime(JsonUtils.getString(jsonOrder, "updateTime", ""));
                costAgreement.setCostTypeId(JsonUtils.getLong(jsonOrder, "costTypeId", 0));
                costAgreement.setCid(JsonUtils.getLong(jsonOrder, "cid", 0));
                costAgreement.setConsumerId(JsonUtils.getLong(jsonOrder, "consumerId", 0));
                costAgreement.setApproveTime(JsonUtils.getString(jsonOrder, "approveTime", ""));
                costAgreementList.add(costAgreement);
            }
        }
        fragment.loadedRemoteData(costAgreementList);
    }
}
