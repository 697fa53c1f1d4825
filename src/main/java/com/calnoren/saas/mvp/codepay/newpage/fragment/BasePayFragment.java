/*
 * Holds the bill, customer and payee that the code-pay pages share, filled from the hosting
 * activity's intent when the fragment is created. With intent extra type 1, a serialized SaleBill
 * supplies the customer. When the bill also has a work operator id, it supplies the payee. If no
 * payee came from the bill, the payee is the logged-in user from AppCache. Subclasses reach the
 * activity's FragmentCacheManager through getRootManager to push pages, and updateCustomer lets a
 * parent page replace the customer.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;
import com.calnoren.common.base.BaseAppFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.mvp.codepay.newpage.CodePayNewActivity;
import com.calnoren.saas.mvp.codepay.newpage.FragmentCacheManager;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.SaleBill;

public abstract class BasePayFragment extends BaseAppFragment {
    protected SaleBill mBill;
    protected String mBillId;

    protected Salesman mEmployee;//收款员
    protected Consumer mConsumer; //选择的客户有可能跟订单上的客户不同
    protected int mType = 0; //0 : 正常收款  1：订单去收款

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            mType = intent.getIntExtra("type", 0);
            if (mType == 1) {
                mBillId = intent.getStringExtra("billId");
                // Customer and payee are copied from the bill only when this extra is present.
                // billId is read on its own, so it may be set while the bill is null.
                mBill = (SaleBill) intent.getSerializableExtra("bill");
                if (mBill != null) {
                    mConsumer = new Consumer();
                    mConsumer.setId(mBill.getConsumerId());
                    mConsumer.setName(mBill.getConsumerName());
                    Long workOperId = mBill.getWorkOperId();
                    if (workOperId != null) {
                        mEmployee = new Salesman();
                        mEmployee.setId(String.valueOf(workOperId));
                        mEmployee.setName(mBill.getWorkOperName());
                    }
                }
            }
        }
        // This runs whether or not the activity existed, so the payee is not left null after
        // onCreate. It relies on a user already being loaded in AppCache.
        if (mEmployee == null) {
            mEmployee = new Salesman();
            User user = AppCache.getInstance().getUser();
            mEmployee.setId(String.valueOf(user.getId()));
            mEmployee.setName(user.getRealname());
        }
    }

    /**
     * Returns null once the activity is gone or finishing, so callers must check the result before
     * using the manager.
     */
    protected FragmentCacheManager getRootManager() {
        CodePayNewActivity activity = (CodePayNewActivity) getActivity();
        if (activity == null || activity.isFinishing()) return null;
        return activity.getFullManager();
    }

    protected void showNewFragmentPage(Fragment fragment) {
        try {
            FragmentCacheManager manager = getRootManager();
            if (manager != null) {
                manager.showFragmentToStack(fragment,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * consumer must be non-null, because its name is read for the log line.
     */
    public void updateCustomer(Consumer consumer) {
        mConsumer = consumer;
        LogUtils.e("BasePayFragment " + consumer.getName() + "," + getClass().getSimpleName());
    }


}
