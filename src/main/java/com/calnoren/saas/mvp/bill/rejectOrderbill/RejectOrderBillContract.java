/*
 * Declares the reject-order bill contract: an abstract presenter built on the shared
 * modify-sale-bill presenter that adds initData for a loaded bill, and a view that adds exit and
 * re-declares updateDeliverMan.
 */
package com.calnoren.saas.mvp.bill.rejectOrderbill;

import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.bill.AbsBillView;
import com.calnoren.saas.mvp.bill.AbsModifySaleBillPresenter;
import com.calnoren.saas.pojo.server.SaleBill;

public interface RejectOrderBillContract extends IMvpBaseContract {
    abstract class PresenterInterface extends AbsModifySaleBillPresenter {
        public PresenterInterface(AbsBillView view) {
            super(view);
        }

        /**
         * Subclasses get the bill to work on through this call, since the constructor only passes
         * the view up to the base presenter.
         */
        public abstract void initData(SaleBill saleBill);
    }

    interface View extends AbsBillView {
        void exit();

        @Override
        void updateDeliverMan(SaleBill saleBill);
    }
}
