/*
 * Binds one TaskDetailsBean, a customer within a visit task, into a detail row showing a type tag,
 * a customer info bar, a visit state badge, a grey overlay and a cancel time. The style field
 * switches modes: 1 shows the type tag, and 2 hides the close icon and ignores row taps. A row tap
 * is routed by the data. A row with a visit record opens that record view-only after its image
 * groups load. An unvisited row whose task state is 2 starts or resumes a visit, checked against
 * any locally stored record that was never signed out. Other cases show a toast with the task
 * state.
 */
package com.calnoren.saas.mvp.visitplan.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;
import com.calnoren.saas.mvp.visitplan.bar.CustomerInfoBar;
import com.calnoren.saas.mvp.visitplan.bean.TaskDetailsBean;
import com.calnoren.saas.mvp.visitplan.viewmodel.TaskPlanViewModel;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.VisitGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详情子项
 */
public class TaskDetailsDataHolder extends RecyclerDataHolder<TaskDetailsBean> {

    /**
     * Raw-typed and may be null; cancelling a customer reports code -2 through it.
     */
    private RecyclerCallBack callBack;

    public TaskDetailsDataHolder(TaskDetailsBean data, RecyclerCallBack callBack) {
        super(data);
        this.callBack = callBack;
    }

    @Override
    protected int getId() {
        // Returns -1 when no bean is bound, otherwise the detail id.
        if (getData() == null) {
            return -1;
        }
        return getData().getId();
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.visit_plan_vh_item_task_details;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, TaskDetailsBean data) {
        ViewHolder tmp = (ViewHolder) holder;
        tmp.setData(data);
    }

    private class ViewHolder extends RecyclerViewHolder implements View.OnClickListener {

        private CustomerInfoBar info_bar;
        private View ll_root;
        private View view_bg;
        private View iv_close;
        private TextView tv_task_state, tv_task_type, tv_cancel_time;
        /**
         * Bean from the latest bind; the shared click handler and changeGrayState read it instead
         * of a parameter.
         */
        private TaskDetailsBean mData;

        private ViewHolder(View view) {
            super(view);
            info_bar = (CustomerInfoBar) view.findViewById(R.id.info_bar);
            ll_root = view.findViewById(R.id.ll_root);
            view_bg = view.findViewById(R.id.view_bg);
            iv_close = view.findViewById(R.id.iv_close);
            tv_task_state = view.findViewById(R.id.tv_task_state);
            tv_task_type = view.findViewById(R.id.tv_task_type);
            tv_cancel_time = view.findViewById(R.id.tv_cancel_time);
            // One listener serves both views; onClick tells them apart by reference.
            iv_close.setOnClickListener(this);
            ll_root.setOnClickListener(this);
        }

        private void setData(TaskDetailsBean data) {
            mData = data;
            // Any style other than 1 hides the type tag.
            if (data.style == 1) {//style==1时，需要显示
                tv_task_type.setVisibility(View.VISIBLE);
                if (data.isBossTask()) {
                    tv_task_type.setBackgroundResource(R.drawable.visit_plan_shape_state_2);
                    tv_task_type.setTextColor(getColorByResId(R.color.visit_p_color2));
                    tv_task_type.setText(R.string.visit_plan_task_type_boss);
                } else {
                    tv_task_type.setBackgroundResource(R.drawable.visit_plan_shape_state_4);
                    tv_task_type.setTextColor(getColorByResId(R.color.visit_p_color4));
                    tv_task_type.setText(R.string.visit_plan_task_type_self);
                }
            } else {
                tv_task_type.setVisibility(View.GONE);
            }
            info_bar.bindInfo(data);
            // The close icon shows only for a non-boss, unvisited, cancellable row outside style
            // 2; e.g. a self row in state 1 keeps it hidden because that customer counts as
            // visited.
            if (data.isBossTask() || data.getState() != 0
                    || !data.isSupportCancel() || data.style == 2) {
                iv_close.setVisibility(View.GONE);
            } else {
                iv_close.setVisibility(View.VISIBLE);
            }
            changeTaskState(data.getState());
            if (TextUtils.isEmpty(data.getExpirationTime())) {
                tv_cancel_time.setVisibility(View.GONE);
            } else {
                tv_cancel_time.setVisibility(View.VISIBLE);
                tv_cancel_time.setText("取消时间:" + data.getExpirationTime());
            }
        }

        /**
         * Maps states 0, 1 and 2 to not visited, visited and cancelled, each with its own colour
         * and badge shape. The grey overlay is refreshed after every branch.
         */
        private void changeTaskState(int state) {
            if (state == 0) {
                int color_1 = getColorByResId(R.color.visit_p_color1);
                tv_task_state.setText("未拜访");
                tv_task_state.setTextColor(color_1);
                tv_task_state.setBackgroundResource(R.drawable.visit_plan_shape_state_1);
            } else if (state == 1) {
                int color_2 = getColorByResId(R.color.visit_p_color2);
                tv_task_state.setText("已拜访");
                tv_task_state.setTextColor(color_2);
                tv_task_state.setBackgroundResource(R.drawable.visit_plan_shape_state_2);
            } else if (state == 2) {
                int color_3 = getColorByResId(R.color.visit_p_color3);
                tv_task_state.setText("已取消");
                tv_task_state.setTextColor(color_3);
                tv_task_state.setBackgroundResource(R.drawable.visit_plan_shape_state_3);
            }
            changeGrayState();
        }

