/*
 * Delegate listing plan tasks of one state, read from the "task_state" extra, as expandable rows:
 * each task row is followed by its detail rows when expanded. The ids of expanded tasks are kept
 * in mOpenTask so they survive reloads, and mAllTask keeps the last list so expanding or
 * collapsing rebuilds the rows without a request. mLastPosition carries the scroll position across
 * a reload. The task count is posted on a state-specific event that the tab titles read.
 */
package com.calnoren.saas.mvp.visitplan;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.SizeUtils;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.base.delegate.BaseUiListDelegate;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visitplan.bean.TaskBean;
import com.calnoren.saas.mvp.visitplan.bean.TaskDetailsBean;
import com.calnoren.saas.mvp.visitplan.holder.TaskDataHolder;
import com.calnoren.saas.mvp.visitplan.holder.TaskDetailsDataHolder;
import com.calnoren.saas.mvp.visitplan.viewmodel.TaskPlanViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 */

public class VisitByTaskWithTypeDelegate extends BaseUiListDelegate implements RecyclerCallBack<TaskBean> {

    /**
     * 0 until read from the extras; the code handles states 1, 2 and 3.
     */
    private int mTaskState = 0;
    private boolean mIsFirstLoad = true;
    private LinearLayoutManager mManager;
    /**
     * Keyed by task id; a task is expanded exactly when its id is present.
     */
    private ArrayMap<Integer, TaskBean> mOpenTask = new ArrayMap<>();
    /**
     * 0 means no scroll is pending. Set to the first visible row before a reload and used once by
     * showTask; -1 marks an expand or collapse, so no scroll happens.
     */
    private int mLastPosition = 0;
    private List<TaskBean> mAllTask;

    @Override
    public void onCreate(Bundle saveInstanceState, Bundle persistentState) {
        super.onCreate(saveInstanceState, persistentState);
        if (mIntentExtras != null) {
            mTaskState = mIntentExtras.getInt("task_state");
        }

        LiveDataEventHelper.registerTaskPlanChangeEvent(getLifecycleOwner(), type -> {
            // This list reloads on change types "2" and "3".
            if ("2".equals(type) || "3".equals(type)) {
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
        return R.layout.pub_refresh_recycler_view;
    }

    @Override
    protected void initParams(View parentView) {
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.TOP);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mManager);
        // Disables item animations for the rows that showTask rebuilds.
        mRecyclerView.setItemAnimator(null);

        if (mTaskState == 3) {
            initEmptyView(R.drawable.visit_plan_task_empty, "暂无拜访计划");
        } else {
            initEmptyView(R.drawable.visit_plan_task_empty, "打算去哪里拜访？\n把计划拜访的客户记录下来吧");
        }

        // The "自己创建" button is added only for states 1 and 2.
        if (mTaskState == 2 || mTaskState == 1) {
            TextView textView = new TextView(getActivity());
            textView.setText("自己创建");
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SizeUtils.dp2px(110), SizeUtils.dp2px(36));
            layoutParams.topMargin = SizeUtils.dp2px(26);
            layoutParams.bottomMargin = SizeUtils.dp2px(50);
            textView.setLayoutParams(layoutParams);
            textView.setBackgroundResource(R.drawable.pub_blue_button_corner);
            textView.setTextColor(getColorByResId(R.color.white));
            textView.setOnClickListener(v -> VisitPlanAddActivity.open(getActivity()));
            mEmptyView.addEmptyView(textView);
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        getPresenter().loadTaskByType(mTaskState, getLifecycleOwner(), list -> {
            showTask(list);
        });
    }

    @Override
    public void onFragmentFirstVisible() {
        // The first refresh is deferred until the page is first visible, and happens only once.
        if (mIsFirstLoad) {
            mIsFirstLoad = false;
            onRefreshTop();
        }
    }

    private boolean getLastOpen(TaskBean task) {
        return mOpenTask.containsKey(task.getId());
    }

    private void showTask(List<TaskBean> list) {
        mAllTask = list;
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        // The list must not be null here, because it is iterated and its size read without a
        // check.
        for (TaskBean task : list) {
            // isOpen is overwritten from mOpenTask on every rebuild, so the expanded state
            // survives data reloads.
            task.isOpen = getLastOpen(task);
            dataHolders.add(new TaskDataHolder(task, this));
            if (task.getDetailList() != null && task.isOpen) {
                for (TaskDetailsBean detail : task.getDetailList()) {
                    // Detail rows get their parent's type and state, and have their distance
                    // computed, only when the task is expanded.
                    detail.setVisitTaskType(task.getType());
                    detail.setVisitTaskState(task.getState());
                    detail.countDistance();
                    dataHolders.add(new TaskDetailsDataHolder(detail, this));
                }
            }
        }
        mAdapter.setDataHolders(dataHolders);
        checkPageData(list);
        // The posted count is the number of tasks, not including detail rows.
        changeTaskNum(list.size());
        // If the saved position is 7, the list scrolls to row 7 and the value resets to 0; 0 and
        // -1 skip the scroll.
        if (mLastPosition > 0) {
            mRecyclerView.scrollToPosition(mLastPosition);
            mLastPosition = 0;
        }
    }

    private void changeTaskNum(int size) {
        if (mTaskState == 1) {
            LiveDataEventBus.with("visit_task_state_1_num", Integer.class)
                    .postValue(size);
        }
        if (mTaskState == 2) {
            LiveDataEventBus.with("visit_task_state_2_num", Integer.class)
                    .postValue(size);
        }
    }

    @Override
    public void onItemClick(int type, int position, TaskBean taskBean) {
        // -1 / -2: the task list changed; 2: a task was started; 1: a task was expanded or collapsed
        if (type == -1 || type == -2) {
            // The visible position is saved before broadcasting, so the reload that follows can
            // scroll back to it.
            mLastPosition = mManager.findFirstVisibleItemPosition();
            LiveDataEventHelper.notifyTaskPlanChangeAll();
        } else if (type == 2) {
            // A started task saves the position but sends no event; the scroll happens on the next
            // showTask.
            mLastPosition = mManager.findFirstVisibleItemPosition();
        } else if (type == 1) {
            // -1 keeps the rebuild below from scrolling.
            mLastPosition = -1;
            if (taskBean != null) {
                // isOpen already holds the task's new state when this is called; it is mirrored
                // into mOpenTask.
                if (taskBean.isOpen) {
                    mOpenTask.put(taskBean.getId(), taskBean);
                } else {
                    mOpenTask.remove(taskBean.getId());
                }
            }
            // Rebuilds the rows from the cached list without a new request.
            showTask(mAllTask);
        }
    }
}
