/*
 * MVP contract for the salesman tracking map. The presenter loads salesmen, store visit points,
 * the track line, stay points and one store's visit info from request parameter maps. The view
 * receives each result as a list, map or single point and draws it.
 */
package com.calnoren.saas.mvp.maptrack;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.RouteStayPoint;
import com.calnoren.saas.pojo.RouteStorePoint;
import com.calnoren.saas.pojo.RouteTrackPoint;
import com.calnoren.saas.pojo.Salesman;

import java.util.List;
import java.util.Map;

/**
 * 轨迹追踪
 */
public class SalemanTrackContract implements IMvpBaseContract {

    public interface SalemanTrackView extends IMVPBaseView {

        void updateSalemanDatas(boolean isRefresh, List<Salesman> salesmanList);

        void drawStayPointsByMapDatas(List<RouteStayPoint> routeStayPoints);

        void drawTrackLineByMapDatas(RouteTrackPoint list);

        void showSalemanVisitInfo(RouteStorePoint visitPoint);

        /**
         * Visit points arrive grouped under string keys, one list per key.
         */
        void drawAllVisitPointByMapDatas(Map<String, List<RouteStorePoint>> map);
    }

    public interface SalemanTrackPresenter {

        void loadSalemanList(Map<String, Object> params);

        void loadStorePoints(Map<String, Object> params, boolean showNoRecentVisit);

        void loadTrackPoints(Map<String, Object> params);

        void loadStayPoints(Map<String, Object> params);

        void loadSalemanVisitInfo(Map<String, Object> params, boolean isNeverVisit);
    }
}
