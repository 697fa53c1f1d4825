/*
 * Order tracking contract: the presenter takes request parameter maps to load track data and store
 * images, and the view receives an OrderTrack to redraw with.
 */
package com.calnoren.saas.mvp.ordertrack;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.OrderTrack;

import java.util.Map;

/**
 * 订单跟踪
 */
public class OrderTrackContract implements IMvpBaseContract {

    public interface OrderTrackView extends IMVPBaseView {

        void updateViewDatas(OrderTrack orderTrack);
    }

    public interface OrderTrackPresenter {

        void loadOrderTrackDatas(Map<String, String> requestParams);

        void loadStoreImages(Map<String, String> requestParams);
    }
}
