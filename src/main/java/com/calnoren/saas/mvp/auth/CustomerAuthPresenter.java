/*
 * Presenter for the customer authorization page, working on a list of ConsumerDetail objects
 * shared with the caller. getConsumerInfoList looks up a consumer by phone and writes the server's
 * consumer id into the first detail. getApprovalResult asks for the approval state of every detail
 * by id and rewrites each detail's auth state in place. responseWeChatAuth then posts one approve
 * or deny item per detail. Each outcome is reported through the view, and mIsNeedCreateCustomer is
 * only a flag that the page reads and sets.
 */
package com.calnoren.saas.mvp.auth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.auth.modle.ConsumerDetail;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAuthPresenter implements CustomerAuthContract.PresenterInterface {
    private static final String TAG = "CustomerAuthPresenter";
    private CustomerAuthContract.View mView;
    /**
     * The caller's list itself, not a copy: the presenter changes its elements' ids and states in
     * place, and getConumserList returns the same reference.
     */
    private List<ConsumerDetail> mConsumerDetailList;
    /** 没有找到匹配的客户，并且服务器给出的恢复为 可以创建 */
    private boolean mIsNeedCreateCustomer = false;

    /**
     * CustomerAuthPresenter.
     *
     * @param view the customer auth list mView.
     * @param consumerList the consumer detail list.
     */
    public CustomerAuthPresenter(CustomerAuthContract.View view, List<ConsumerDetail> consumerList) {
        mView = view;
        mConsumerDetailList = consumerList;
    }

    /** 按手机号查询客户信息 */
    @Override
    public void getConsumerInfoList(Long cid, String consumer) {
        mView.showLoading();
        // TreeMap keeps the request parameters ordered by key.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("cid", String.valueOf(cid));
        paramsMap.put("consumerPhone", consumer);
        Api.ACTION action = Api.ACTION.GETCONSUMERINFO;
        HttpUtils.post(action, paramsMap, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                // The message falls back to an empty string when no exception object is supplied.
                mView.getConsumerInfoFail(e != null ? e.getMessage() : "");
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp != null) {
                    if (rsp.isResult()) {
                        // A successful result with no data counts as "no matching consumer".
                        if (null == rsp.getRetData()) {
                            mView.noMatchConsumer();
                        } else {
                            mView.hideLoading();
                            Gson gson = new Gson();

                            // The result data is read as a JSON array of Consumer through its
                            // string form.
                            List<Consumer> contactList =
                                    gson.fromJson(rsp.getRetData().toString(), new TypeToken<List<Consumer>>() {
                                    }.getType());
                            if (null != contactList && !contactList.isEmpty()) {
                                // Only the first detail gets an id, and it comes from the first
                                // returned consumer; any other consumers are ignored.
                                if (null != mConsumerDetailList && !mConsumerDetailList.isEmpty()) {
                                    ConsumerDetail consumerDetail = mConsumerDetailList.get(0);
                                    consumerDetail.setConsumerId(String.valueOf(contactList.get(0).getId()));
                                    mView.getConsumerInfoSuc();
                                }
                            } else {
                                mView.noMatchConsumer();
                            }
                        }
                    } else {
                        mView.hideLoading();
                        mView.getConsumerInfoFail(rsp.getInfo());
                    }
                } else {
                    mView.hideLoading();
                    mView.getConsumerInfoFail("");
                }
            }
        });

    }

    /**
     * 没有找到匹配的客户，外部页面对此字段进行控制和修改，是否需要创建客户给，服务器返回值
     */
    @Override
    public boolean needCreateCustomer() {
        return mIsNeedCreateCustomer;
    }

    /**
     * 设置是否可以创建客户，管理 需要创建客户资料的，和 需要审批页面
     */
    @Override
    public void setNeedCreateCustomer(boolean isCreateCustomer) {
        mIsNeedCreateCustomer = isCreateCustomer;
    }

    /** 查询 客户的 审批结果 */
    @Override
    public void getApprovalResult() {
        // Ids are collected from every detail into a JSON array string; for example, details with
        // ids 5 and 8 give "[5,8]".
        if (null != mConsumerDetailList && !mConsumerDetailList.isEmpty()) {
            JSONArray idArray = new JSONArray();
            for (ConsumerDetail consumerDetail : mConsumerDetailList) {
                idArray.put(consumerDetail.getId());
            }
            mView.showLoading();
            Api.ACTION action = Api.ACTION.GET_APPROVALRESULT;
            Map<String, Object> paramsMap1 = new TreeMap<>();
            paramsMap1.put("ids", idArray.toString());
            // The company id comes from the cached logged-in user, not from the details.
            paramsMap1.put("cid", AppCache.getInstance().getUser().getCid());
            HttpUtils.postNew(action, paramsMap1, new MainCallBack(MainApplication.getContext()) {
                @Override
                public void onError(Call call, Exception e) {
                    mView.hideLoading();
                    mView.getAuthStateFail("");
                }

                @Override
                public void onResponseBack(ResultRsp rsp) {
                    mView.hideLoading();
                    // A null response is reported as success, with the detail states left
                    // unchanged.
                    if (null == rsp) {
                        mView.getAuthStateSuc();
                    } else if (rsp.isResult()) {
                        // The states are parsed only when the data is actually a JSONArray
                        // instance.
                        if (null != rsp.getRetData() && rsp.getRetData() instanceof JSONArray) {
                            // 返回的数组中每项含 id 和 approval
                            pareseApproveData((JSONArray) rsp.getRetData());
                            mView.getAuthStateSuc();
                        } else {
                            // 没有返回审批数据，全部设为未审批通过
                            setAllNoApprove();
                            mView.getAuthStateSuc();
                        }
                    } else {
                        mView.getAuthStateFail(rsp.getInfo());
                    }
                }
            }, null,false,null);
            // Returning here keeps the empty-list failure below from also firing.
            return;
        }
        // Reached when the detail list is null or empty, without any request.
        mView.getAuthStateFail("");

    }

    @Override
    public List<ConsumerDetail> getConumserList() {
        return mConsumerDetailList;
    }

    @Override
    public boolean isApproved() {
        // Only the first detail decides the result, and any state other than AUTH_STATE_NO_APPROVE
        // (3) returns true, including 2 and -1.
        if (null != mConsumerDetailList && !mConsumerDetailList.isEmpty()) {
            ConsumerDetail consumerDetail = mConsumerDetailList.get(0);
            return consumerDetail.getAuthState() != CustomerAuthContract.AUTH_STATE_NO_APPROVE;
        }
        return false;
    }

    /**
     * For each detail, its state is first set to AUTH_STATE_APPROVE_NOT_PASS, then every server
     * entry is scanned; an entry with the same id and approval 1 makes it PASS, and a matching
     * entry without approval 1 makes it NO_APPROVE. For example, details 5 and 8 with server data
     * [{id:5,approval:1}] end as 5 = PASS and 8 = NOT_PASS. An empty array leaves every state as
     * it was.
     */
    private void pareseApproveData(JSONArray jsonArray) {
        if (null != jsonArray && jsonArray.length() > 0) {
            for (ConsumerDetail consumerDetail : mConsumerDetailList) {
                // 将状态设置为未审批通过
                consumerDetail.setAuthState(CustomerAuthContract.AUTH_STATE_APPROVE_NOT_PASS);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        if (null != jsonArray.get(i)) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // 循环遍历列表，找到 ID相同的
                            Long serverId = JsonUtils.getLong(jsonObj, CustomerAuthContract.ID, -1L);
                            if (serverId.equals(consumerDetail.getId())) {
                                if (jsonObj.has("approval") && jsonObj.getInt("approval") == 1) {
                                    consumerDetail.setAuthState(CustomerAuthContract.AUTH_STATE_APPROVE_PASS);
                                } else {
                                    consumerDetail.setAuthState(CustomerAuthContract.AUTH_STATE_NO_APPROVE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A bad entry is logged and skipped, and the scan goes on with the next
                        // entry.
                        Log.e(TAG, "pareseApproveData error = " + e.getMessage());
                    }

                }
            }
        }
    }

    /**
     * Every detail is set to AUTH_STATE_APPROVE_NOT_PASS (2), the same state pareseApproveData
     * gives details without a server entry.
     */
    private void setAllNoApprove() {
        for (ConsumerDetail consumerDetail : mConsumerDetailList) {
            consumerDetail.setAuthState(CustomerAuthContract.AUTH_STATE_APPROVE_NOT_PASS);
        }
    }

    @Override
    public void responseWeChatAuth(int operaType, int type) {
        // Fails only when approving with no detail chosen; that case skips the request and goes to
        // hasChooseOneConsumer.
        if (checkHasOnChoose(operaType)) {
            mView.showLoading();
            Api.ACTION action = Api.ACTION.RESPONSE_WECHAT_AUTH;
            Map<String, Object> paramsMap = new TreeMap<>();
            List<Map<String, Object>> httpList = new ArrayList<>();
            // Every detail yields one item, whether or not it is chosen, so the server gets a
            // decision for each.
            for (ConsumerDetail consumerDetail : mConsumerDetailList) {
                Map<String, Object> itemDetailMap = new TreeMap<>();
                itemDetailMap.put(CustomerAuthContract.ID, consumerDetail.getId());
                // -1 is sent when a detail has no consumer id yet, for example when the phone
                // lookup found nothing.
                itemDetailMap.put("consumerId",
                        StringUtils.isEmpty(consumerDetail.getConsumerId()) ? -1 : consumerDetail.getConsumerId());
                // 不审批时全部传拒绝
                if (operaType == CustomerAuthContract.APPROVE_DENY) {
                    itemDetailMap.put("approval", CustomerAuthContract.APPROVE_DENY);
                } else {
                    if (consumerDetail.isChoosed()) {
                        // 有点击中
                        itemDetailMap.put("approval", CustomerAuthContract.APPROVE_PASS);
                    } else {
                        // 没有点击中
                        itemDetailMap.put("approval", CustomerAuthContract.APPROVE_DENY);
                    }
                }
                httpList.add(itemDetailMap);
            }
            // The items travel as one JSON string; TreeMap key order gives items like
            // {"approval":1,"consumerId":"12","id":5}.
            String data = new Gson().toJson(httpList);
            // The page type (0 scan, 1 no match) from CustomerAuthContract.
            paramsMap.put("type", type);
            paramsMap.put("data", data);
            HttpUtils.postNew(action, paramsMap, new MainCallBack(MainApplication.getContext()) {
                @Override
                public void onError(Call call, Exception e) {
                    mView.hideLoading();
                    mView.approveFail(e != null ? e.getMessage() : "");
                }

                @Override
                public void onResponseBack(ResultRsp rsp) {
                    mView.hideLoading();
                    if (null == rsp) {
                        mView.approveFail("");
                    } else {
                        if (rsp.isResult()) {
                            mView.approveSuc();
                        } else {
                            mView.approveFail(rsp.getInfo());
                        }
                    }
                }
            }, null,false,null);

            // Returning here keeps the nothing-chosen callback below from running after a request
            // is sent.
            return;
        }

        mView.hasChooseOneConsumer();

    }

    /**
     * Returns false only when operaType is APPROVE_PASS and no detail is chosen; for example,
     * operaType 0 with nothing chosen returns true, and every item is then sent as deny.
     */
    private boolean checkHasOnChoose(int operaType) {
        if (operaType == CustomerAuthContract.APPROVE_PASS) {
            boolean hasChoose = false;
            for (ConsumerDetail consumerDetail : mConsumerDetailList) {
                if (consumerDetail.isChoosed()) {
                    hasChoose = true;
                    break;
                }
            }

            if (!hasChoose) {
                return false;
            }
        }

        return true;
    }

}