        private void changeGrayState() {
            if (mData == null) return;
            // Only cancelled rows (state 2) get the grey overlay.
            if (mData.getState() == 2) {
                view_bg.setVisibility(View.VISIBLE);
            } else {
                view_bg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mData == null) return;
            if (v == iv_close) {
                // Boss rows never reach the dialog; for other rows the cancel starts only after
                // the user confirms.
                if (!mData.isBossTask()) {
                    DialogChooseView dialog = new DialogChooseView();
                    dialog.setMessage("是否确定取消拜访该客户?").setPosListener(v1 -> cancelTaskCustomer()).showFast(mContext);
                }
            } else if (v == ll_root) {
                // Style 2 rows ignore row taps.
                if (mData.style == 2) return;
                // A positive visit record id takes precedence over every state check. The record
                // is fetched first and then its image groups by recordId, and the view-only visit
                // screen opens only after both arrive; a null record ends the chain.
                if (mData.getVisitRecordId() > 0) {
                    TaskPlanViewModel.getHistoryRecord(mData.getVisitRecordId(), new Observer<ConsumerVisitRecord>() {
                        @Override
                        public void onChanged(ConsumerVisitRecord response) {
                            //跳转到拜访页面
                            final ConsumerVisitRecord consumerVisitRecord = response;
                            if (consumerVisitRecord == null) return;
                            Map<String, Object> map = new HashMap<>();
                            map.put("recordId", consumerVisitRecord.getId());
                            TaskPlanViewModel.requestAllGroupImgList(map, new Observer<List<VisitGroup>>() {
                                @Override
                                public void onChanged(List<VisitGroup> listResultRsp) {
                                    consumerVisitRecord.setGroupList(listResultRsp);
                                    Intent intent = CustomerVisitActivity.getCustomerVisitForViewActivityIntent(mContext, consumerVisitRecord);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    });
                } else if (mData.getState() == 0
                        && mData.getVisitTaskState() == 2) {
                    //查询数据库中是否有未签退的拜访记录，如无，可正常跳转拜访页面进行拜访
                    ConsumerVisitRecord unSignOutRecord = DaoSessionUtil.getDaoSession().getVisitRecordDao().getNoSignoutRecord();
                    // The local database is checked for a visit record that was never signed out.
                    // With none, the task visit opens for this row's task, detail and consumer
                    // ids; otherwise that pending record decides what opens.
                    if (unSignOutRecord == null) {
                        CustomerVisitActivity.openByTask(mContext, mData.getVisitTaskId()
                                , mData.getId(), mData.getConsumerId());
                    } else {
                        // A non-empty task detail id marks the pending record as a task visit, and
                        // its ids are stored as strings that must parse as decimal integers. An
                        // empty one marks a store visit.
                        if (!TextUtils.isEmpty(unSignOutRecord.getVisitTaskDetailId())) {
                            //任务拜访事件
                            if (Integer.parseInt(unSignOutRecord.getVisitTaskDetailId()) == mData.getId()) {
                                // When the pending record belongs to this same detail row, it
                                // reopens at once without a prompt.
                                CustomerVisitActivity.openByTask(mContext, Integer.parseInt(unSignOutRecord.getVisitTaskId())
                                        , Integer.parseInt(unSignOutRecord.getVisitTaskDetailId()), unSignOutRecord.getConsumerId());
                            } else {
                                // A pending visit from a different task detail blocks this one;
                                // the dialog's button reopens that pending visit instead.
                                DialogHelper.showDialog(mContext,
                                        "有【拜访任务】正在进行中，\n请先签退或退出放弃拜访！"
                                        , "去看看", v1 -> {
                                            CustomerVisitActivity.openByTask(mContext,
                                                    Integer.parseInt(unSignOutRecord.getVisitTaskId()),
                                                    Integer.parseInt(unSignOutRecord.getVisitTaskDetailId()), unSignOutRecord.getConsumerId());
                                        });
                            }
                        } else {
                            //拜访门店事件
                            DialogHelper.showDialog(mContext,
                                    "有【拜访门店】正在进行中，\n请先签退或退出放弃拜访！"
                                    , "去看看", v12 -> {
                                        // Falls back to a Consumer built from the record's name
                                        // and id when the local database has no matching row, so
                                        // the store visit can still open.
                                        Consumer consumer = DaoSessionUtil.getDaoSession().getConsumerDao().queryById(unSignOutRecord.getConsumerId());
                                        if (consumer == null) {
                                            consumer = new Consumer();
                                            consumer.setName(unSignOutRecord.getConsumerName());
                                            consumer.setId(unSignOutRecord.getConsumerId());
                                        }
                                        Intent intent = CustomerVisitActivity.getCustomerVisitActivityIntent(mContext, consumer, null);
                                        mContext.startActivity(intent);
                                    });
                        }
                    }
                } else if (mData.getVisitTaskState() == 1) {
                    // Task state 1 means not started, and 3 or 4 means ended. Any other case falls
                    // through to a toast with the raw number, e.g. a visited row (state 1) in task
                    // state 2 with no record id shows 任务状态:2.
                    ToastUtils.showShort("任务未开始");
                } else if (mData.getVisitTaskState() == 3 || mData.getVisitTaskState() == 4) {
                    ToastUtils.showShort("任务已结束");
                } else {
                    ToastUtils.showShort("任务状态:" + mData.getVisitTaskState());
                }
            }
        }

        /**
         * 取消拜访客户
         */
        private void cancelTaskCustomer() {
            // Code -2 is sent before the request, whatever its outcome, and the response handler
            // is empty, so the list hears of the cancel before the server answers.
            if (callBack != null) {
                callBack.onItemClick(-2, getAdapterPosition(), null);
            }
            TaskPlanViewModel.cancelTaskDetails(mData, response -> {
            });
        }
    }
}
