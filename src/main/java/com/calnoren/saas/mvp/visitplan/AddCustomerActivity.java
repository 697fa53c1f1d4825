/*
 * Activity that hosts a customer-picker fragment for adding customers to a task plan. open()
 * starts it for a result with request code 1 and passes the TaskBean under "data". initParams
 * collects the consumer ids of details in state 0 and hands them to the fragment. On confirm, the
 * task's detail list is replaced with the chosen customers and saved through TaskPlanViewModel; on
 * success it broadcasts a task-plan change, sets RESULT_OK and finishes.
 */
package com.calnoren.saas.mvp.visitplan;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.choosecustomer.SelectCustomerFragment;
import com.calnoren.saas.mvp.visitplan.bean.TaskBean;
import com.calnoren.saas.mvp.visitplan.bean.TaskDetailsBean;
import com.calnoren.saas.mvp.visitplan.viewmodel.TaskPlanViewModel;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.ArrayList;

public class AddCustomerActivity extends BaseAppActivity implements SelectCustomerFragment.OnConfirmListener {

    private TaskBean mData;

    public static void open(Activity act, TaskBean data) {
        Intent intent = new Intent(act, AddCustomerActivity.class);
        intent.putExtra("data", data);
        act.startActivityForResult(intent, 1);
    }

    @Override
    public TaskPlanViewModel getPresenter() {
        // ViewModelProviders.of(this) returns the same view model instance for this activity on
        // every call.
        return ViewModelProviders.of(this).get(TaskPlanViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pub_acitvity_empty;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void initParams() {
        // list stays null when there is no task or its detail list is null or empty. Otherwise it
        // holds only the consumer ids of details whose state is 0, and it may still be empty.
        mData = (TaskBean) getIntent().getSerializableExtra("data");
        ArrayList<Long> list = null;
        if (mData != null && mData.getDetailList() != null && mData.getDetailList().size() > 0) {
            list = new ArrayList<>();
            for (TaskDetailsBean x : mData.getDetailList()) {
                if (x.getState() == 0) {
                    list.add(x.getConsumerId());
                }
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment the manager still holds under the tag "user"; otherwise a new one is
        // created.
        SelectCustomerFragment fragment = (SelectCustomerFragment) fm.findFragmentByTag("user");
        if (fragment == null) {
            fragment = new SelectCustomerFragment();
        }
        fragment.title = "添加客户";
        fragment.users = list;
        // commitAllowingStateLoss lets the replace run even after the activity state has been
        // saved.
        fm.beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSingleClick(Consumer data) {
    }

    @Override
    public void onConfirmClick(ArrayList<Consumer> userIds) {
        // With nothing selected, a toast is shown and the page stays open.
        if (userIds.size() > 0) {
            ArrayList<TaskDetailsBean> detailsBeans = new ArrayList<>();
            for (Consumer user : userIds) {
                detailsBeans.add(new TaskDetailsBean().build(user));
            }
            // Replaces the whole detail list instead of appending to it: if three customers are
            // picked, the task is saved with exactly those three details.
            mData.setDetailList(detailsBeans);
            getPresenter().createOrUpdateTaskPlan(mData, this, rsp -> {
                // A null response ends silently and the page stays open.
                if (rsp == null) {
                    return;
                }
                if (rsp.isResult()) {
                    LiveDataEventHelper.notifyTaskPlanChangeAll();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showShort(rsp.getInfo());
                }
            });
        } else {
            ToastUtils.showShort("请选择客户");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch before normal dispatch.
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }
}
