/*
 * Handles a visit quick-action button click for CustomerVisitActivity. It needs an activity, a
 * button model and a presenter, and otherwise does nothing. If not signed in, it shows a toast. If
 * signed in and goods, consumer and warehouse data were all last synced over 12 hours ago, it
 * shows a notice dialog. Otherwise it runs the activity's button action. Every click that gets
 * past the presenter check is then logged through the button model.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.mvp.visit.CustomerVisitContract;

import java.util.Date;

public class BtnOnClickListener implements View.OnClickListener {
    private VisitBtnModel mVisitBtnModel;
    private CustomerVisitActivity mActivity;

    public BtnOnClickListener(CustomerVisitActivity activity, VisitBtnModel pageBtnModel) {
        this.mVisitBtnModel = pageBtnModel;
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (mActivity == null || mVisitBtnModel == null) {
            return;
        }

        CustomerVisitContract.PresenterInterface presenterInterface = mActivity.getPresenter();
        if (presenterInterface == null) {
            return;
        }

        // Signing in is checked before the sync age, so an unsigned user never sees the sync
        // dialog.
        if (!presenterInterface.isSignIn()) {
            mActivity.showToast(mActivity.getResources().getString(R.string.please_sign));
        } else {
            //货品/客户/仓库都超过12小时未同步时，弹出同步提示
            if (checkDateToLong()) {
                //弹出同步提示的对话框
                mActivity.showNoticeDialog(mVisitBtnModel);

            } else {
                mActivity.onVisitBtnClick(mVisitBtnModel);
            }
        }
        // This sits outside the branches, so the click event is logged for toasts and dialogs as
        // well as for button actions.
        mVisitBtnModel.onClick(mActivity);
    }


    /**
     * 判断货品/客户/仓库信息距上次同步是否都超过了12小时
     *
     * @return true 三者都超过了12小时，false 至少有一个没有超过12小时
     */
    private boolean checkDateToLong() {

        // 12 hours in milliseconds is 43,200,000, which fits in an int before it is widened to
        // long.
        long currentDateDifference = 1000 * 60 * 60 * 12;

        // When no sync time has been stored, the fixed old default parses to a date far in the
        // past, so that category counts as stale.
        String lastTimeUpdateInfoGoods = SharedPreferenceUtil.getString(mActivity, "last_sync_time_goods", "2016-01-01 00:00:00");
        String lastTimeUpdateInfoCustomer = SharedPreferenceUtil.getString(mActivity, "last_sync_time_consumer", "2016-01-01 00:00:00");
        String lastTimeUpdateInfoWarehouse = SharedPreferenceUtil.getString(mActivity, "last_sync_time_warehouse", "2016-01-01 00:00:00");

        //将字符串转换成Date
        Date goodDate = Utils.parseDateFormat(lastTimeUpdateInfoGoods, "yyyy-MM-dd HH:mm:ss");
        Date customerDate = Utils.parseDateFormat(lastTimeUpdateInfoCustomer, "yyyy-MM-dd HH:mm:ss");
        Date warehouseDate = Utils.parseDateFormat(lastTimeUpdateInfoWarehouse, "yyyy-MM-dd HH:mm:ss");

        Date nowDate = new Date();
        // All three must be older than 12 hours. If goods were synced 1 hour ago, this is false
        // and the button action runs, even when the other two are stale.
        return (nowDate.getTime() - goodDate.getTime()) > currentDateDifference
                && (nowDate.getTime() - customerDate.getTime()) > currentDateDifference
                && (nowDate.getTime() - warehouseDate.getTime()) > currentDateDifference;
    }
}
