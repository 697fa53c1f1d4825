/*
 * Backs the customer picker for pushes. It loads the worker's customers page by page into one list
 * shared with the view, tracks selection through each customer's select flag, and can mark the
 * selected customer as a big customer. Every request shows the view's loading indicator first, and
 * results arrive through the view's success and failure callbacks.
 */
package com.calnoren.saas.mvp.push;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.push.model.GetPushDataPresetToServer;
import com.calnoren.saas.mvp.push.model.ListConsumerInfoReq;
import com.calnoren.saas.mvp.push.model.PushItemSettingData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Call;

public class SelectCustomerForPushPresenter implements SelectCustomerForPushContract.PresenterInterface {

    private SelectCustomerForPushContract.View mView;
    /**
     * Accumulates pages from getConsumerForService. The same instance is handed to the view and
     * returned by getConumserList, so clearing it on page one shows in both.
     */
    private List<ConsumerForPush> mConsumerList = new ArrayList<>();
    /**
     * Customer ids given to ListConsumerInfoReq.buildByIdList on every page request; may be null.
     */
    private List<String> mConsumerIdList = null;

    public SelectCustomerForPushPresenter(SelectCustomerForPushContract.View view, List<String> consumerIdList) {
        mView = view;
        mConsumerIdList = consumerIdList;
    }

    @Override
    public void getConsumerForService(String startTime, String endTime, String consumerName, final int page) {
        mView.showLoading();
        Long startIndex = null;
        if (StringUtils.isNotEmpty(startTime)) {
            startIndex = Utils.parseLong(startTime);
        }
        Long endIndex = null;
        if (StringUtils.isNotEmpty(endTime)) {
            endIndex = Utils.parseLong(endTime);
        }

        ListConsumerInfoReq params = ListConsumerInfoReq.buildByIdList(mConsumerIdList, consumerName, startIndex, endIndex, page, 30);

        HttpUtils.post(Api.ACTION.LISTWORKERACLCONSUMERINFO, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                // A transport error only hides the loading indicator; the view gets no failure
                // callback.
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                mView.hideLoading();
                if (rsp == null) {
                    mView.onGetConsumerFail("");
                    return;
                }
                if (!rsp.isResult()) {
                    mView.onGetConsumerFail(rsp.getInfo());
                    return;
                }
                try {
                    // Page 1 or lower replaces the list and higher pages append, so asking for a
                    // later page before page one appends to old rows.
                    if (page <= 1) {
                        mConsumerList.clear();
                    }
                    String json = rsp.getRetData().toString();
                    Type type = new TypeToken<List<ConsumerForPush>>() {
                    }.getType();
                    List<ConsumerForPush> list = new Gson().fromJson(json, type);
                    if (list != null && !list.isEmpty()) {
                        for (ConsumerForPush consumer : list) {
                            if (consumer == null || consumer.getId() == null) {
                                continue;
                            }
                            mConsumerList.add(consumer);
                        }
                    }
                    mView.onGetConsumerSuc(mConsumerList);
                } catch (Exception e) {
                    // A null payload, whose toString throws, or malformed JSON lands here and
                    // reports failure with an empty message; for page one the list is already
                    // cleared by then.
                    mView.onGetConsumerFail("");
                }
            }
        }, params);
    }

    @Override
    public List<ConsumerForPush> getConumserList() {
        return mConsumerList;
    }

    @Override
    public ConsumerForPush getSelectConumser() {
        // Returns the first selected customer in list order, or null when none is selected.
        for (ConsumerForPush consumer : mConsumerList) {
            if (consumer.isSelect()) {
                return consumer;
            }
        }
        return null;
    }

    @Override
    public void clearSelectItem() {
        if (mConsumerList == null || mConsumerList.isEmpty()) {
            return;
        }
        for (ConsumerForPush consumer : mConsumerList) {
            consumer.setSelect(false);
        }
    }

    @Override
    public void onSetBigConumserBtnClick(){
        // Does nothing without a selected customer.
        ConsumerForPush consumerForPush = getSelectConumser();
        if(consumerForPush == null) {
            return;
        }

        mView.showLoading();
        final TreeMap<String, Object> params = new TreeMap<>();
        params.put("type", 0);
        params.put("consumerId", consumerForPush.getId());

        // The map holds type 0 and the consumer id; a preset built from
        // PushItemSettingData.build() is passed as the last argument.
        HttpUtils.postNew(Api.ACTION.ADDWORKERBIGCONSUMER, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {

            }

            // Loading is hidden here as well as in onResponseBack, while onError itself does
            // nothing.
            @Override
            public void onAfter() {
                super.onAfter();
                mView.hideLoading();
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                mView.hideLoading();
                if (rsp == null) {
                    mView.onAddBigConsumerFail("");
                    return;
                }
                if (!rsp.isResult()) {
                    mView.onAddBigConsumerFail(rsp.getInfo());
                    return;
                }
                try {
                    // String.valueOf turns a null payload into the text null, which Gson parses to
                    // null, so onAddBigConsumerSuc can receive null.
                    String json = String.valueOf(rsp.getRetData());
                    Type type = new TypeToken<ConsumerOtherInfo>() {
                    }.getType();
                    ConsumerOtherInfo consumerOtherInfo = new Gson().fromJson(json, type);
                    mView.onAddBigConsumerSuc(consumerOtherInfo);
                } catch (Exception e) {
                    mView.onAddBigConsumerFail("");
                }
            }
        }, null, false, GetPushDataPresetToServer.buildFromPushItemSettingData(PushItemSettingData.build()));
    }
}
