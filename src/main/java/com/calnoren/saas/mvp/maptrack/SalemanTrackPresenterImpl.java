/*
 * Passes each map load to SalemanTrackModelmpl and sends the callback results to the attached
 * view. Every callback first checks isViewAttached, so results that arrive with no view attached
 * are dropped. Only the salesman list shows and hides a loading indicator; the other loads use the
 * inner Callback for a shared failure tip. Results come back as untyped args, and args[0] is cast
 * to the type the view expects.
 */
package com.calnoren.saas.mvp.maptrack;

import com.calnoren.saas.mvp.IMVPBasePresenter;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.pojo.RouteStayPoint;
import com.calnoren.saas.pojo.RouteStorePoint;
import com.calnoren.saas.pojo.RouteTrackPoint;
import com.calnoren.saas.pojo.Salesman;

import java.util.List;
import java.util.Map;

/**
 * 轨迹追踪：业务员列表、客户点、轨迹、停留点、拜访信息
 */
public class SalemanTrackPresenterImpl extends IMVPBasePresenter<SalemanTrackContract.SalemanTrackView>
        implements SalemanTrackContract.SalemanTrackPresenter {

    /**
     * One model per presenter; detachView releases it through onDestory.
     */
    private final SalemanTrackModelmpl mModel = new SalemanTrackModelmpl();

    /**
     * 第1页替换列表，之后的页追加
     */
    @Override
    public void loadSalemanList(Map<String, Object> params) {
        // isRefresh is false only when the page entry equals Integer 1; any other page, a missing
        // key or a Long 1 makes it true.
        final boolean isRefresh = !Integer.valueOf(1).equals(params.get("page"));
        // Loading is shown before the request, and both success and failure hide it, but only
        // while the view is still attached.
        getView().showLoading();
        mModel.requestAllSaleman(params, new OnPresenterCallBackListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onStateSuccess(int state, Object... args) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading();
                // args[0] is cast unchecked to List<Salesman>, so a wrong element type would only
                // fail where the view reads the items.
                getView().updateSalemanDatas(isRefresh, (List<Salesman>) args[0]);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading();
                // The failure text is expected in args[0] as a String.
                getView().showTips((String) args[0]);
            }
        });
    }

    @Override
    public void loadStorePoints(Map<String, Object> params, boolean showNoRecentVisit) {
        // No loading indicator here; a failure goes to the shared Callback tip.
        mModel.requestAllRouteConsumers(params, showNoRecentVisit, new Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onStateSuccess(int state, Object... args) {
                if (isViewAttached()) {
                    getView().drawAllVisitPointByMapDatas((Map<String, List<RouteStorePoint>>) args[0]);
                }
            }
        });
    }

    @Override
    public void loadTrackPoints(Map<String, Object> params) {
        mModel.requestTrackPoints(params, new Callback() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                if (isViewAttached()) {
                    getView().drawTrackLineByMapDatas((RouteTrackPoint) args[0]);
                }
            }
        });
    }

    @Override
    public void loadStayPoints(Map<String, Object> params) {
        mModel.requestStayPoints(params, new Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onStateSuccess(int state, Object... args) {
                if (isViewAttached()) {
                    getView().drawStayPointsByMapDatas((List<RouteStayPoint>) args[0]);
                }
            }
        });
    }

    @Override
    public void loadSalemanVisitInfo(Map<String, Object> params, boolean isNeverVisit) {
        // isNeverVisit is handed to the model unchanged.
        mModel.requestSalemanVisitInfo(params, isNeverVisit, new Callback() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                if (isViewAttached()) {
                    getView().showSalemanVisitInfo((RouteStorePoint) args[0]);
                }
            }
        });
    }

    @Override
    public void detachView() {
        super.detachView();
        // The model's onDestory runs after the base detach, once the view reference is released.
        mModel.onDestory();
    }

    /**
     * 失败时提示
     */
    private abstract class Callback extends OnPresenterCallBackListener {
        /**
         * Shared failure path for the map loads: shows args[0] as a tip while the view is
         * attached, with no loading handling because these loads never show an indicator.
         */
        @Override
        public void onStateFail(int state, Object... args) {
            if (isViewAttached()) {
                getView().showTips((String) args[0]);
            }
        }
    }
}
