/*
 * Contract for the push bill screen. Its view adds nothing to AbsBillView, and its presenter
 * extends the sale bill presenter with initData, which takes the bill to show.
 */
package com.calnoren.saas.mvp.bill.pushbill;

import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.bill.AbsBillView;
import com.calnoren.saas.mvp.bill.InterfaceSaleBillPresenter;
import com.calnoren.saas.pojo.server.SaleBill;

/**
 * 推送单契约
 */
public interface PushBillContract extends IMvpBaseContract {

    interface View extends AbsBillView {
    }

    interface PresenterInterface extends InterfaceSaleBillPresenter {
        void initData(SaleBill bill);
    }
}
