/*
 * Loads a goods sale or order history page for a goods and customer from the server and delivers
 * it to a lifecycle-bound observer. Each call creates its own LiveData and attaches the caller's
 * observer to it. Failures and unsuccessful responses are delivered as an empty list, so the
 * observer hears back on every outcome.
 */
package com.calnoren.saas.mvp.bill.goodsalehistory;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.bill.goodsalehistory.bean.HistoryBean;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class GoodsHistoryPresenter extends BaseAppPresenter {

    /**
     * The type value is passed through as sent by the caller. page and rows are sent as strings.
     */
    public void loadGoodsHistory(String goodsId, String consumerId, String type, int page, int rows, LifecycleOwner lifecycleOwner, Observer<List<HistoryBean>> loadSeacherList) {
        // A new LiveData per request means each response reaches the observer registered for that
        // request, and only while the lifecycle owner is active.
        final MutableLiveData<List<HistoryBean>> loadSeacherListLiveData = new MutableLiveData<>();
        loadSeacherListLiveData.observe(lifecycleOwner, loadSeacherList);
        HashMap<String, String > params = new HashMap<>();
        params.put("goodsId",goodsId);
        params.put("consumerId",consumerId);
        params.put("type",type);
        params.put("page",String.valueOf(page));
        params.put("rows",String.valueOf(rows));
        HttpUtils.post(Api.ACTION.getGoodsSaleHistory, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                // postValue is used because the HTTP callback may run off the main thread; the
                // observer still runs on the main thread.
                loadSeacherListLiveData.postValue(Collections.emptyList());
            }
            @Override
            public void onResponseBack(ResultRsp rsp) {
                if(rsp.isResult()){

                    // The payload is turned back into a JSON string and parsed into the list with
                    // a TypeToken, because the generic element type is otherwise lost at runtime.
                    String jsonStr = rsp.getRetData().toString();
                    Type type = new TypeToken<List<HistoryBean>>() {
                    }.getType();
                    List<HistoryBean> historyBeans = new Gson().fromJson(jsonStr, type);
                    loadSeacherListLiveData.postValue(historyBeans);
                }else{
                    loadSeacherListLiveData.postValue(Collections.emptyList());
                    // An empty list is posted as well as showing the server's message, so the
                    // screen can stop its refresh indicator.
                    GoodsHistoryPresenter.this.showToast(rsp.getInfo());
                }
            }
        });
    }
}
