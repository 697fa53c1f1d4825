/*
 * Screen where a user approves or denies a customer authorization request; in mType, 0 means
 * authorize and 1 means create. getCustomerAuthIntent turns a JSON object into intent extras.
 * onCreate reads those extras back, hands the consumer list to CustomerAuthPresenter and asks it
 * for the approval state. The presenter answers through the View callbacks: getAuthStateSuc fills
 * the list and footer, and the agree or deny buttons call responseWeChatAuth with 1 or 0. For type
 * 1, the presenter's needCreateCustomer flag makes agree first look the customer up by phone. If
 * no customer matches, ViewCustomerActivity creates one, and onActivityResult clears the flag and
 * approves.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.mvp.auth.CustomerAuthContract;
import com.calnoren.saas.mvp.auth.CustomerAuthPresenter;
import com.calnoren.saas.mvp.auth.modle.ConsumerDetail;
import com.calnoren.saas.mvp.auth.modle.ShopAdapter;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.right.RightManger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于授权客户的界面：新建的客户和关联的已有客户 类型 type：0 授权客户 1 创建客户
 */
public class CustomerAuthActivity extends BaseActivity implements CustomerAuthContract.View {
    private static final String TAG = "CustomerAuthActivity";

    @BindView(R.id.navbar_back_btn)
    TextView mNavbarBackBtn;
    @BindView(R.id.navbar_title_text)
    TextView mNavbarTitleText;
    @BindView(R.id.tv_agree)
    TextView mTvAgree;
    @BindView(R.id.tv_deny)
    TextView mTvDeny;

    @BindView(R.id.shop_list)
    ListView mShopList;
    /**
     * Rebuilt on every setCustomerList call. isApproved is fixed into it at that moment.
     */
    private ShopAdapter adapter = null;
    private String mApplyDate; // 申请日期
    private String mContactTel; // 微信客户的电话
    /**
     * Compared with 0 and 1 throughout. Any non-zero value also needs the shop promotion right
     * before agree or deny.
     */
    private int mType;//是否是申请新建客户
    Long consumerId;
    /**
     * Owns the consumer list and the needCreateCustomer flag that the callbacks below read and
     * change.
     */
    private CustomerAuthContract.PresenterInterface mPresenter;

    // 底部联系人信息
    TextView mTvCustomerPhone;
    /**
     * These footer views are assigned only in setCustomerList, so they are null until
     * getAuthStateSuc has run.
     */
    TextView mTvApplyTime;
    LinearLayout mAuthLayout;
    TextView mTvAuthState;
    TextView mNoMatchNoticeTxt;
    /**
     * Kept in a field so the confirm listener and onDestroy can dismiss it.
     */
    private AlertDialog mDenyDialog;

    /** 构建启动授权客户界面的 Intent */
    public static Intent getCustomerAuthIntent(Context context, JSONObject consumerInfo) {
        // Returns null here, so callers must check the result before starting the activity.
        if (context == null || consumerInfo == null) {
            return null;
        }

        String consumerPhone =
                JsonUtils.getString(consumerInfo, "consumerPhone", "");
        String applyTime = JsonUtils.getString(consumerInfo, "applyDate", "");
        int type = JsonUtils.getInt(consumerInfo, "type", 0);
        // A missing id becomes -1L, and buildConsumerDetailList repeats that same default.
        Long id = JsonUtils.getLong(consumerInfo, "id", -1L);
        String consumerName = JsonUtils.getString(consumerInfo, "consumerName", "");
        JSONArray consumerArray = JsonUtils.getJSONArray(consumerInfo, "consumerList");
        ArrayList<ConsumerDetail> list = new ArrayList<ConsumerDetail>();
        if (consumerArray != null) {
            try {
                // If parsing throws, list keeps the empty ArrayList set above. onCreate then sees
                // an empty list and falls back to id and consumerName.
                list = new Gson().fromJson(consumerArray.toString(),
                        new TypeToken<ArrayList<ConsumerDetail>>() {
                        }.getType());
            } catch (Exception e) {
                Log.e(TAG, "get array excetion");
            }
        }

        Intent intent = new Intent(context, CustomerAuthActivity.class);
        intent.putExtra("consumerPhone", consumerPhone);
        intent.putExtra("applyDate", applyTime);
        intent.putExtra("type", type);
        // onCreate reads this back with getParcelableArrayListExtra.
        intent.putExtra("consumerList", list);
        intent.putExtra("id", id);
        intent.putExtra("consumerName", consumerName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_auth);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Any exception while reading extras or creating the presenter closes the screen, and
        // initView is then skipped.
        try {
            mType = intent.getIntExtra("type", 0);
            mApplyDate = intent.getStringExtra("applyDate");
            mContactTel = intent.getStringExtra("consumerPhone");
            List<ConsumerDetail> conumerDetailList = intent.getParcelableArrayListExtra("consumerList");

            // A missing or empty consumerList means a single consumer built from the plain id and
            // consumerName extras.
            if (conumerDetailList == null || conumerDetailList.isEmpty()) {
                conumerDetailList = buildConsumerDetailList(intent);
                // For the non-null intent passed here, buildConsumerDetailList returns one item,
                // so this finish is reached only through the null checks.
                if (conumerDetailList == null || conumerDetailList.isEmpty()) {
                    finish();
                    return;
                }
            }

            mPresenter = new CustomerAuthPresenter(this, conumerDetailList);
            // Type 1 sets the flag, so the first agree tap runs a customer lookup before
            // approving.
            if (mType == 1) { // 需要查询客户信息
                mPresenter.setNeedCreateCustomer(true);
            }
            // getAuthStateSuc and getAuthStateFail are the View callbacks that show this state.
            mPresenter.getApprovalResult();
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            finish();
            return;
        }

        initView();
    }

