/*
 * Describes a bill submission for statistics, set up as offline or online through one of two
 * builder methods before packaging. The bill type resource id decides the shape of the result. A
 * customer visit reports a fixed visit_commit text, while other bills report keys named after
 * getBillType's string for that id.
 */
package com.calnoren.saas.commons.event;

import android.text.TextUtils;

import com.calnoren.saas.R;

import java.util.HashMap;
import java.util.Map;

class EventValueCommit extends BaseValue {

    private String mOfflineBill;
    private String mOnlineBill;
    private String mOnlineInfo;
    private int billType = -1;
    private boolean mIsOnline = false;

    EventValueCommit(int billType) {
        this.billType = billType;
    }

    /**
     * EventTrackHelper calls only one of the two builders per instance. The matching bill string
     * and mIsOnline flag then select which branch of packageScenesValue reports.
     */
    EventValueCommit buildOfflineBill() {
        mOfflineBill = "离线提交_" + getBillType(billType);
        this.mIsOnline = false;
        return this;
    }

    EventValueCommit buildOnlineBill(String onlineInfo) {
        this.mOnlineInfo = onlineInfo;
        mOnlineBill = "在线提交_" + getBillType(billType);
        this.mIsOnline = true;
        return this;
    }


    @Override
    Map<String, String> packageScenesValue() {
        Map<String, String> params = new HashMap<>();

        // Visit submissions return early, so no bill_commit keys are added for them.
        if (R.string.text_customer_visit == billType) {
            if (mIsOnline) {
                params.put("visit_commit", "在线提交拜访记录");
                if (!TextUtils.isEmpty(mOnlineInfo)) {
                    params.put("online_visit_info", mOnlineInfo);
                }
            } else {
                params.put("visit_commit", "离线提交拜访记录");
            }
            return params;
        }
        // Example: if getBillType returns sale, an offline commit yields offline_bill and
        // bill_commit_sale, both set to 离线提交_sale.
        String billStr = getBillType(billType);
        if (!TextUtils.isEmpty(mOfflineBill)) {
            params.put("offline_bill", mOfflineBill);
            if (!TextUtils.isEmpty(billStr)) {
                params.put("bill_commit_" + billStr, mOfflineBill);
            }
        }

        // An online commit writes bill_commit_<type> with the online text. When info is present,
        // it also adds online_bill_info_<type>.
        if (!TextUtils.isEmpty(mOnlineBill)) {
            if (!TextUtils.isEmpty(billStr)) {
                params.put("bill_commit_" + billStr, mOnlineBill);
            }
            if (!TextUtils.isEmpty(mOnlineInfo)) {
                params.put("online_bill_info_" + billStr, mOnlineInfo);
            }
        }
        return params;
    }

}
