/*
 * Fetches sales-route map data over HTTP and hands each result to a presenter callback, with code
 * 1000 on success and 0 on failure. Store points and track points each go through a debounced
 * pipeline. The request method saves its callback and parameters in fields, then pushes the
 * parameters into a PublishSubject. After 400 ms with no newer push, the latest item becomes one
 * HTTP call, and its result is delivered on the Android main thread. Stay points, a salesman's
 * visit info and the salesman list are single calls with no debounce. The constructor builds both
 * pipelines, and onDestory disposes them.
 */
package com.calnoren.saas.mvp.maptrack;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.IMVPBaseModel;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.RouteStayPoint;
import com.calnoren.saas.pojo.RouteStorePoint;
import com.calnoren.saas.pojo.RouteTrackPoint;
import com.calnoren.saas.pojo.Salesman;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SalemanTrackModelmpl extends IMVPBaseModel {


    private static final String TAG = "SalemanTrackModelmpl";
    /**
     * Receives the parameter maps from requestAllRouteConsumers; each map that survives the
     * debounce becomes the body of one store request.
     */
    private PublishSubject<Map<String, Object>> storeSubject;//关键字
    /**
     * Receives requestTrackPoints parameters; here an item only triggers a request, since the
     * request body is taken from searchParams.
     */
    private PublishSubject<Map<String, Object>> trackSubject;
    private Disposable storeDisposable;
    private Disposable trackDisposable;
    /**
     * Set by the matching request method before it pushes into the subject, so the pipeline can
     * call it once a debounced item is subscribed; it is null until the first request and is
     * replaced by each later one, so results go to the most recent caller.
     */
    private OnPresenterCallBackListener storeCallback;
    private OnPresenterCallBackListener trackCallback;
    /**
     * Shared by both debounced request methods: the last call of either one overwrites it.
     */
    private Map<String, Object> searchParams;
    /**
     * Read when the first store response arrives, not when the request is queued, so it reflects
     * the latest requestAllRouteConsumers call.
     */
    private boolean showUnvisit = false;

    public SalemanTrackModelmpl() {

        // Both pipelines must exist before any request method runs, because those methods push
        // straight into the subjects.
        initSearchStore();
        initSearchTrack();
    }

    private void initSearchStore() {
        storeSubject = PublishSubject.<Map<String, Object>>create();
        // Rapid calls collapse here: a push followed by another within 400 ms is dropped, and
        // switchMap disposes the inner request of an older query when a newer one arrives, so a
        // late response to the old query is not delivered.
        storeDisposable = storeSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .switchMap(new Function<Map<String, Object>, ObservableSource<Map<String, List<RouteStorePoint>>>>() {
                    @Override
                    public ObservableSource<Map<String, List<RouteStorePoint>>> apply(@io.reactivex.annotations.NonNull Map<String, Object> query) throws Exception {
                        // Wraps the callback-style HTTP call in an Observable that emits the
                        // result map and then completes; the subscribeOn below starts it on the
                        // main thread, because debounce emits on a timer thread.
                        return Observable.create(new ObservableOnSubscribe<Map<String, List<RouteStorePoint>>>() {
                            @Override
                            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<Map<String, List<RouteStorePoint>>> observableEmitter) throws Exception {
                                // Signals the presenter with code 1003 before the HTTP call is
                                // sent; this runs on the main thread because of subscribeOn.
                                storeCallback.onResponseBefore(1003);
                                Log.d("GT", "开始请求，关键词为：" + query);
                                // The body sent is the query argument of the debounced item.
                                HttpUtils.postNew(Api.ACTION.GET_ALLROUTECONSUMERS, query, new AbstractResult(MainApplication.getContext()) {
                                    @Override
                                    public void onResponse(ResultRsp result) {
                                        // A failed call or missing payload yields an empty map
                                        // rather than an error, so the presenter still gets code
                                        // 1000 with nothing in it, and the unvisited request is
                                        // never made.
                                        if (!result.isResult() || result.getRetData() == null) {
                                            observableEmitter.onNext(new HashMap<String, List<RouteStorePoint>>());
                                            observableEmitter.onComplete();
                                            return;
                                        }
                                        // Filled by this response and, when showUnvisit is set, by
                                        // the second one; it is final so the nested callback can
                                        // add to it. A key appears only when its property is
                                        // present with a non-empty string value.
                                        final Map<String,List<RouteStorePoint>> maps = new HashMap<>();
                                        JSONObject data = (JSONObject)result.getRetData();
                                        String list_json;
                                        if(JsonUtils.hasProperty(data,"signInInfoShowList")){
                                            list_json = JsonUtils.getString(data,"signInInfoShowList","");
                                            if(StringUtils.isNotEmpty(list_json)) {
                                                List<RouteStorePoint> stores = Utils.jsonToObj(list_json, new TypeToken<List<RouteStorePoint>>() {
                                                }.getType());
                                                maps.put("signInInfoShowList",stores);
                                            }
                                        }
                                        // With showUnvisit set, the sign-in list is held until a
                                        // second request, sent with the same query, returns the
                                        // two unvisited lists; the map is emitted only after both
                                        // calls finish.
                                        if(showUnvisit) {
                                            HttpUtils.postNew(Api.ACTION.GET_UNVISITCONSUMERS, query, new AbstractResult(MainApplication.getContext()) {
                                                @Override
                                                public void onResponse(ResultRsp result) {
                                                    // If this second call fails, an empty map is
                                                    // emitted, so the sign-in list already parsed is
                                                    // dropped as well.
                                                    if (!result.isResult() || result.getRetData() == null) {
                                                        observableEmitter.onNext(new HashMap<String, List<RouteStorePoint>>());
                                                        observableEmitter.onComplete();
                                                        return;
                                                    }
                                                    List<RouteStorePoint> list;
                                                    JSONObject data = (JSONObject)result.getRetData();
                                                    if(JsonUtils.hasProperty(data,"noVisitedInSomeDaysConsumerList")) {
                                                        String list_json = JsonUtils.getString(data, "noVisitedInSomeDaysConsumerList", "");
                                                        if(StringUtils.isNotEmpty(list_json)) {
                                                            list = Utils.jsonToObj(list_json, new TypeToken<List<RouteStorePoint>>() {
                                                            }.getType());
                                                            maps.put("noVisitedInSomeDaysConsumerList", list);
                                                        }
                                                    }

                                                    // Every point in this list is marked with
                                                    // setNeverVisitData(true), so each point carries its
                                                    // never-visited status with it.
                                                    if(JsonUtils.hasProperty(data,"neverVisitedConsumerList")) {
                                                        String list_json = JsonUtils.getString(data, "neverVisitedConsumerList", "");
                                                        if(StringUtils.isNotEmpty(list_json)) {
                                                            list = Utils.jsonToObj(list_json, new TypeToken<List<RouteStorePoint>>() {
                                                            }.getType());
                                                            for (RouteStorePoint point : list) {
                                                                point.setNeverVisitData(true);
                                                            }
                                                            maps.put("neverVisitedConsumerList", list);
                                                        }
                                                    }
                                                    // If emitting throws, an empty map is sent in its
                                                    // place, and the source then completes either way.
                                                    try {
                                                        observableEmitter.onNext(maps);
                                                    }catch (Exception e){
                                                        Log.e(TAG,"error = "+e.getMessage());
                                                        observableEmitter.onNext(new HashMap<String, List<RouteStorePoint>>());
                                                    }
                                                    observableEmitter.onComplete();
                                                }
                                            },null,false,null);
                                        }else {
                                            // Reached when showUnvisit is false, so the emitted
                                            // map holds at most the sign-in list.
                                            try {
                                                observableEmitter.onNext(maps);
                                            }catch (Exception e){
                                                Log.e(TAG,"error = "+e.getMessage());
                                                observableEmitter.onNext(new HashMap<String, List<RouteStorePoint>>());
                                            }
                                            observableEmitter.onComplete();
                                        }
                                    }
                                },null,false,null);

                            }
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, List<RouteStorePoint>>>() {
                    @Override
                    public void accept(Map<String, List<RouteStorePoint>> maps) throws Exception {
                        // Runs on the main thread because of observeOn; storeCallback is read at
                        // this moment, so the result goes to whichever listener the latest
                        // requestAllRouteConsumers call set.
                        storeCallback.onStateSuccess(1000, maps);
                    }
                });
    }

    private void initSearchTrack() {
        trackSubject = PublishSubject.<Map<String, Object>>create();
        // Same debounce and switchMap shape as the store pipeline: a burst of requestTrackPoints
        // calls within 400 ms sends one request, and only the newest request's result is
        // delivered.
        trackDisposable = trackSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .switchMap(new Function<Map<String, Object>, ObservableSource<RouteTrackPoint>>() {
                    @Override
                    public ObservableSource<RouteTrackPoint> apply(@io.reactivex.annotations.NonNull Map<String, Object> query) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<RouteTrackPoint>() {
                            @Override
                            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<RouteTrackPoint> observableEmitter) throws Exception {
                                // As in the store pipeline, code 1003 is sent on the main thread
                                // just before the HTTP call.
                                trackCallback.onResponseBefore(1003);
                                Log.d("GT", "开始请求，关键词为：" + query);
                                // The query item is only logged; the body is whatever searchParams
                                // holds when this subscribe runs, so a requestAllRouteConsumers
                                // call made in between would have replaced it.
                                HttpUtils.postNew(Api.ACTION.GET_USERTRACKPOINTS, searchParams, new AbstractResult(MainApplication.getContext()) {
                                    @Override
                                    public void onResponse(ResultRsp result) {
                                        // Failure yields an empty RouteTrackPoint instead of an
                                        // error, so the presenter gets code 1000 either way.
                                        if (!result.isResult() || result.getRetData() == null) {
                                            observableEmitter.onNext(new RouteTrackPoint());
                                            observableEmitter.onComplete();
                                            return;
                                        }
                                        // The payload is turned back into a JSON string and parsed
                                        // by gson into one RouteTrackPoint; the try below guards
                                        // only the emission.
                                        RouteTrackPoint routeTrackPoint = gson.fromJson(result.getRetData().toString(), RouteTrackPoint.class);
                                        try {
                                            observableEmitter.onNext(routeTrackPoint);
                                        }catch (Exception e){
                                            Log.e(TAG,"error = "+e.getMessage());
                                            observableEmitter.onNext(new RouteTrackPoint());
                                        }
                                        observableEmitter.onComplete();
                                    }
                                },null,false,null);

                            }
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RouteTrackPoint>() {
                    @Override
                    public void accept(RouteTrackPoint point) throws Exception {

                        trackCallback.onStateSuccess(1000, point);
                    }
                });
    }

    /**
     * 请求线路上的全部客户
     */
    public void requestAllRouteConsumers(Map<String, Object> params, boolean showUnvist, OnPresenterCallBackListener callBackListener) {
        // A null listener makes the call a no-op, since every outcome is reported through it.
        if (callBackListener == null)
            return;
        // With no network, nothing is pushed to the subject; the failure goes straight to the
        // listener with code 0 and a message asking the user to check the connection.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        // These fields are set before the push so that the pipeline, which reads them after the
        // debounce, sees this call's values.
        showUnvisit = showUnvist;
        searchParams = params;
        storeCallback = callBackListener;
        // Nothing is sent yet; the request goes out only if no further call follows within 400 ms.
        storeSubject.onNext(params);
    }


    public void requestTrackPoints(Map<String, Object> params, OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null)
            return;
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        // This sets the searchParams read by the track pipeline after its debounce window.
        searchParams = params;
        trackCallback = callBackListener;
        // As with the store request, this push only schedules the call, and a second call within
        // 400 ms replaces it.
        trackSubject.onNext(params);
    }

    /**
     * Sends one request with no debounce. Once the network check passes, every path reports code
     * 1000, with an empty list when the call fails or the payload cannot be parsed, so the
     * presenter never sees a failure from this method.
     */
    public void requestStayPoints(Map<String, Object> params, final OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null)
            return;
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        HttpUtils.postNew(Api.ACTION.GET_STAYPOINTS, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp result) {
                // Starts empty so the failure path and the catch path can report it as it is.
                List<RouteStayPoint> list = new ArrayList<>();
                if (!result.isResult() || result.getRetData() == null) {
                    callBackListener.onStateSuccess(1000, list);
                    return;
                }
                try {
                    list = gson.fromJson(result.getRetData().toString(), new TypeToken<List<RouteStayPoint>>() {
                    }.getType());
                    callBackListener.onStateSuccess(1000, list);
                    return;
                } catch (Exception e) {
                    callBackListener.onStateSuccess(1000, list);
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        },null,false,null);
    }
    /**
     * Reports one RouteStorePoint with code 1000, or null when the call fails or parsing throws;
     * isNeverVisit is copied onto the parsed point so the caller's classification travels with it.
     */
    public void requestSalemanVisitInfo(Map<String, Object> params,final boolean isNeverVisit, final OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null)
            return;
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        HttpUtils.postNew(Api.ACTION.GET_SALEMANVISITINFO, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp result) {
                RouteStorePoint routeStorePoint = null;
                if (!result.isResult() || result.getRetData() == null) {
                    callBackListener.onStateSuccess(1000, routeStorePoint);
                    return;
                }
                try {
                    routeStorePoint = gson.fromJson(result.getRetData().toString(), RouteStorePoint.class);
                    if (routeStorePoint != null) {
                        routeStorePoint.setNeverVisitData(isNeverVisit);
                    }
                    callBackListener.onStateSuccess(1000, routeStorePoint);
                    return;
                } catch (Exception e) {
                    callBackListener.onStateSuccess(1000, routeStorePoint);
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }
        },null,false,null);
    }
    /**
     * Unlike the other requests, a server-side failure is reported through onStateFail with the
     * server's own info message.
     */
    public void requestAllSaleman(Map<String, Object> params, final OnPresenterCallBackListener callBackListener) {
        if (callBackListener == null)
            return;
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            callBackListener.onStateFail(0, "请检查网络连接");
            return;
        }
        HttpUtils.postNew(Api.ACTION.GET_ALLSALEMAN_VISITINFO, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp result) {
                List<Salesman> salemen;
                if (!result.isResult()) {
                    callBackListener.onStateFail(0,result.getInfo());
                    return;
                }
                salemen = new ArrayList<>();
                // A successful call with no payload counts as success with an empty list.
                if (result.getRetData() == null) {
                    callBackListener.onStateSuccess(1000, salemen);
                    return;
                }
                try {
                    String userStr = "";
                    JSONObject jsonObject = (JSONObject) result.getRetData();
                    // A payload without userList, or with an empty list, also gives an empty list;
                    // for example, a userList of two entries gives a salemen list of size two.
                    if(JsonUtils.hasProperty(jsonObject,"userList")) {
                        userStr = jsonObject.getString("userList");
                        List<Salesman> list = Utils.jsonToObj(userStr.toString(), new TypeToken<List<Salesman>>() {}.getType());
                        if(list != null && !list.isEmpty()){
                            salemen.addAll(list);
                        }
                    }
                    callBackListener.onStateSuccess(1000, salemen);
                    return;
                } catch (Exception e) {
                    // Any exception while reading userList, such as the payload not being a
                    // JSONObject, is reported with code 0 as a data parsing error.
                    Log.e(TAG, "error = " + e.getMessage());
                    callBackListener.onStateFail(0, "数据解析错误");
                }
            }
        },null,false,null);
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Disposing ends both subscriptions, so results of requests still in flight are dropped;
        // the subjects remain and still accept pushes, which then reach no callback.
        storeDisposable.dispose();
        trackDisposable.dispose();
    }
}