    /**
     * Wraps the id extra (default -1) and the consumerName extra into a one-item list.
     */
    private List<ConsumerDetail> buildConsumerDetailList(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<ConsumerDetail> list = new ArrayList<ConsumerDetail>();
        ConsumerDetail detail = new ConsumerDetail();
        detail.setId(intent.getLongExtra("id", -1));
        detail.setName(intent.getStringExtra("consumerName"));
        list.add(detail);
        return list;
    }

    /** 初始化视图 */
    private void initView() {
        setNavTitle("客户授权");
    }

    @OnClick({R.id.navbar_back_btn, R.id.tv_agree, R.id.tv_deny})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn://返回
                finishThis();
                break;
            case R.id.tv_agree:
                // Type 0 skips the right check, and every other type needs hasShopPromoRigt.
                if(mType != 0 && !RightManger.getInstance(this).hasShopPromoRigt()){//拜访相关权限
                    showToast(R.string.no_shop_promoto_permission);
                    return;
                }
                // Only type 1 with the flag still set does the lookup by the user's cid and the
                // contact phone. Every other case approves at once with result 1.
                if (mType == 1 && mPresenter.needCreateCustomer()) {
                    User user = AppCache.getInstance().getUser();
                    // No cached user means there is no cid for the lookup, so a toast is shown
                    // instead.
                    if (user == null) {//用户异常提示
                        showToast(R.string.msg_request_iserr);
                        return;
                    }
                    mPresenter.getConsumerInfoList(user.getCid(), mContactTel);
                } else {
                    mPresenter.responseWeChatAuth(1, mType);
                }
                break;
            case R.id.tv_deny:
                if(mType != 0 && !RightManger.getInstance(this).hasShopPromoRigt()){//拜访相关权限
                    showToast(R.string.no_shop_promoto_permission);
                    return;
                }
                showDenySureDialog();
                break;
        }
    }

    /** 拒绝前弹框确认 */
    private void showDenySureDialog() {
        List<ConsumerDetail> list = mPresenter.getConumserList();
        // The confirmation is asked only when there are two or more consumers, and a single
        // consumer is denied right away.
        if (list != null && list.size() > 1) {
            mDenyDialog =
                    DialogUtils.showMakeSureThingDialog(CustomerAuthActivity.this,
                            getString(R.string.deny_notice_dialog), new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    mPresenter.responseWeChatAuth(0, mType);
                                    // Dismisses through the field, which holds this dialog once
                                    // showMakeSureThingDialog has returned.
                                    mDenyDialog.dismiss();
                                }
                            });
            // The dialog is shown only when it was created and the activity is not closing.
            if (mDenyDialog != null && !isFinishing()) {
                mDenyDialog.show();
                DialogUtils.setDilogHeight(CustomerAuthActivity.this, mDenyDialog, (float)0.32);
            }
        } else {
            // 拒绝审核
            mPresenter.responseWeChatAuth(0, mType);
        }
    }

    @Override
    public void showTips(String message) {
        showToast(message);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void getConsumerInfoSuc() {
        // Clearing the flag first means that after the lookup, approval goes straight through
        // responseWeChatAuth.
        mPresenter.setNeedCreateCustomer(false);
        mPresenter.responseWeChatAuth(1, mType);
    }

    @Override
    public void getConsumerInfoFail(String message) {
        if (StringUtils.isNotEmpty(message)) {
            showToast(message);
        } else {
            showToast(R.string.msg_net_iserr);
        }
    }

    @Override
    public void noMatchConsumer() {
        //没有匹配到客户信息-创建客户
        mPresenter.setNeedCreateCustomer(true);
        // Uses the first consumer's name and contact name together with the phone to prefill
        // customer creation. The flag stays true until onActivityResult gets a created id.
        ConsumerDetail consumerDetail = mPresenter.getConumserList().get(0);//取第一个名称
        Intent intent = ViewCustomerActivity.getViewCustomerIntent(
                CustomerAuthActivity.this, consumerDetail.getName(), consumerDetail.getContactName(), mContactTel);
        startActivityForResult(intent, CustomerAuthContract.REQUEST_CREATE_CODE);
    }

    @Override
    public void getAuthStateFail(String message) {
        if (StringUtils.isEmpty(message)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(message);
        }
    }

    /**
     * Each call makes a new adapter and adds another footer to mShopList.
     */
    private void setCustomerList(List<ConsumerDetail> list) {
        adapter = new ShopAdapter(this, list, mPresenter.isApproved());
        mShopList.setAdapter(adapter);
        // Despite the variable name, this layout is added below the list as a footer. Its child
        // views are cached in fields for getAuthStateSuc.
        View headerView = LayoutInflater.from(this).inflate(R.layout.auth_footer_layout, null);
        mTvCustomerPhone = (TextView) headerView.findViewById(R.id.tv_customer_phone);
        mTvApplyTime = (TextView) headerView.findViewById(R.id.tv_apply_time);
        mAuthLayout = (LinearLayout) headerView.findViewById(R.id.auth_state_layout);
        mTvAuthState = (TextView) headerView.findViewById(R.id.tv_auth_state);
        mNoMatchNoticeTxt = (TextView) headerView.findViewById(R.id.no_match_txt);
        mShopList.addFooterView(headerView, null, true);
        mShopList.setFooterDividersEnabled(false);
    }

    @Override
    public void getAuthStateSuc() {
        // With no consumers there is nothing to show, so the footer fields stay unset.
        if (mPresenter.getConumserList() == null || mPresenter.getConumserList().isEmpty()) {
            Log.e(TAG, "getAuthStateSuc consumer is null");
            return;
        }

        // An approved request shows only consumers with authState 1 under auth_suc. If none have
        // it, the full list is shown under auth_fail. For example, states [0, 1, 1] show two rows
        // marked success.
        if (mPresenter.isApproved()) {
            // 已经审核：显示已经审核的结果.
            List<ConsumerDetail> consumers = new ArrayList<ConsumerDetail>();
            for (ConsumerDetail consumerDetail : mPresenter.getConumserList()) {
                if (consumerDetail.getAuthState() == 1) {
                    consumers.add(consumerDetail);
                }
            }
            if (consumers.isEmpty()) {
                setCustomerList(mPresenter.getConumserList());
                mAuthLayout.setVisibility(View.VISIBLE);
                mTvAuthState.setText(R.string.auth_fail);
            } else {
                setCustomerList(consumers);
                mAuthLayout.setVisibility(View.VISIBLE);
                mTvAuthState.setText(R.string.auth_suc);
            }
            mNoMatchNoticeTxt.setVisibility(View.GONE);
            mAuthLayout.setVisibility(View.VISIBLE);
            showToast(R.string.has_checked);
        } else {
            // 未审核：显示操作按钮，如通过，拒绝
            setCustomerList(mPresenter.getConumserList());
            mAuthLayout.setVisibility(View.GONE);
            mTvAgree.setVisibility(View.VISIBLE);
            mTvDeny.setVisibility(View.VISIBLE);
            if (mType == 1) {
                mNoMatchNoticeTxt.setVisibility(View.VISIBLE);
            }
        }
        // Both branches have called setCustomerList above, so these footer fields are set by now.
        mTvCustomerPhone.setText(mContactTel);
        mTvApplyTime.setText(mApplyDate);
    }

    @Override
    public void approveFail(String message) {
        if (StringUtils.isEmpty(message)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(message);
        }
    }

    @Override
    public void approveSuc() {
        showToast(R.string.msg_success);
        // Closes the screen after a successful approve or deny.
        finish();
    }

    @Override
    public void hasChooseOneConsumer() {
        showToast(R.string.has_choose_one);
    }

    @Override
    public void startNewActivity(int type, Object object) {

    }

    @Override
    public void startNewActivityForResult(Object object) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the creation screen returns RESULT_OK with data. Cancelling leaves the
        // flag set, so the next agree tap looks the customer up again.
        if (requestCode == CustomerAuthContract.REQUEST_CREATE_CODE && resultCode == RESULT_OK && data != null) {
            mPresenter.setNeedCreateCustomer(false);
            // Stores the new customer id on the first consumer, as a string; a missing extra
            // becomes "-1". Approval then goes ahead.
            mPresenter.getConumserList().get(0).setConsumerId(String.valueOf(data.getLongExtra("CUSTOMER_ID", -1)));
            mPresenter.responseWeChatAuth(1, mType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving its activity's window.
        if(mDenyDialog != null && mDenyDialog.isShowing()){
            mDenyDialog.dismiss();
        }
    }
}
