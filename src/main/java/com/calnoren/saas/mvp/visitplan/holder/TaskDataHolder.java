/*
 * Binds one TaskBean into a task list row and reports taps through a RecyclerCallBack with integer
 * codes: 1 after the row's expand flag is flipped, 2 just before AddCustomerActivity opens for the
 * task, and -1 once a cancel request succeeds. Each bind stores the bean in the view holder's
 * mData, which the click listeners, uiBgColor and updateOpState all read. Boss tasks show their
 * name and remark and never offer cancel or add. Other tasks show the close icon only while
 * isSupportCancel holds, and the add button only when the row is also open.
 */
package com.calnoren.saas.mvp.visitplan.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.saas.R;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.mvp.visitplan.AddCustomerActivity;
import com.calnoren.saas.mvp.visitplan.bean.TaskBean;
import com.calnoren.saas.mvp.visitplan.viewmodel.TaskPlanViewModel;

import java.util.Calendar;
import java.util.Date;

public class TaskDataHolder extends RecyclerDataHolder<TaskBean> {

    /**
     * May be null; every use checks it first, so the add and expand taps still work without a
     * listener.
     */
    private RecyclerCallBack<TaskBean> callBack;

    public TaskDataHolder(TaskBean data, RecyclerCallBack<TaskBean> callBack) {
        super(data);
        this.callBack = callBack;
    }

    @Override
    protected int getId() {
        // Returns -1 when no bean is bound, otherwise the task id.
        if (getData() == null) {
            return -1;
        }
        return getData().getId();
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.visit_plan_vh_item_task;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new TaskDataHolder.ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, TaskBean data) {
        // The cast holds because onCreateViewHolder only ever builds this class's own ViewHolder.
        ViewHolder tmp = (TaskDataHolder.ViewHolder) holder;
        tmp.setData(data);
    }

    private class ViewHolder extends RecyclerViewHolder {

        private TextView tv_time, tv_task_name, tv_task_type, tv_task_time, tv_cancel_time, tv_task_remark;
        private TextView tv_cancel_type;
        private View rl_bg, ll_1;
        private View fl_add;
        private View iv_close;
        private ImageView iv_arrow;
        /**
         * Bean from the latest bind; the listeners are created once in the constructor and read it
         * at tap time, so a recycled row acts on the task it currently shows.
         */
        private TaskBean mData;

        private ViewHolder(View view) {
            super(view);
            iv_close = view.findViewById(R.id.iv_close);
            ll_1 = view.findViewById(R.id.ll_1);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_task_name = (TextView) view.findViewById(R.id.tv_task_name);
            tv_task_type = (TextView) view.findViewById(R.id.tv_task_type);
            tv_task_time = (TextView) view.findViewById(R.id.tv_task_time);
            tv_cancel_time = (TextView) view.findViewById(R.id.tv_cancel_time);
            tv_task_remark = (TextView) view.findViewById(R.id.tv_task_remark);
            tv_cancel_type = (TextView) view.findViewById(R.id.tv_cancel_type);
            rl_bg = view.findViewById(R.id.rl_bg);
            fl_add = view.findViewById(R.id.fl_add);
            // Reports code 2 with no data before launching; the cast requires the holder's context
            // to be an Activity.
            fl_add.setOnClickListener(v -> {
                if (mData == null) return;
                if (callBack != null) {
                    callBack.onItemClick(2
                            , getAdapterPosition(), null);
                }
                AddCustomerActivity.open((Activity) mContext, mData);
            });
            iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
            // Flips isOpen on the bean itself so the expand state follows the task through
            // recycling. Nothing is redrawn here: updateOpState runs only inside setData, so the
            // arrow and add button change when the row is bound again.
            rl_bg.setOnClickListener(v -> {
                if (mData == null) return;
                mData.isOpen = !mData.isOpen;
                if (callBack != null) {
                    callBack.onItemClick(1
                            , getAdapterPosition(), mData);
                }
            });
            iv_close.setOnClickListener(v -> {
                if (mData == null) return;
                // Repeats the rule uiBgColor uses for the close icon, so a tap does nothing for
                // boss tasks or tasks in state 3 or 4.
                if (!mData.isBossTask() && mData.isSupportCancel()) {
                    DialogChooseView dialog = new DialogChooseView();
                    dialog.setMessage("是否确定取消拜访任务?").setPosListener(v1 -> cancelTask()).showFast(mContext);
                }
            });
        }

