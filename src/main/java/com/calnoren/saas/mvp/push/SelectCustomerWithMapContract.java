/*
 * Contract for selecting push customers on a Baidu map: the presenter loads consumers, areas,
 * routes and expected sale totals, keeps the selected and big-consumer lists, and tracks which tab
 * is active. The view gets paired success and failure callbacks, points to centre the map on, and
 * the store count and amount. Selection comes from area, route or big-consumer clicks into the
 * selected list, which goes on to the push summary as user ids.
 */
package com.calnoren.saas.mvp.push;

import com.baidu.mapapi.model.LatLng;
import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.ChooseGroup;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.push.model.PushItemSettingData;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送: 地图选择客户契约
 */
public interface SelectCustomerWithMapContract extends IMvpBaseContract {

    interface View extends IMVPBaseView {
        /**
         * Shows the number of stores selected and their summed amount.
         */
        void setStoreAndAmount(int storeNum, double amount);

        void showPushSettingDialog(List<ChooseGroup> customerGroups, PushItemSettingData settingData);

        void onGetAreaSuc(List<AreaTreeNode> areaTreeList);

        void onGetAreaFail(String msg);

        void onGetRouteSuc(List<ChooseRouteForPush> routeList);

        void onGetRouteFail(String msg);

        void onNoConsumerSelected();

        /**
         * Receives an ArrayList of user id strings for the summary screen.
         */
        void goToPushSummery(ArrayList<String> userIds);

        void onBigConsumerClick(ConsumerForPush bigConsumer, ArrayList<ConsumerForPush> selectConumserList);

        void onGetExpectSaleTotalAmountSuc(Double total);

        void onGetExpectSaleTotalAmountFail(String msg);

        void onAreaItemClick(AreaTreeNode bean, List<ConsumerForPush> allAddress);

        void onChooseRouteItemClick(ChooseRouteForPush route, List<ConsumerForPush> allAddress);

        void onGetConsumerListOtherInfoSuc(ArrayList<ConsumerOtherInfo> otherInfos);

        void onGetConsumerListOtherInfoFail(String msg);

        /**
         * Takes Baidu LatLng points; the view picks the centre from them.
         */
        void setMapCenterPoint(List<LatLng> addressLatLng);

        void showAllSelectConusmer();

        void onGetConsumerFail(String message);

        void onGetConsumerSuc(List<ConsumerForPush> list);
    }

    interface PresenterInterface {
        void getConsumerFormService();

        List<ConsumerForPush> getConumserList();

        ArrayList<ConsumerForPush> getSelectConumserList();

        void onPushSettingClick();

        void onPushSettingOkBtnClick(PushItemSettingData settingData, boolean isFilterChanged);

        List<ConsumerForPush> getBigConsumerList();

        void onChooseAreaClick();

        void onChooseRouteClick();

        ArrayList<String> getBigConsumerIdList();

        /**
         * Maps a consumer list to LatLng points for the map.
         */
        List<LatLng> getViewLine(List<ConsumerForPush> list);

        void onTobeBillClick();

        boolean isSelectBigConsumerTab();

        boolean isSelectAreaTab();

        boolean isSelectRouteTab();

        /**
         * The range comes back as a String, not a number.
         */
        String getRange();

        ArrayList<ConsumerForPush> getRangeConsumerList(ConsumerForPush point);

        void onBigConsumerClick(ConsumerForPush consumer);

        void onSetSelectConsumerUpdate(List<ConsumerForPush> list);

        void onAreaItemClick(AreaTreeNode model);

        void onChooseRouteItemClick(ChooseRouteForPush model);

        void onGetConsumerListOtherInfo(int pageNumber);

        /**
         * isSetOk tells whether the big-consumer screen saved; addConsumerIdList holds the ids
         * added there.
         */
        void onBackFromSetBigConsumer(boolean isSetOk, List<String> addConsumerIdList);

        void onSetBigConsumerClick();

        List<AreaTreeNode> getSelectAreaNode(List<AreaTreeNode> list);

        List<ChooseRouteForPush> getSelectRouteList();

        List<AreaTreeNode> getAllAreaNode();

        void updateBottomView();

        void clearConsumerData();

        List<LatLng> getSelectPoints();

        /**
         * Lifecycle hook, spelled onDestory, for the presenter to release its state when the view
         * goes away.
         */
        void onDestory();
    }
}
