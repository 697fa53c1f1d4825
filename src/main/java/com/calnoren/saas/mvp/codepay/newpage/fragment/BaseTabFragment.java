/*
 * Adds visibility tracking and a polling loop to the pay tabs. While a tab is visible and a code
 * has been created (hasCreateURL), a Timer calls checkPayResult on the UI thread every ten
 * seconds. Hiding or destroying the tab stops the loop. Subclasses override checkPayResult and set
 * hasCreateURL before startLoop is reached. The class also offers payee and customer pickers that
 * update the shared fields and notify an Observer, and showPaySuccess hands the result to the
 * cached success page.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.annotation.SuppressLint;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.mvp.choosecustomer.SelectCustomerFragment;
import com.calnoren.saas.mvp.codepay.newpage.FragmentCacheManager;
import com.calnoren.saas.pojo.PayResult;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.ui.SalesmanSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTabFragment extends BasePayFragment {

    /**
     * Set by the visible callbacks and cleared by the invisible one. It gates both the loading
     * indicator and the start of polling.
     */
    private boolean mPageIsShow = false;
    protected boolean hasCreateURL = false;
    private Timer timer;
    private CheckTask myTask;

    @Override
    public void showLoading() {
        // Keeps a tab that is not on screen from showing a loading overlay.
        if (mPageIsShow) {
            super.showLoading();
        }
    }


    @Override
    public void onUserFirstVisible() {
        super.onUserFirstVisible();
        mPageIsShow = true;
        startLoop();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        mPageIsShow = true;
        startLoop();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        mPageIsShow = false;
        //停止轮询
        cleanLoop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanLoop();
    }

    //选择收款人
    @SuppressLint("HandlerLeak")
    protected void selectEmployee(Observer<Salesman> observer) {
        SalesmanSelectDialog salesmanSelectDialog = SalesmanSelectDialog.getInstance();
        salesmanSelectDialog.show(getActivity(), new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // The dialog reports the chosen salesmen as a List in msg.obj under what 6000. An
                // empty or null list is ignored, and only the first entry is used.
                if (msg.what == 6000) {
                    List salesmen = (List) msg.obj;
                    if (salesmen == null || salesmen.isEmpty()) {
                        return;
                    }
                    // The check compares names, not ids. Picking someone with the current payee's
                    // name shows a toast and leaves both mEmployee and the observer untouched.
                    if (mEmployee != null && mEmployee.getName().equals(((Salesman) salesmen.get(0)).getName())) {
                        ToastUtils.showShort("收款人相同");
                        return;
                    }
                    mEmployee = (Salesman) salesmen.get(0);
                    if (observer != null) {
                        observer.onChanged(mEmployee);
                    }
                }

            }
        });
        salesmanSelectDialog.setNoSubmitButton();
    }


    //选择客户
    protected void selectCustomer(Observer<Consumer> observer) {
        SelectCustomerFragment fragment = SelectCustomerFragment.buildSingleOld();
        fragment.mConfirmListener = new SelectCustomerFragment.OnConfirmListener() {
            @Override
            public void onSingleClick(Consumer consumer) {
                // A pick with the same name returns before onBack, so the picker page stays open.
                if (mConsumer != null && mConsumer.getName().equals(consumer.getName())) {
                    ToastUtils.showShort("客户相同");
                    return;
                }
                mConsumer = consumer;
                if (observer != null) {
                    observer.onChanged(consumer);
                }
                onBack();
            }

            @Override
            public void onConfirmClick(ArrayList<Consumer> selectedCunsomerList) {

            }

            @Override
            public void onBack() {
                // Pops the picker page that showNewFragmentPage pushed onto the stack.
                getRootManager().popTopBackStack();
            }
        };
        showNewFragmentPage(fragment);
    }

    //显示收款成功页面
    protected void showPaySuccess(PayResult payResult) {
        FragmentCacheManager manager = getRootManager();
        if (manager != null) {
            // The success page is fetched from the manager's cache, and its fields are set before
            // it becomes current, so its onUserVisible can render them.
            PaySuccessFragment fragment = (PaySuccessFragment) manager.getCacheFragment("f_jh_pay_success");
            fragment.payResult = payResult;
            fragment.mEmployee = mEmployee;
            fragment.mConsumer = mConsumer;
            manager.setCurrentFragment("f_jh_pay_success");
        }
    }

    //定时查询 二维码收款结果
    protected void startLoop() {
        //如果创建回调过一次并且页面正在显示
        if (hasCreateURL && mPageIsShow) {
            // Each call builds a new Timer and task; cleanLoop cancels both and nulls them. The
            // first check runs 10 000 ms after scheduling, then every 10 000 ms.
            hideLoading();
            Log.i("CodePay", "开始轮询检测支付结果");
            timer = new Timer();
            myTask = new CheckTask();
            timer.schedule(myTask, 10 * 1000, 10 * 1000);
        }
    }

    protected void cleanLoop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (myTask != null) {
            myTask.cancel();
            myTask = null;
        }
    }

    /**
     * Empty hook where subclasses query the payment status. CheckTask always calls it on the UI
     * thread.
     */
    protected void checkPayResult() {

    }

    private class CheckTask extends TimerTask {
        public void run() {
            // Runs on the Timer's own thread. A tick is skipped when the activity is gone or
            // finishing; otherwise checkPayResult is posted to the UI thread.
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;
            activity.runOnUiThread(() -> checkPayResult());
        }
    }

}
