/*
 * Opens the today-summary screen after checking the local database for offline sales bills. With
 * none, the screen opens at once. With some and a network connection, it starts an upload and
 * shows an information dialog whose only visible button just closes it. Without a connection, it
 * opens the screen anyway. The context and source activity are kept in fields so the dialog
 * helpers can reach them, and only one dialog is held at a time.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.service.impl.SyncDataToServerServiceImpl;
import com.calnoren.saas.ui.TodaySummaryActivity;

/**
 * 今日小结
 *
 */
public class TodaySummaryIntentProxy extends IntentProxy {
    /**
     * Overwritten on every goStart call and read by the dialog helpers, so they always refer to
     * the latest caller.
     */
    Activity msourceActivity;
    private Context mcontext;
    private AlertDialog mDialog = null;

    @Override
    public void goStart(final Context context, final Class c, final Activity sourceActivity) {

        this.mcontext = context;
        this.msourceActivity = sourceActivity;

        if (hasOfflineData()) {
            syncData();
        } else {
           // The class passed to goStart is not used; goActivity always targets
           // TodaySummaryActivity.
           goActivity(context,sourceActivity);

        }
    }

    /**
     * As built, cancel only dismisses and confirm opens the summary screen; showTip later changes
     * how confirm behaves.
     */
    private AlertDialog createDialog(final Context context,final Activity sourceActivity, String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(sourceActivity);
        builder.setMessage(tip);

        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              goActivity(context,sourceActivity);

            }
        });

        return builder.create();
    }

    private void showTip(String tip) {
        // Closes any dialog still showing before the field is replaced, so two dialogs never
        // stack.
        dismissDialog(mDialog);
        mDialog = createDialog(mcontext,msourceActivity, tip);
        mDialog.show();
        // After show, cancel is hidden and the confirm listener is replaced so it only dismisses.
        // Setting a listener on the button directly bypasses the builder's automatic dismissal,
        // which is why dismissDialog is called explicitly.
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDialog(mDialog);
            }
        });
    }

    private void showDialog(String tip) {
        dismissDialog(mDialog);
        mDialog = createDialog(mcontext,msourceActivity, tip);
        if (null!=msourceActivity&&!msourceActivity.isFinishing()){
            mDialog.show();
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mcontext, R.color.titleback));
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mcontext, R.color.titleback));
        }

    }

    private void dismissDialog(Dialog dialog) {
        // Does nothing for a null or already hidden dialog.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void  goActivity(Context context, Activity sourceActivity){
        Intent intent = new Intent(sourceActivity, TodaySummaryActivity.class);
        context.startActivity(intent);
        sourceActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
    private void syncData() {
        // Without a network the upload is skipped and the screen opens straight away, and any
        // dialog left from an earlier call is closed.
        if (!Utils.checkNetWork(mcontext)) {
            goActivity(mcontext,msourceActivity);
            dismissDialog(mDialog);
            return;
        }
        // The tip is shown as soon as start() returns.
        new SyncDataToServerServiceImpl(mcontext).start();
        showTip(mcontext.getString(R.string.msg_post_offlinedate));
    }

    // 判断是否有离线数据
    private boolean hasOfflineData() {
        // Any count above zero counts as having offline data.
        int count = DaoSessionUtil.getDaoSession().getSaleBillDao().getOfflineSaleBillCount();
        return count > 0;
    }
}
