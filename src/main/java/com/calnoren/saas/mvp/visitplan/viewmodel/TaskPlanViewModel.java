/*
 * Wraps the visit-task HTTP calls used by the plan screens. Instance methods create a new
 * MutableLiveData per call, observed with the caller's lifecycle owner, so results reach the
 * observer only while that owner is active. Static helpers call the Observer directly and pass
 * null on failure. Task lists for any state come from one endpoint, and the customer view flattens
 * in-progress tasks into their detail rows. Record detail and group images are delegated to
 * SaleManVisitOrderModelImpl.
 */
package com.calnoren.saas.mvp.visitplan.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.visitorder.SaleManVisitOrderModelImpl;
import com.calnoren.saas.mvp.visitplan.bean.TaskBean;
import com.calnoren.saas.mvp.visitplan.bean.TaskDetailsBean;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.VisitGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 拜访计划：任务、任务客户的查询与修改
 */
public class TaskPlanViewModel extends BaseAppPresenter {

    /**
     * 按状态(1未开始 2进行中 3已结束)查询任务，失败时返回空列表
     */
    public void loadTaskByType(int state, LifecycleOwner owner, Observer<List<TaskBean>> observer) {
        // The observer is registered before the request, and a separate LiveData per call keeps
        // results from different calls apart.
        MutableLiveData<List<TaskBean>> liveData = new MutableLiveData<>();
        liveData.observe(owner, observer);
        requestTasks(state, liveData::setValue);
    }

    /**
     * 进行中任务的所有客户
     */
    public void loadTaskByCustomer(LifecycleOwner owner, Observer<List<TaskDetailsBean>> observer) {
        MutableLiveData<List<TaskDetailsBean>> liveData = new MutableLiveData<>();
        liveData.observe(owner, observer);
        // State 2 selects in-progress tasks.
        requestTasks(2, tasks -> {
            List<TaskDetailsBean> list = new ArrayList<>();
            for (TaskBean task : tasks) {
                // Tasks with no detail list add nothing. For example, two tasks with 3 and 2
                // customers give 5 rows.
                if (task.getDetailList() == null) {
                    continue;
                }
                for (TaskDetailsBean detail : task.getDetailList()) {
                    // Copies the parent task's type so isBossTask works on each row.
                    detail.setVisitTaskType(task.getType());
                    list.add(detail);
                }
            }
            liveData.setValue(list);
        });
    }

    /**
     * Every failure path hands the observer an empty list rather than null, so callers can iterate
     * without checks.
     */
    private void requestTasks(int state, Observer<List<TaskBean>> observer) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);
        HttpUtils.postNew(Api.ACTION.getVisitTaskConsumer, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                showNetworkErrorToast();
                observer.onChanged(new ArrayList<>());
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                List<TaskBean> list = null;
                // A failed result and a successful one with no data both reach the else branch,
                // show the server's info text, and deliver an empty list.
                if (rsp.isResult() && rsp.getRetData() != null) {
                    list = mGson.fromJson(rsp.getRetData().toString(), new TypeToken<List<TaskBean>>() {
                    }.getType());
                } else {
                    showToast(rsp.getInfo());
                }
                observer.onChanged(list == null ? new ArrayList<>() : list);
            }
        });
    }

    /**
     * 创建或修改任务，整个任务（含客户列表）作为请求内容
     */
    public void createOrUpdateTaskPlan(TaskBean task, LifecycleOwner owner, Observer<ResultRsp> observer) {
        MutableLiveData<ResultRsp> liveData = new MutableLiveData<>();
        liveData.observe(owner, observer);
        // Prepares the task before the whole object is sent as the request body.
        task.buildCustomerId();
        showLoading();
        HttpUtils.postNew(Api.ACTION.createAndUpdateVisitTask, null, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                showNetworkErrorToast();
                // Delivers null on a network error and the raw response otherwise, so observers
                // must check for null and then isResult.
                liveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                hideLoading();
                liveData.setValue(rsp);
            }
        }, task);
    }

    /**
     * 取消整个任务
     */
    public static void cancelTask(TaskBean task, Observer<ResultRsp> observer) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", task.getId());
        postAction(Api.ACTION.cancelVisitTask, params, observer);
    }

    /**
     * 取消任务中的一个客户
     */
    public static void cancelTaskDetails(TaskDetailsBean details, Observer<ResultRsp> observer) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", details.getId());
        params.put("visitTaskId", details.getVisitTaskId());
        postAction(Api.ACTION.cancelVisitConsumer, params, observer);
    }

    /**
     * 查询任务状态，失败时回调 null
     */
    public static void getTaskStateByTaskId(String id, Observer<Integer> observer) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        postAction(Api.ACTION.getVisitTaskById, params, rsp -> {
            // A network error, a failed result or missing data all report null.
            if (rsp == null || !rsp.isResult() || rsp.getRetData() == null) {
                observer.onChanged(null);
                return;
            }
            // Parses the task and passes on only its state; an unparseable payload gives null.
            TaskBean task = new Gson().fromJson(rsp.getRetData().toString(), TaskBean.class);
            observer.onChanged(task == null ? null : task.getState());
        });
    }

    /**
     * 查询拜访记录，失败时回调 null
     */
    public static void getHistoryRecord(long recordId, Observer<ConsumerVisitRecord> observer) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", recordId);
        new SaleManVisitOrderModelImpl().requestSaleManVisitOrderDetail(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                // Assumes the model passes the record as the first argument on success.
                observer.onChanged((ConsumerVisitRecord) args[0]);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                observer.onChanged(null);
            }
        }, params);
    }

    /**
     * 查询拜访记录的分组照片，没有分组或失败时回调 null
     */
    @SuppressWarnings("unchecked")
    public static void requestAllGroupImgList(Map<String, Object> params, Observer<List<VisitGroup>> observer) {
        new SaleManVisitOrderModelImpl().requestAllGroupImgList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int state, Object... args) {
                // Empty arguments give null, the same as a failure.
                observer.onChanged(args.length > 0 ? (List<VisitGroup>) args[0] : null);
            }

            @Override
            public void onStateFail(int state, Object... args) {
                observer.onChanged(null);
            }
        }, params);
    }

    /**
     * Shows no loading or toast. It passes null on a network error and any response, successful or
     * not, otherwise.
     */
    private static void postAction(Api.ACTION action, Map<String, Object> params, Observer<ResultRsp> observer) {
        HttpUtils.postNew(action, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                observer.onChanged(null);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                observer.onChanged(rsp);
            }
        });
    }
}
