/*
 * Delegate that shows the plan's customers as one list, sorted nearest first. It refreshes when
 * its views are set up and on task-plan change events of type "1" or "3". loadData starts a
 * location refresh without waiting, then asks the view model for customer tasks. showTask computes
 * each distance, sorts the list, marks every item as style 1 with visit state 2, and fills the
 * adapter. The row count is posted on "visit_task_customer_num". A deleted item is removed locally
 * and broadcast as change "2".
 */
package com.calnoren.saas.mvp.visitplan;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.SizeUtils;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.base.delegate.BaseUiListDelegate;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.mvp.visitplan.bean.TaskDetailsBean;
import com.calnoren.saas.mvp.visitplan.holder.TaskDetailsDataHolder;
import com.calnoren.saas.mvp.visitplan.viewmodel.TaskPlanViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户
 */

public class VisitByCustomerDelegate extends BaseUiListDelegate implements RecyclerCallBack<TaskDetailsBean> {

    @Override
    public void onCreate(Bundle saveInstanceState, Bundle persistentState) {
        super.onCreate(saveInstanceState, persistentState);
        LiveDataEventHelper.registerTaskPlanChangeEvent(getLifecycleOwner(), type -> {
            // Type "2" is what this delegate posts after its own deletes, so ignoring it avoids
            // reloading a list it has just updated locally.
            if ("1".equals(type) || "3".equals(type)) {
                onRefreshTop();
            }
        });
    }

    @Override
    public TaskPlanViewModel getPresenter() {
        return ViewModelProviders.of(getFragment()).get(TaskPlanViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.visit_plan_task_by_customer_fragment;
    }

    @Override
    protected void initParams(View parentView) {
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.TOP);
        initEmptyView(R.drawable.visit_plan_task_user, "打算去哪里拜访？\n把计划拜访的客户记录下来吧");
        // The empty-view button has empty text; clicking it opens VisitPlanAddActivity.
        TextView textView = new TextView(getActivity());
        textView.setText("");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SizeUtils.dp2px(110), SizeUtils.dp2px(36));
        layoutParams.bottomMargin = SizeUtils.dp2px(40);
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(v -> VisitPlanAddActivity.open(getActivity()));
        mEmptyView.addEmptyView(textView);
        mEmptyView.setVisibility(View.VISIBLE);
        onRefreshTop();
    }

    @Override
    protected void loadData() {
        // The location refresh runs asynchronously; the task request below starts without waiting
        // for it.
        LocationHelper.getInstance().refreshLocationAsync();

        getPresenter().loadTaskByCustomer(getLifecycleOwner(), list -> {
            showTask(list);
        });
    }

    private void showTask(List<TaskDetailsBean> list) {
        if (list != null) {
            for (TaskDetailsBean task : list) {
                task.countDistance();
            }
            // Ascending by distance: for distances 120 and 300 the comparator returns -180, so the
            // 120 item comes first.
            Collections.sort(list, (o1, o2) -> o1.distance - o2.distance);
        }

        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        if (list != null) {
            for (TaskDetailsBean task : list) {
                // Every item is given the same style and visit state, whatever it held before.
                task.style = 1;
                task.setVisitTaskState(2);
                dataHolders.add(new TaskDetailsDataHolder(task, this));
            }
        }
        mAdapter.setDataHolders(dataHolders);
        changeNum();
        checkPageData(list);
    }

    private void changeNum() {
        // The posted value is the adapter's item count, which here is one row per task.
        LiveDataEventBus.with("visit_task_customer_num", Integer.class)
                .postValue(mAdapter.getItemCount());
    }

    @Override
    public void onItemClick(int type, int position, TaskDetailsBean taskBean) {
        // -2: the item was deleted
        if (type == -2) {
            // The row is removed locally without reloading; the count is then posted again.
            mAdapter.removeDataHolder(position);
            LiveDataEventHelper.notifyTaskPlanChange("2");
            changeNum();
        }
    }
}
