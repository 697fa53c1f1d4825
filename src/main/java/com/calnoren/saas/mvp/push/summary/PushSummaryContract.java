/*
 * Push bill summary contract: the presenter searches bills by page, date range, money sort and
 * bill type, marks bills read or dials the consumer, and the view gets the three tab counts with
 * the list, or a failure tip.
 */
package com.calnoren.saas.mvp.push.summary;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.server.PushBillSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送单汇总契约
 */
public interface PushSummaryContract extends IMvpBaseContract {

    interface View extends IMVPBaseView {
        /**
         * @param noPushSize   未推送数
         * @param pushedSize   已推送数
         * @param submitedSize 已下单数
         */
        void getPushBillListSuc(int noPushSize, int pushedSize, int submitedSize, List<PushBillSummary> billSummaries);

        void getPushBillListFail(String tips);

        void notifyDataChange();
    }

    interface PresenterInterface {
        void setmConsumerList(ArrayList<String> consumerIdList);

        void setBillTypeTab(int billType);

        /**
         * moneySort is typed Object, so its form is up to the implementation.
         */
        void onSearch(int page, String startDate, String endDate, Object moneySort, int billType);

        void readPushBill(PushBillSummary pushBillSummary);

        void dialConsumer(PushBillSummary pushBillSummary);

        boolean supportPage();
    }
}
