/*
 * Lists one day's visit records, one row each, showing the sign-in time, the sign-out time or a
 * not-signed-out label, and the remark.
 */
package com.calnoren.saas.mvp.maptrack;

import android.content.Context;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.pojo.RouteStorePoint;

import java.util.List;

/**
 * 当日拜访详情：每条拜访记录一行
 */
public class CurrentDayVisitRecordAdapter extends IBaseRecylerViewAdapter<RouteStorePoint.ChildItem> {

    public CurrentDayVisitRecordAdapter(Context context, int layoutId, List<RouteStorePoint.ChildItem> list) {
        super(context, layoutId, list);
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder viewHolder, int position) {
        RouteStorePoint.ChildItem item = mDatas.get(position);
        viewHolder.setText(R.id.tv_signintime, "签到：" + item.getSigninTime());
        // A null or empty sign-out time means the visit is still open, so the fixed label is shown
        // instead of a time.
        viewHolder.setText(R.id.sign_out_date, StringUtils.isEmpty(item.getSignoutTime()) ? "未签退" : "签退：" + item.getSignoutTime());
        // A null or empty remark clears the text, so a reused row does not keep an old remark.
        viewHolder.setText(R.id.tv_remark, StringUtils.isEmpty(item.getRemark()) ? "" : item.getRemark());
    }
}