        @SuppressLint("SetTextI18n")
        private void setData(TaskBean data) {
            // Must be set first because uiBgColor and updateOpState read mData rather than the
            // argument; calling them before this line would use the previously bound task.
            mData = data;
            if (!TextUtils.isEmpty(data.getName()) && data.isBossTask()) {
                tv_task_name.setVisibility(View.VISIBLE);
                tv_task_name.setText(data.getName());
            } else {
                tv_task_name.setVisibility(View.GONE);
            }
            uiBgColor(data.isBossTask());
            // Both times are parsed with format_2 and shown with format_3; a null Date leaves its
            // half of the range empty, e.g. a missing start gives 时间：至 followed by only the end
            // time.
            Date startDate = TimeUtils.string2Date(data.getStartTime(), Constant.TimeFormat.format_2);
            Date endDate = TimeUtils.string2Date(data.getEndTime(), Constant.TimeFormat.format_2);
            startTime(startDate);
            String startTVTime = startDate == null ? "" : TimeUtils.millis2String(startDate.getTime(), Constant.TimeFormat.format_3);
            String endTVTime = endDate == null ? "" : TimeUtils.millis2String(endDate.getTime(), Constant.TimeFormat.format_3);
            //时间
            SpanUtils span = new SpanUtils()
                    .append("时间：")
                    .append(startTVTime + "至" + endTVTime)
                    .setForegroundColor(getColorByResId(R.color.color_81858F))
                    .setBold();
            // The grey bold style applies to the appended time range only, so the 时间： label keeps
            // the default style.
            tv_task_time.setText(span.create());
            //备注
            if (data.isBossTask()) {
                // Only boss tasks get a remark line; getRemark never returns empty text, so the
                // line always has content after its label.
                SpanUtils span1 = new SpanUtils()
                        .append("备注：");
                span1.append(data.getRemark())
                        .setForegroundColor(getColorByResId(R.color.color_81858F))
                        .setBold();
                tv_task_remark.setText(span1.create());
                tv_task_remark.setVisibility(View.VISIBLE);
            } else {
                tv_task_remark.setVisibility(View.GONE);
            }
            updateOpState();
            // The ending block appears only when the task has an expiration time; its label reads
            // manually ended for state 3 and cancelled for state 4.
            if (TextUtils.isEmpty(data.getExpirationTime())) {
                ll_1.setVisibility(View.GONE);
            } else {
                ll_1.setVisibility(View.VISIBLE);
                if (data.getState() == 3) {
                    tv_cancel_type.setText("手动结束");
                } else if (data.getState() == 4) {
                    tv_cancel_type.setText("已取消");
                }
                tv_cancel_time.setText("时间:" + data.getExpirationTime());
            }
        }

        /**
         * A closed row always hides the add button and shows the down arrow; an open row shows the
         * up arrow and shows the button only for a cancellable non-boss task.
         */
        private void updateOpState() {
            if (mData.isOpen) {
                iv_arrow.setImageResource(R.drawable.arrow_up);
                if (!mData.isBossTask() && mData.isSupportCancel()) {
                    fl_add.setVisibility(View.VISIBLE);
                } else {
                    fl_add.setVisibility(View.GONE);
                }
            } else {
                fl_add.setVisibility(View.GONE);
                iv_arrow.setImageResource(R.drawable.arrow_down);
            }
        }

        /**
         * 得到任务的开始时间
         */
        @SuppressLint("SetTextI18n")
        private void startTime(Date taskDate) {
            // Renders the start as zero-padded month and day on two lines. Calendar months count
            // from 0, hence the +1, so 5 March gives 03月 and then 05日 on the next line. A null
            // date clears the text so a recycled row does not keep an old date.
            if (taskDate == null) {
                tv_time.setText("");
                return;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(taskDate);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            String monthStr = String.valueOf(month);
            String dayStr = String.valueOf(day);
            if (month < 10) {
                monthStr = "0" + monthStr;
            }
            if (day < 10) {
                dayStr = "0" + dayStr;
            }
            tv_time.setText(monthStr + "月\n" + dayStr + "日");
        }

        /**
         * Boss tasks always hide the close icon, and self tasks show it only while cancellable.
         * Both branches set the same row background and differ only in the date badge and the type
         * tag.
         */
        private void uiBgColor(boolean isBossType) {
            if (isBossType) {//领导任务
                iv_close.setVisibility(View.GONE);
                rl_bg.setBackgroundResource(R.drawable.visit_task_type_boss);
                tv_time.setBackgroundResource(R.drawable.visit_plan_shape_oval_1);
                tv_task_type.setBackgroundResource(R.drawable.visit_plan_shape_state_2);
                tv_task_type.setTextColor(getColorByResId(R.color.visit_p_color2));
                tv_task_type.setText(R.string.visit_plan_task_type_boss);
            } else {//自己任务
                if (mData.isSupportCancel()) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
                tv_task_type.setBackgroundResource(R.drawable.visit_plan_shape_state_4);
                tv_task_type.setTextColor(getColorByResId(R.color.visit_p_color4));
                tv_task_type.setText(R.string.visit_plan_task_type_self);
                rl_bg.setBackgroundResource(R.drawable.visit_task_type_boss);
                tv_time.setBackgroundResource(R.drawable.visit_plan_shape_oval_2);
            }
        }

        /**
         * 取消任务
         */
        private void cancelTask() {
            // The position is read when the response arrives, not when the dialog was confirmed. A
            // null response is dropped without a toast; otherwise the server's info text is shown,
            // and code -1 is sent only when the result is successful.
            TaskPlanViewModel.cancelTask(mData, rsp -> {
                if (rsp == null) {
                    return;
                }
                ToastUtils.showShort(rsp.getInfo());
                if (rsp.isResult()) {
                    if (callBack != null) {
                        callBack.onItemClick(-1
                                , getAdapterPosition(), null);
                    }
                }
            });
        }
    }
}
