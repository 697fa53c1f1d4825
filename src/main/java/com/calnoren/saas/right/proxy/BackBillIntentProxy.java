/*
 * Opens the target screen in add-bill mode for a payment-collection bill. When the company config
 * requires creating bills after a visit, it refuses with a toast unless both the current signed
 * customer's id and name are cached.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;

/**
 * 回款单
 *
 */
public class BackBillIntentProxy extends IntentProxy {
    @Override
    public void goStart(Context context, Class c, Activity activity) {
        if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()
                && (AppCache.getInstance().getCurSignedCustomerId() == null || AppCache.getInstance().getCurSignedCustomerName() == null)) {
            ToastUtils.showShort(R.string.sign_empty);
            return;
        }
        Intent intent = new Intent(context, c);
        intent.putExtra("intentType", Constants.IntentType.AddBill.getValue());
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
}
