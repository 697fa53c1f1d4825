/*
 * Shows the user a sectioned list of pay accounts and returns the ids of the chosen ones to the
 * caller. The static factory methods build the launching Intent, and onCreate reads those extras
 * to decide single or multi select, the maximum count and which kind of list to show. The list
 * itself comes from a SelectPayAccountsPresenter, which also owns all selection state and calls
 * back into this view through updateListView and directChosen. The result is sent with setResult
 * under Constants.PAY_ACCOUNT_SELECT, with a "selectedIdJson" extra that holds the ids as a JSON
 * array.
 */
package com.calnoren.saas.mvp.paymethod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.mvp.paymethod.model.ListItem;
import com.calnoren.saas.mvp.paymethod.model.PayAcountAdapter;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectPayAccountsActivity extends BaseActivity implements SelectPayAccountsContract.View{
    private RecyclerView mAccountsListView;
    private PayAcountAdapter mAdapter;

    private SelectPayAccountsContract.PresenterInterface mPresenter;
    private String type = null;

    private boolean mSingleSelect = false;

    private Button bSubmit;//选择按钮
    private TextView tvBackUp;//返回按钮

    private Gson gson;//json解析

    public static Intent getSelectPayAccountIntentWithMaxChooseCount(Context context,
                                                          String type,int maxChooseCount , String customerMoneyJson){
        // Each extra is added only when it carries a real value, so onCreate's defaults apply
        // otherwise: no TYPE means an empty type and the normal account list.
        Intent intent = new Intent(context,SelectPayAccountsActivity.class);
        if(StringUtils.isNotEmpty(type)){
            intent.putExtra("TYPE",type);
        }
        if(StringUtils.isNotEmpty(customerMoneyJson)){
            intent.putExtra("customerMoneyJson",customerMoneyJson);
        }
        // A count of zero or less is left out, so onCreate reads -1 and the presenter keeps its
        // own default limit of 2.
        if(maxChooseCount>0){
            intent.putExtra("maxCount", maxChooseCount);
        }
        return intent;
    }

    /**
     * 选择支付账户
     * @param context
     * @param type
     * @param customerMoneyJson 客户预付款类型金额
     * @return
     */
    public static Intent getSelectaPayAccountIntent(Context context, String type, String customerMoneyJson){
        // Same as the max-count variant but without a limit, so a multi-select screen here allows
        // at most two accounts.
        Intent intent = new Intent(context,SelectPayAccountsActivity.class);
        if(StringUtils.isNotEmpty(type)){
            intent.putExtra("TYPE",type);
        }
        if(StringUtils.isNotEmpty(customerMoneyJson)){
            intent.putExtra("customerMoneyJson",customerMoneyJson);
        }

        return intent;
    }

    /**
     * 选择支付账户，可指定单选
     * @param context
     * @param type
     * @param isSingleSelect 是不是单选,true:单选
     * @return
     */
    public static Intent getSelectaPayAccountIntent(Context context, String type, boolean isSingleSelect){
        Intent intent = new Intent(context,SelectPayAccountsActivity.class);

        if(StringUtils.isNotEmpty(type)){
            intent.putExtra("TYPE",type);
        }

        // The flag is always put, unlike TYPE; when it is true the presenter caps the selection at
        // one item.
        intent.putExtra("SINGLESELECT",isSingleSelect);

        return intent;
    }

    /**
     * 采购选择支付账户
     * @param context
     * @param type
     * @param supllieAccountinfo 供应商预付款信息
     * @return
     */
    public static Intent getSelectaPayforPurchaseIntent(Context context, String type, String supllieAccountinfo){
        Intent intent = new Intent(context,SelectPayAccountsActivity.class);
        // The supplier prepay JSON goes under SUPPLIEACCOUNT; onCreate turns it into a
        // SupplierAccount for the supplier prepay section of the list.
        if(StringUtils.isNotEmpty(type)){
            intent.putExtra("TYPE",type);
        }
        if(StringUtils.isNotEmpty(supllieAccountinfo)){
            intent.putExtra("SUPPLIEACCOUNT",supllieAccountinfo);
        }
        return intent;
    }

    /******************************************生命周期***************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_payaccounts_new);
        super.onCreate(savedInstanceState);
        Intent mItent = getIntent();
        if(mItent==null){
            return;
        }
        mSingleSelect=mItent.getBooleanExtra("SINGLESELECT",false);
        type=mItent.getStringExtra("TYPE");//拿到本次操作的类型,去分别判断应该展示哪些支付方式
        // An empty string rather than null lets initView and the presenter call type.equals
        // without a null check, and it falls through to the normal list.
        if (StringUtils.isEmpty(type)) {
            type = "";
        }
        // The presenter must exist before initView, which may switch it to direct-return mode.
        mPresenter = new SelectPayAccountsPresenter(this,mSingleSelect);
        int mChoosenItemCount = mItent.getIntExtra("maxCount", -1);
        // maxCount only matters for multi select; in single mode the presenter constructor has
        // already fixed the limit at 1.
        if(!mSingleSelect) {//多选时设置最多可选数量
            if (mChoosenItemCount > 0) {
                mPresenter.setMaxChosenItemCount(mChoosenItemCount);
            }
        }
        // initView also creates gson, so it has to run before the SUPPLIEACCOUNT JSON is parsed
        // below.
        initView();

        String supplieAccountJson = getIntent().getStringExtra("SUPPLIEACCOUNT");
        SupplierAccount account = null;
        if(StringUtils.isNotEmpty(supplieAccountJson)){
            account = gson.fromJson(supplieAccountJson,SupplierAccount.class);
        }
        String customerMoneyJson = getIntent().getStringExtra("customerMoneyJson");

        // The presenter keeps this same list object, and the adapter shows it; selection flags the
        // presenter sets on its items appear after updateListView.
        ArrayList<ListItem> list = mPresenter.getAccountList(type, account, customerMoneyJson);

        //设置适配器
        mAdapter = new PayAcountAdapter(this, list);

        mAccountsListView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(mOnItemClickListener);

        //对支付账号进行回显
        Serializable chooseAccount = getIntent().getSerializableExtra("chooseAccount");
        if(chooseAccount!=null){
            // The extra is cast without a check, so it must hold an ArrayList of Account objects
            // or the loop below fails.
            ArrayList<Account> chosenAccounts = (ArrayList<Account>) chooseAccount;

            if(list!=null && list.size()>0){
                for(Account chosenAccount:chosenAccounts){
                    for(ListItem item:list){
                        // Matches go by Account.equals and are replayed as clicks; onItemClick
                        // toggles, so an item matched twice ends up unselected, and beyond the
                        // limit the oldest choice is dropped.
                        if(item.getAccount()!=null && item.getAccount().equals(chosenAccount)){
                            Log.i("上次勾选：" + chosenAccount.getId()+","+chosenAccount.getName());
                            mPresenter.onItemClick(item);
                        }
                    }
                }
            }

        }


    }

    /******************************************非父类方法**************************************************/
    private void initView() {
        // The default title is set first and then replaced for the two special types, which cannot
        // both match.
        setNavTitle(R.string.text_button_mod_pay);
        if (type.equals("TYPE_SELECT_PRE")) {
            setNavTitle(R.string.text_select_pre);
        }

        if(type.equals("TYPE_SELECT_PAID")){
            setNavTitle(R.string.text_select_paid);
        }

        setmNameForMobclickAgent(getNavTitle());

        mAccountsListView = (RecyclerView) findViewById(R.id.account_list);
        mAccountsListView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        bSubmit = (Button) findViewById(R.id.b_submit);
        tvBackUp = (TextView) findViewById(R.id.navbar_back_btn);
        tvBackUp.setVisibility(View.VISIBLE);
        tvBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
        //单选且为已支付类型时,隐藏按钮,走直接返回
        if(mSingleSelect && "TYPE_SELECT_PAID".equals(type)){
            // In single select on the paid type there is no submit step: one tap on an account
            // returns at once through directChosen.
            bSubmit.setVisibility(View.GONE);
            mPresenter.setDirectReturn();
        }
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //客户端校验是否选择了支付账户
                if (mPresenter.checkSelectState()) {
                    Intent data = new Intent();
                    // Only account ids go back, in the order they were chosen, for example [12,15]
                    // when cash 12 was picked before bank 15.
                    data.putExtra("selectedIdJson", gson.toJson(mPresenter.getSelectAccountList()));
                    // Callers must check for PAY_ACCOUNT_SELECT (29999) rather than RESULT_OK.
                    setResult(Constants.PAY_ACCOUNT_SELECT, data);
                    finish();
                }else{
                    showToast(R.string.msg_pay_account_valid);
                }
            }
        });
        // gson is created only here, so any use of it before initView runs would hit a null field.
        gson = new Gson();
    }

    @Override
    public void directChosen(){
        // Called by the presenter right after a tap in direct-return mode; if nothing is selected
        // it simply does nothing and shows no toast.
        if(mPresenter.checkSelectState()){
            Intent data = new Intent();
            data.putExtra("selectedIdJson", gson.toJson(mPresenter.getSelectAccountList()));
            setResult(Constants.PAY_ACCOUNT_SELECT, data);
            finish();
        }
    }

    @Override
    public void showLoading() {
        // 该界面不需要加载框
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showTips(String tips) {
        showToast(tips);

    }

    @Override
    public void startNewActivity(int requestCode, Object transmitData) {

    }

    @Override
    public void startNewActivityForResult(Object transmitData) {

    }

    @Override
    public void updateListView() {
        // The presenter may call this before onCreate has created the adapter, so a null adapter
        // is skipped.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private PayAcountAdapter.OnItemClickListener mOnItemClickListener = new PayAcountAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListItem item) {

            // Taps go straight to the presenter, which changes the item flags and then asks this
            // view to refresh.
            mPresenter.onItemClick(item);
        }
    };
}
