/*
 * Contract for editing the big-consumer list: the presenter fetches consumer details by id list,
 * handles deletes and returns from the consumer picker, and exposes the big and added id lists
 * plus a refresh flag. The view gets load and delete callbacks and adapter refreshes.
 */
package com.calnoren.saas.mvp.push;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送: 设置大客户契约
 */
public interface SetBigConsumerContract extends IMvpBaseContract {

    interface View extends IMVPBaseView {
        void onGetConsumerFail(String msg);

        void onGetConsumerSuc(List<ConsumerOtherInfo> consumerOtherInfos);

        void refreshAdapter();

        void onDeleteConsumerSuc();

        void onDeleteConsumerFail(String msg);
    }

    interface PresenterInterface {
        void getConsumerForService(List<String> consumerIdList);

        void onKeepBigConsumerClick();

        ArrayList<ConsumerOtherInfo> getConumserList();

        ArrayList<String> getBigConsumerIdList();

        /**
         * Tells the caller whether the big-consumer list must reload.
         */
        boolean needRefreshBigConsumerList();

        ArrayList<String> getAddConsumerIdList();

        void onDestory();

        void onItemDeleteClick(ConsumerOtherInfo consumerShowInfo);

        void onBackFromSelectConsumer(boolean suc, ConsumerOtherInfo consumerShowInfo);
    }
}
