/*
 * Fetches one page of cost-payment bills for the logged-in user and hands them to a
 * CostPayFragment. getBrandServerData posts the bill type, the user id and the page number, and
 * shows a progress dialog on the host BaseActivity until the request finishes. A successful
 * response is parsed from its "rows" array into ViewCostPay objects, which go to
 * fragment.loadedRemoteData. A failed result is shown as a toast instead.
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
import com.calnoren.saas.pojo.server.ViewCostPay;
import com.calnoren.saas.ui.CostPayFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewCostPayService {
    private static final String TAG = "ViewCostPayService";
    Context context = null;
    CostPayFragment fragment = null;
    List<ViewCostPay> viewCostPaysList;

    public ViewCostPayService(Context c, CostPayFragment fragment) {
        this.context = c;
        this.fragment = fragment;
    }

    public void getBrandServerData(int page) {
        User user = AppCache.getInstance().getUser();

        if (user == null) {
            return;
        }

        Map<String, String> params = new TreeMap<String, String>();
        params.put("billType", Constants.BillSummaryType.COST.getValue());
        params.put("workOperId", String.valueOf(user.getId()));
        params.put("page", String.valueOf(page));

        HttpUtils.post(Api.ACTION.GETBILLLISTBYTYPE, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                ((BaseActivity) ViewCostPayService.this.context).showProgressDialog();
            }

            @Override
            public void onAfter() {
                ((BaseActivity) ViewCostPayService.this.context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // Any exception from parsing is only logged, so the fragment receives nothing for
                // this page.
                try {
                    if (rsp.isResult()) {
                        parseRusult((JSONObject) rsp.getRetData());
                    } else {
                        ((BaseActivity) ViewCostPayService.this.context).showToast(rsp.getInfo());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        });
    }

    private void parseRusult(JSONObject responseJson) throws Exception {
        JSONArray jsonArray = responseJson.getJSONArray("rows");
        viewCostPaysList = new ArrayList<ViewCostPay>();
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ViewCostPay viewCostPay = new ViewCostPay();
                JSONObject jsonOrder = (JSONObject) jsonArray.get(i);
                // A missing id falls back to -1 rather than 0.
                viewCostPay.setId(JsonUtils.getLong(jsonOrder, "id", -1));
                // These strict getString calls throw when the key is missing, which discards every
                // row of the page.
                viewCostPay.setBillNo(jsonOrder.getString("billNo"));
                viewCostPay.setWorkTime(jsonOrder.getString("workTime"));
                // The server's totalAmount field is stored as the amount, with 0 when it is
                // absent.
                viewCostPay.setAmount(JsonUtils.getDouble(jsonOrder, "totalAmount", 0));
                // approveFlag is read as text and then parsed, so a value of 2 or "2" both give
                // status 2. Non-numeric text throws NumberFormatException.
                viewCostPay.setStatus(Integer.parseInt(jsonOrder.getString("approveFlag")));
                viewCostPay.setRedFlag(JsonUtils.getInt(jsonOrder, "redFlag", 0));
                viewCostPaysList.add(viewCostPay);
            }
        }
        fragment.loadedRemoteData(viewCostPaysList);
    }
}
