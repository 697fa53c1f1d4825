/*
 * Delegate with a tab bar and a view pager holding three TaskWithTypeFragment pages, for task
 * states 1, 2 and 3. Tab titles are rebuilt in place from counts received on the
 * "visit_task_state_1_num" and "visit_task_state_2_num" events, and the adapter is then notified
 * so the tabs redraw. The starting page comes from "taskStateIndex" in the persistent state,
 * defaulting to 0.
 */
package com.calnoren.saas.mvp.visitplan;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sum.library.utils.LiveDataEventBus;
import com.sum.library.utils.simple.SimpleViewPagerFragmentAdapter;
import com.calnoren.common.base.delegate.BaseUiDelegate;
import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 */

public class VisitByTaskDelegate extends BaseUiDelegate {


    private TabLayout tab_layout;
    private ViewPager view_pager;

    private SimpleViewPagerFragmentAdapter adapter;
    private List<String> mTitle;
    /**
     * Counts shown in the first two tab titles; both start at 0 until an event arrives.
     */
    private int mState1Num;
    private int mState2Num;
    private int mState3Num;
    private int mDefaultIndex = 0;

    @Override
    public void onCreate(Bundle saveInstanceState, Bundle persistentState) {
        super.onCreate(saveInstanceState, persistentState);
        if (persistentState != null) {
            mDefaultIndex = persistentState.getInt("taskStateIndex", 0);
        }

        // A null value keeps the old count but still redraws. adapter is created in initParams, so
        // this callback expects the view to have been built before a value arrives.
        LiveDataEventBus.with("visit_task_state_1_num", Integer.class).observe(getLifecycleOwner(), num -> {
            if (num != null) {
                mState1Num = num;
            }
            updateTitle();
            adapter.notifyDataSetChanged();
        });

        LiveDataEventBus.with("visit_task_state_2_num", Integer.class).observe(getLifecycleOwner(), num -> {
            if (num != null) {
                mState2Num = num;
            }
            updateTitle();
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.visit_plan_task_fragment;
    }

    @Override
    protected void initParams(View parentView) {

        tab_layout = parentView.findViewById(R.id.tab_layout);
        view_pager = parentView.findViewById(R.id.view_pager);
        tab_layout.setupWithViewPager(view_pager);

        // The adapter receives this same list instance, and updateTitle mutates it in place, so
        // new titles reach the adapter without building a new one.
        mTitle = new ArrayList<>();
        updateTitle();
        List views = new ArrayList<>();
        views.add(VisitPlanActivity.TaskWithTypeFragment.getInstance(1));
        views.add(VisitPlanActivity.TaskWithTypeFragment.getInstance(2));
        views.add(VisitPlanActivity.TaskWithTypeFragment.getInstance(3));
        adapter = new SimpleViewPagerFragmentAdapter(getActivity().getSupportFragmentManager(), views, mTitle);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(mDefaultIndex, false);
    }

    private void updateTitle() {
        mTitle.clear();
        // With a count of 4, the first title reads "未开始(4)".
        mTitle.add("未开始(" + mState1Num + ")");
        mTitle.add("进行中(" + mState2Num + ")");
        // The third tab shows no count.
        mTitle.add("已结束");
    }

}
