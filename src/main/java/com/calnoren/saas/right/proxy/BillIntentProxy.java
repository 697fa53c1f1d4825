/*
 * Opens a bill screen after checking how old the stored goods, consumer and warehouse sync
 * timestamps are. When all three are more than twelve hours old, a confirm dialog appears and the
 * screen opens only if the user confirms; otherwise it opens at once. Both paths pass the intent
 * through putIntentData. That method adds extras only for the move-bill screen, using the bill
 * type set earlier through setBillType.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.ui.MoveBillActivity;

import java.util.Date;

public class BillIntentProxy extends IntentProxy {

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
     */
    private static final Long TIME = 12 * 60 * 60 * 1000L;
    /**
     * Starts at 0 and is sent only to the move-bill screen, so setBillType must be called before
     * goStart for that screen to receive a real type.
     */
    private int billType;
    @Override
    public void goStart(final Context context, final Class c, final Activity activity) {
        // A missing preference falls back to a fixed old timestamp, so data that has never been
        // synced counts as stale.
        String lastSyncTimeGoods = SharedPreferenceUtil.getString(context, "last_sync_time_goods",
                        "2016-01-01 00:00:00");
        String lastSyncTimeConsumer = SharedPreferenceUtil.getString(context,"last_sync_time_consumer",
        "2016-01-01 00:00:00");
        String lastSyncTimeWareHouse = SharedPreferenceUtil.getString(context,"last_sync_time_warehouse",
        "2016-01-01 00:00:00");
        Date gDate = Utils.parseDateFormat(lastSyncTimeGoods,"yyyy-MM-dd HH:mm:ss");
        Date cDate = Utils.parseDateFormat(lastSyncTimeConsumer,"yyyy-MM-dd HH:mm:ss");
        Date wDate = Utils.parseDateFormat(lastSyncTimeWareHouse,"yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        // All three timestamps must parse and all three must be stale. If any one fails to parse
        // or was synced within twelve hours, the screen opens directly. Example: goods and
        // consumers synced 13 hours ago but warehouse 2 hours ago gives no dialog.
        if ((gDate!=null&&cDate!=null&&wDate!=null)&&now.getTime()-gDate.getTime()>TIME&&now.getTime()-cDate.getTime()>TIME&&now.getTime()-wDate.getTime()>TIME){
            // The dialog is rebuilt on each stale call and replaces the previous one held in the
            // fields.
            intidialog(context,activity,c);
            dialog.show();
            // Colours are set after show because getButton returns the buttons only once the
            // dialog has been shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.titleback));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.titleback));
        }else {
            Intent intent = new Intent(context, c);
            putIntentData(intent, c);
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
    }

    private void intidialog(final Context context, final Activity sourceActivity, final Class targetActivity){
        builder = new AlertDialog.Builder(sourceActivity);

        builder.setMessage(R.string.msg_sycn_long_time);
        // Cancel does nothing beyond the default dismissal, so the user stays on the current
        // screen.
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(sourceActivity, targetActivity);
                putIntentData(intent, targetActivity);
                context.startActivity(intent);
                sourceActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });

        dialog = builder.create();
    }

    private void putIntentData(Intent intent, Class targetActivity) {

        // Matched by class name. CLEAR_TOP makes an existing move-bill instance in the task come
        // forward and closes the activities above it.
        if (MoveBillActivity.class.getName().equals(targetActivity.getName())){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("billType", billType);
        }
    }

    public void setBillType(int billType){
        this.billType = billType;
    }
}
