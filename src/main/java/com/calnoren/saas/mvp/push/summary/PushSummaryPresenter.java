/*
 * Loads the bill summary list for the current tab from the server, passes the parsed counts and
 * rows to the view, and posts a per-bill update when a bill is read or its consumer is dialed.
 * onSearch builds the request from the cached user, the date range, the tab in mBillTypeTab and
 * the consumer id list. Its callback either reports failure to the view or hands the response data
 * to parseBillListInfo. The tab and consumer list are shared state set through setBillTypeTab and
 * setmConsumerList, so they should be set before onSearch: both feed the request and the paging
 * decision in supportPage.
 */
package com.calnoren.saas.mvp.push.summary;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.server.PushBillSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSummaryPresenter implements PushSummaryContract.PresenterInterface {
    private static final String TAG ="PushSummaryPresenter";
    private PushSummaryContract.View mView;
    /**
     * Sent to the server as "state". Value 0 is treated specially: supportPage never pages it, and
     * parseBillListInfo preselects rows on it.
     */
    private int mBillTypeTab;
    /**
     * Stays null until setmConsumerList is called. A null or empty list means no consumer filter
     * for paging purposes.
     */
    private ArrayList<String> mConsumerIdList = null;

    public PushSummaryPresenter(PushSummaryContract.View view, int billTypeTab){
        mView = view;
        mBillTypeTab = billTypeTab;
    }

    @Override
    public void setmConsumerList(ArrayList<String> consumerIdList) {
        mConsumerIdList = consumerIdList;
    }

    @Override
    public void setBillTypeTab(int billType) {
        mBillTypeTab = billType;
    }

    @Override
    public void onSearch(int page, String mStartDate, String mEndDate, Object moneySort,int billType) {
        mView.showLoading();
        Api.ACTION action = Api.ACTION.LIST_NO_PUSHBILLS;
        Map<String, Object> params = new HashMap<>();
        params.put("cid", AppCache.getInstance().getUser().getCid());
        params.put("workOperId", AppCache.getInstance().getUser().getId());
        params.put("startDate", mStartDate);
        params.put("endDate", mEndDate);
        params.put("state", mBillTypeTab);
        params.put("moneySort", moneySort);
        // Sent as a JSON text string rather than a nested value; Gson writes a null list as the
        // text "null".
        params.put("consumerIds", new Gson().toJson(mConsumerIdList));
        params.put("billType", billType);
        // Page size is fixed at 20 rows. When paging is not supported, no page or rows keys are
        // sent at all.
        if (supportPage()) {
            params.put("page", page);
            params.put("rows", 20);
        }

        HttpUtils.postNew(action, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                // The callback can pass a null exception, so an empty message is used in that
                // case.
                mView.getPushBillListFail(e == null ? "" : e.getMessage());
            }

            @Override
            public void onResponseBack(ResultRsp ret) {
                mView.hideLoading();
                // A null response and a response whose result flag is false both end in
                // getPushBillListFail; only the latter carries the server's info text.
                if (ret != null) {
                    if (!ret.isResult()) {
                        mView.getPushBillListFail(ret.getInfo());
                    } else {
                        parseBillListInfo(ret.getRetData());
                    }
                } else {
                    mView.getPushBillListFail("");
                }
            }
        },null, false, null);
    }

    @Override
    public void readPushBill(PushBillSummary pushBillSummary) {
        changeBillInfo(pushBillSummary, 1);
    }

    @Override
    public void dialConsumer(PushBillSummary pushBillSummary) {
        changeBillInfo(pushBillSummary,2);
    }


    @Override
    public boolean supportPage() {
        // Paging needs a non-zero tab and no consumer filter. For example, tab 1 with a null list
        // gives true, tab 1 with one id gives false, and tab 0 always gives false.
        if (mBillTypeTab != 0 && (mConsumerIdList == null || mConsumerIdList.isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * type is 1 when called from readPushBill and 2 from dialConsumer, and is sent to the server
     * as "type".
     */
    private void changeBillInfo(PushBillSummary pushBillSummary, final int type) {
        Log.i(TAG, "changeBillInfo type= " + type);
        Api.ACTION action = Api.ACTION.UPDATEORDERINFO;
        Map<String, Object> params = new HashMap<>();
        params.put("billId", pushBillSummary.getId());
        params.put("type", type);
        HttpUtils.postNew(action, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp ret) {
                // Only a dial updates the local object's last call time and refreshes the view, so
                // the list shows the call without a new search.
                if (type == 2) {
                    pushBillSummary.setLastCallTime(Utils.getDateTime());
                    mView.notifyDataChange();
                }
                mView.hideLoading();
            }
        }, null, false, null);
    }

    private void parseBillListInfo(Object ret) {
        // Any response data that is not a JSONObject, including null, is reported as a failure
        // with an empty message.
        if(ret == null || !(ret instanceof JSONObject)) {
            mView.getPushBillListFail("");
            return;
        }
        JSONObject jsonObject = (JSONObject) ret;
        try {
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data");
            // Each of the three counts falls back to 0 when the server omits it.
            int noPushBillNum = JsonUtils.getInt(jsonObject, "noPushBillCount", 0);
            int yetPushLikeBillNum = JsonUtils.getInt(jsonObject, "pushedBillCount", 0);
            int expectGoodsBillNum = JsonUtils.getInt(jsonObject, "orderBillCount", 0);
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<PushBillSummary>>(){}.getType();
            // Gson maps each array element to a PushBillSummary. Any exception while reading or
            // mapping the array is caught below and reported as a failure with an empty message.
            List<PushBillSummary> list = gson.fromJson(jsonArray.toString(), listType);
            // 如果是全部客户Tab 切走地图传进来的客户，默认选中
            if (list != null && mConsumerIdList != null && !mConsumerIdList.isEmpty() && mBillTypeTab == 0) {
                for (PushBillSummary item : list) {
                    item.setSelected(true);
                }
            }
            mView.getPushBillListSuc(noPushBillNum, yetPushLikeBillNum, expectGoodsBillNum, list);
        } catch (Exception e) {
            mView.getPushBillListFail("");
            Log.e(TAG, "parseBillListInfo error = " + e.getMessage());
        }
    }
}
