/*
 * Reports one text value under several keys. These are all, a bill_ key when a bill type was set,
 * and seller or boss depending on the cached user's account type. An empty value yields no
 * parameters at all.
 */
package com.calnoren.saas.commons.event;

import android.text.TextUtils;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;

import java.util.HashMap;
import java.util.Map;

class EventValueDefault extends BaseValue {
    private int billType = -1;
    private String mValue;

    EventValueDefault addBillType(int billType) {
        this.billType = billType;
        return this;
    }

    EventValueDefault setValue(String value) {
        this.mValue = value;
        return this;
    }


    @Override
    Map<String, String> packageScenesValue() {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(mValue)) {
            return params;
        }
        params.put("all", mValue);
        // -1 means no bill type was given. When getBillType has no name for the id, the summary
        // view maps to summary and any other id maps to other, giving for example bill_other.
        if (billType != -1) {
            String billStr = getBillType(billType);
            if (TextUtils.isEmpty(billStr)) {
                if (this.billType == R.string.text_view_billsummary) {
                    billStr = "summary";
                } else {
                    billStr = "other";
                }
            }
            params.put("bill_" + billStr, mValue);
        }
        // Account type 2 reports the value as seller, and every other account type puts it under
        // boss.
        if (AppCache.getInstance().getUser().getAccounttype() == 2) {
            params.put("seller", mValue);
        } else {
            params.put("boss", mValue);
        }
        return params;
    }

}
