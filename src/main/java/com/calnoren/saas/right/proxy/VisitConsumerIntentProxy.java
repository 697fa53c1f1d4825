/*
 * Opens a target screen only after checking local storage for a customer visit that was never
 * signed out. With no such visit, it starts the target activity with a slide animation and clears
 * the cached "sourceActivity" and "targetActivity" keys. With one, it compares whether the open
 * visit belongs to a plan task with whether the target is the visit plan list. When those
 * disagree, a dialog offers to go to the open visit; when they agree, jump resumes it directly.
 * jump reopens CustomerVisitActivity either by task ids or by a Consumer, then clears the same two
 * cached keys.
 */
package com.calnoren.saas.right.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.mvp.visitplan.VisitPlanActivity;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.service.CommonService;

public class VisitConsumerIntentProxy extends IntentProxy {

    @Override
    public void goStart(final Context context, Class targetActivity, final Activity mActivity) {
        // A null record means every visit has been signed out, so navigation proceeds normally.
        ConsumerVisitRecord noSignoutRecord = DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord();
        if (null == noSignoutRecord) {
            context.startActivity(new Intent(mActivity, targetActivity));
            mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            //清除缓存的跳转页面
            CommonService.removeLocal("sourceActivity");
            CommonService.removeLocal("targetActivity");
            return;
        }

        // A non-empty visit task detail id marks the open visit as part of a visit plan task
        // rather than a plain store visit.
        boolean isTaskEd = !TextUtils.isEmpty(noSignoutRecord.getVisitTaskDetailId());//标识是否是拜访计划
        boolean isVisitPlan = targetActivity == VisitPlanActivity.class;//标识当前跳转的页面是否是拜访计划列表

        // Example: if the target is the plan list (isVisitPlan true) but the open visit is a plain
        // store visit (isTaskEd false), the user is warned, and the button only resumes the open
        // visit.
        if (isVisitPlan && !isTaskEd) {//有拜访门店（任务）未完成，但是准备拜访新的门店
            DialogHelper.showDialog(context, "有【拜访门店】正在进行中，\n请先签退或退出放弃拜访！", "去看看", v -> jump(context, mActivity, noSignoutRecord, isTaskEd));
        } else if (isTaskEd && !isVisitPlan) {//有拜访计划未完成，但是未完成就拜访其他门店（任务）
            DialogHelper.showDialog(context, "有【拜访任务】正在进行中，\n请先完成签退或退出放弃拜访！", "去看看", v -> jump(context, mActivity, noSignoutRecord, isTaskEd));
        } else {
            // The target kind matches the open visit's kind, for example both are plain store
            // visits, so the open visit is resumed without a prompt and the requested target is
            // never opened.
            jump(context, mActivity, noSignoutRecord, isTaskEd);
        }

    }

    /**
     * Resumes the unsigned visit instead of the requested target: by task and detail ids for a
     * plan task, otherwise by customer.
     */
    private void jump(Context context, Activity mActivity, ConsumerVisitRecord noSignoutRecord, boolean isTaskEd) {
        if (isTaskEd) {
            // The task ids are stored as strings and are parsed to int for openByTask.
            CustomerVisitActivity.openByTask(context, Integer.parseInt(noSignoutRecord.getVisitTaskId()), Integer.parseInt(noSignoutRecord.getVisitTaskDetailId()), noSignoutRecord.getConsumerId());
        } else {
            // If the customer is not in the local table, a minimal Consumer carrying only the
            // record's name and id is built so the visit screen can still open.
            Consumer consumer = DaoSessionUtil.getDaoSession().getConsumerDao().queryById(noSignoutRecord.getConsumerId());
            if (null == consumer) {
                consumer = new Consumer();
                consumer.setName(noSignoutRecord.getConsumerName());
                consumer.setId(noSignoutRecord.getConsumerId());
            }
            context.startActivity(CustomerVisitActivity.getCustomerVisitActivityIntent(mActivity, consumer, null));
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        //清除缓存的跳转页面
        CommonService.removeLocal("sourceActivity");
        CommonService.removeLocal("targetActivity");
    }

}
