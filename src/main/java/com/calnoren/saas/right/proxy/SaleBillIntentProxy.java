/*
 * Opens a sales bill screen of the type given to setType, which must be called before goStart
 * because the type's value goes into the intent. For order, normal, rejected-order and rejected
 * types, it also enforces the company's visit-before-bill rule and refuses with a toast when no
 * signed customer is cached. Stale local sync data, judged from three stored timestamps, adds a
 * confirm dialog before the screen opens.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;

import java.util.Date;

/**
 * 销售单
 *
 */
public class SaleBillIntentProxy extends IntentProxy {

    private Constants.BillType type;
    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
     */
    private static final long TIME = 12 * 60 * 60 * 1000L;


    /**
     * Only setType sets this, and only to true, so once set it stays true even if setType is later
     * called with another type.
     */
    private boolean mNeedCheckCreateBillAfterVisit = false;

    public void setType(Constants.BillType type) {
        this.type = type;

        // Other bill types leave the flag as it was, so on a fresh instance they skip the visit
        // check.
        if (type == Constants.BillType.ORDER || type == Constants.BillType.NORMAL || type == Constants.BillType.REJECTED_ORDER
                || type == Constants.BillType.REJECTED) {
            mNeedCheckCreateBillAfterVisit = true;
        }
    }

    @Override
    public void goStart(final Context context, final Class c, final Activity activity) {
        // A missing preference falls back to a fixed old timestamp, so data that has never been
        // synced counts as stale.
        String lastSyncTimeGoods = SharedPreferenceUtil.getString(context, "last_sync_time_goods","2016-01-01 00:00:00");
        String lastSyncTimeConsumer = SharedPreferenceUtil.getString(context, "last_sync_time_consumer","2016-01-01 00:00:00");
        String lastSyncTimeWareHouse = SharedPreferenceUtil.getString(context, "last_sync_time_warehouse","2016-01-01 00:00:00");
        Date gDate = Utils.parseDateFormat(lastSyncTimeGoods,"yyyy-MM-dd HH:mm:ss");
        Date cDate = Utils.parseDateFormat(lastSyncTimeConsumer,"yyyy-MM-dd HH:mm:ss");
        Date wDate = Utils.parseDateFormat(lastSyncTimeWareHouse,"yyyy-MM-dd HH:mm:ss");
        Date now = new Date();

        // When all three syncs are over twelve hours old, or default to the old fallback, the bill
        // opens only after the user confirms. That path skips the CLEAR_TOP flag.
        if ((gDate!=null&&cDate!=null&&wDate!=null)&&now.getTime()-gDate.getTime()>TIME&&now.getTime()-cDate.getTime()>TIME&&now.getTime()-wDate.getTime()>TIME){
            // The visit check runs before the dialog, so a blocked user sees the toast and never
            // the stale-data prompt.
            if (mNeedCheckCreateBillAfterVisit && AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()
                    && (AppCache.getInstance().getCurSignedCustomerId() == null || AppCache.getInstance().getCurSignedCustomerName() == null)) {
                ToastUtils.showShort(R.string.sign_empty);
                return;
            }
            DialogHelper.showDialog(context, context.getString(R.string.msg_sycn_long_time), view -> {
                Intent intent = new Intent(activity, c);
                // The type is read only when the user confirms, so it uses whatever setType last
                // stored.
                intent.putExtra("billType", type.getValue());
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            });
        }else {
            if (mNeedCheckCreateBillAfterVisit && AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()
                    && (AppCache.getInstance().getCurSignedCustomerId() == null || AppCache.getInstance().getCurSignedCustomerName() == null)) {
                ToastUtils.showShort(R.string.sign_empty);
                return;
            }
            Intent intent = new Intent(context, c);
            intent.putExtra("billType", type.getValue());
            // CLEAR_TOP closes any activities above an existing instance of the target in the task
            // and brings that instance forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
    }

}
