/*
 * Abstract base for the customer-selection fragments shown with a map. Subclasses redraw customers
 * grouped by route, big customer or area, show extra customer info, centre the map on Baidu map
 * points, and add or remove single customers from a selection list. The presenter is injected
 * through setPresenter and stays null until then.
 */
package com.calnoren.saas.mvp.push;

import com.baidu.mapapi.model.LatLng;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectCustomerFragment extends BaseFragment{

    /**
     * Shared with subclasses and set only by setPresenter.
     */
    protected SelectCustomerWithMapContract.PresenterInterface mPresenter;

    /**
     * 设置presenter
     *
     * @param presenter
     */
    public void setPresenter(SelectCustomerWithMapContract.PresenterInterface presenter) {
        mPresenter = presenter;
    }

    public abstract void refreshRouteConsumer(ChooseRouteForPush chooseRouteForPush);
    public abstract void refreshRouteConsumer(List<ChooseRouteForPush> chooseRouteForPushList);
    public abstract void refreshBigConsumer(List<ConsumerForPush> consumerForPushList);
    public abstract void refreshAreaConsumer(List<AreaTreeNode> areaTreeNodeList);
    public abstract void refreshAreaList(AreaTreeNode areaTreeNode);
    public abstract void refreshCustomerOtherInfo(List<ConsumerOtherInfo> customerOtherInfoList);
    public abstract void setPointCenter(List<LatLng> latLngList);

    /**
     * Both receive the changed customer together with the current selection list.
     */
    public abstract void addSignalConsumer(ConsumerForPush consumerForPush, ArrayList<ConsumerForPush> selectConsumerList);
    public abstract void removeSignalConsumer(ConsumerForPush consumerForPush, ArrayList<ConsumerForPush> selectConsumerList);
    public abstract void clearAllSelectConsumer();
}
