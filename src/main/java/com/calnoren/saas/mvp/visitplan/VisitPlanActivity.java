/*
 * Hosts a visit plan screen with two tabs, task and customer, each a DelegateFragment that wraps a
 * UI delegate and forwards lifecycle calls to it. initParams either reuses fragments the
 * FragmentManager restored by tag or adds both, with the customer one hidden, then builds tabs
 * whose selection matches the visible fragment. Selecting a tab shows one fragment and hides the
 * other, and a LiveData bus event updates the customer tab's count. onNewIntent returns to the
 * task tab and hands the new intent to both delegates.
 */
package com.calnoren.saas.mvp.visitplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.sum.library.app.delegate.BaseAppUiDelegate;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;

/**
 * 拜访计划：任务 / 客户 两个页签
 */
public class VisitPlanActivity extends BaseAppActivity {

    private static final String KEY_TASK_STATE_INDEX = "taskStateIndex";
    private static final String TAG_TASK = "task";
    private static final String TAG_CUSTOMER = "customer";

    private TabLayout mTabLayout;
    private DelegateFragment mTaskFragment;
    private DelegateFragment mCustomerFragment;

    /**
     * 打开任务页签，并定位到任务状态(1未开始 2进行中 3已结束)
     */
    public static void openByTask(Context context, int taskState) {
        // taskState 1 to 3 becomes index 0 to 2. For example, 2 (in progress) is stored as 1.
        Intent intent = new Intent(context, VisitPlanActivity.class);
        intent.putExtra(KEY_TASK_STATE_INDEX, taskState - 1);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.visit_plan_activity;
    }

    @Override
    protected String getPageName() {
        return "拜访计划";
    }

    @Override
    protected Class getPresenterClass() {
        // No presenter; this screen's logic lives in the fragment delegates.
        return null;
    }

    @Override
    protected void initParams() {
        initTitle(getString(R.string.text_visit_plan));
        mTitleView.addRightImageButton(R.drawable.icon_add, v -> VisitPlanAddActivity.open(this));

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores both fragments, so looking them up by tag
        // avoids adding duplicates. Only the task fragment is tested because both are added in the
        // same transaction.
        mTaskFragment = (DelegateFragment) fm.findFragmentByTag(TAG_TASK);
        mCustomerFragment = (DelegateFragment) fm.findFragmentByTag(TAG_CUSTOMER);
        if (mTaskFragment == null) {
            mTaskFragment = new TaskFragment();
            // Forwards the launch extras, including taskStateIndex from openByTask, as the task
            // fragment's arguments.
            mTaskFragment.setArguments(getIntent().getExtras());
            mCustomerFragment = new CustomerFragment();
            // commitNow makes both fragments exist at once, so the isHidden calls below have
            // something to query.
            fm.beginTransaction()
                    .add(R.id.fragment_container, mTaskFragment, TAG_TASK)
                    .add(R.id.fragment_container, mCustomerFragment, TAG_CUSTOMER)
                    .hide(mCustomerFragment)
                    .commitNow();
        }

        mTabLayout = findViewById(R.id.tabLayout);
        // The second argument marks the tab as selected, so after a restore that left the customer
        // fragment visible, the customer tab comes back selected.
        mTabLayout.addTab(mTabLayout.newTab().setText("任务"), mCustomerFragment.isHidden());
        mTabLayout.addTab(mTabLayout.newTab().setText("客户"), !mCustomerFragment.isHidden());
        // The listener is attached after the tabs are added, so the initial selection does not
        // trigger showTab.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 客户数量由客户页签发出
        LiveDataEventBus.with("visit_task_customer_num", Integer.class).observe(this, num -> {
            // Tab index 1 is the customer tab. A null count shows 0, and a count of 5 shows
            // "客户(5)". The observer is bound to this activity's lifecycle.
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            if (tab != null) {
                tab.setText("客户(" + (num == null ? 0 : num) + ")");
            }
        });
    }

    private void showTab(int position) {
        // Position 0 shows the task fragment; any other position shows the customer fragment.
        DelegateFragment show = position == 0 ? mTaskFragment : mCustomerFragment;
        DelegateFragment hide = position == 0 ? mCustomerFragment : mTaskFragment;
        // commitAllowingStateLoss lets the switch run even after state is saved, at the cost of
        // possibly losing this show/hide state.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the launching
        // one.
        setIntent(intent);
        // If the task tab is already selected, this only fires onTabReselected, which does
        // nothing, so the task fragment stays shown.
        mTabLayout.selectTab(mTabLayout.getTabAt(0));
        // Both fragments need their views created first, because the delegate is only assigned in
        // onCreateView.
        mTaskFragment.getDelegate().onNewIntent(intent);
        mCustomerFragment.getDelegate().onNewIntent(intent);
    }

    /**
     * 承载一个界面代理的 Fragment：转发生命周期，第一次可见时通知代理
     */
    public abstract static class DelegateFragment extends Fragment {

        private BaseAppUiDelegate mDelegate;
        /**
         * Keeps onFragmentFirstVisible to a single call per fragment instance.
         */
        private boolean mFirstVisible = true;

        protected abstract BaseAppUiDelegate createDelegate();

        BaseAppUiDelegate getDelegate() {
            return mDelegate;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // A new delegate is made each time the view is created. attach binds it to the
            // activity and this fragment before it builds the view.
            mDelegate = createDelegate();
            mDelegate.attach(requireActivity(), this);
            return mDelegate.createView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs before the delegate's onResume, so first-visible setup happens ahead of resume
            // work.
            checkFirstVisible();
            mDelegate.onResume();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            // The hidden customer fragment is already resumed, so its first visibility arrives
            // here when showTab(1) unhides it.
            checkFirstVisible();
        }

        private void checkFirstVisible() {
            // Visibility requires both resumed and not hidden. For example, the customer fragment
            // resumes while hidden and nothing fires; later unhiding it calls
            // onHiddenChanged(false), and the delegate is notified once.
            if (mFirstVisible && isResumed() && !isHidden()) {
                mFirstVisible = false;
                mDelegate.onFragmentFirstVisible();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            mDelegate.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Ends the delegate along with the view it created, so a recreated view gets a fresh
            // delegate from onCreateView.
            mDelegate.onDestroy();
        }
    }

    public static class TaskFragment extends DelegateFragment {
        @Override
        protected BaseAppUiDelegate createDelegate() {
            return new VisitByTaskDelegate();
        }
    }

    public static class CustomerFragment extends DelegateFragment {
        @Override
        protected BaseAppUiDelegate createDelegate() {
            return new VisitByCustomerDelegate();
        }
    }

    /**
     * 某一任务状态的任务列表
     */
    public static class TaskWithTypeFragment extends DelegateFragment {

        /**
         * The state is stored under the "task_state" argument for the delegate to read.
         */
        public static TaskWithTypeFragment getInstance(int taskState) {
            TaskWithTypeFragment fragment = new TaskWithTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("task_state", taskState);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        protected BaseAppUiDelegate createDelegate() {
            return new VisitByTaskWithTypeDelegate();
        }
    }
}
