/*
 * Finds customers for a picker and hands each result list to the Datacomplete listener given at
 * construction. getLoclData searches the local ConsumerDao within the current user's cid. The
 * deprecated getServerData2 posts the query text and parses the rows array of the reply with Gson.
 * Both paths refill one shared list and pass that same list to the listener.
 */
package com.calnoren.saas.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.pojo.server.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

/**
 * <pre>
 * 类描述：选择客户
 */
public class SelectCustomerService {
    private Datacomplete complete;
    private Gson gson;
    /**
     * This same list instance is passed to every callback. Local loading and parseRusult both
     * clear it first.
     */
    private List<Consumer> listConsumers = new ArrayList<Consumer>();
    private ConsumerDao consumerDao;
    private BaseActivity context;

    public SelectCustomerService(BaseActivity context, Datacomplete complete) {
        this.context = context;
        this.complete = complete;
        // The DAO is looked up once here, so DaoSessionUtil's session must exist before the
        // service is constructed.
        initDao();
        gson = new Gson();
    }

    private void initDao() {
        consumerDao = DaoSessionUtil.getDaoSession().getConsumerDao();
    }

    /**
     * <pre>
     * 获取数据
     */
    public void getLoclData(String searchTxt) {
        // 本地数据库
        List<Consumer> list = consumerDao.loadByName(searchTxt,getCid(), 1, 20);
        // Clears first, so each search returns only its own rows.
        listConsumers.clear();
        listConsumers.addAll(list);
        // The listener is called synchronously on the calling thread, even when the query returns
        // no rows; in that case it receives the emptied list.
        complete.onDatacomplete(listConsumers);
    }

    /**
     * 获取cid
     *
     * @return
     */
    private Long getCid() {
        // Throws NullPointerException if AppCache has no current user, so getLoclData needs a
        // logged-in user.
        return AppCache.getInstance().getUser().getCid();
    }

    /**
     * <pre>
     * 获取服务器上数据
     */
    @Deprecated
    public void getServerData2(String searchTxt) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("queryText", searchTxt);

        HttpUtils.post(Api.ACTION.GETGOODSLIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog shown before the request is closed in onAfter.
                SelectCustomerService.this.context.showProgressDialog();
            }

            @Override
            public void onAfter() {
                SelectCustomerService.this.context.dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                parseRusult(response);
            }
        }, true);
    }

    private void parseRusult(String responseString) {
        // Expects a body of the form {"retData":{"rows":[...]}}. A body that is not an object, or
        // one missing retData or rows, throws further down after the list has been cleared, and
        // the listener is not called.
        listConsumers.clear();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(responseString);
        JsonObject object = element.getAsJsonObject();
        JsonObject retDataObj = object.getAsJsonObject("retData");
        JsonArray array = retDataObj.getAsJsonArray("rows");

        Type listType = new TypeToken<List<Consumer>>() {
        }.getType();
        List<Consumer> temp = gson.fromJson(array, listType);

        listConsumers.addAll(temp);
        complete.onDatacomplete(listConsumers);

    }


    /**
     * <pre>
     * 数据获取完成监听
     */
    public interface Datacomplete {
        /**
         * Receives the service's shared list, so a listener that keeps the reference sees it
         * change on the next search. Copy it to keep a snapshot.
         */
        void onDatacomplete(List<Consumer> list);
    }


}
