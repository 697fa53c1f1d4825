/*
 * Contract for picking one customer to push to: the presenter pages consumers from the server by
 * time range and name and holds the list and current selection. The view gets success or failure
 * callbacks for loading and for adding a big consumer.
 */
package com.calnoren.saas.mvp.push;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;

import java.util.List;

/**
 * 推送: 选择客户契约
 */
public interface SelectCustomerForPushContract extends IMvpBaseContract {

    interface View extends IMVPBaseView {
        void onGetConsumerFail(String message);

        void onGetConsumerSuc(List<ConsumerForPush> consumerList);

        void onAddBigConsumerSuc(ConsumerOtherInfo consumerOtherInfo);

        void onAddBigConsumerFail(String msg);
    }

    interface PresenterInterface {
        void getConsumerForService(String startTime, String endTime, String consumerName, int page);

        List<ConsumerForPush> getConumserList();

        ConsumerForPush getSelectConumser();

        void clearSelectItem();

        void onSetBigConumserBtnClick();
    }
}
