/*
 * Hosts the new collect-payment flow in one screen by swapping cached fragments inside
 * R.id.fl_content through a FragmentCacheManager. The static entry openByBill marks the launch
 * with type 1 and passes the bill, so initParams opens straight on the payment-type page; any
 * other launch starts on customer selection. Picking a customer there calls back onSingleClick,
 * which switches to the payment-type page and hands it the consumer. Fragments reach the shared
 * manager through getFullManager.
 */
package com.calnoren.saas.mvp.codepay.newpage;

import android.content.Context;
import android.content.Intent;

import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.choosecustomer.SelectCustomerFragment;
import com.calnoren.saas.mvp.codepay.CodePayPresenter;
import com.calnoren.saas.mvp.codepay.newpage.fragment.CodePayTypeFragment;
import com.calnoren.saas.mvp.codepay.newpage.fragment.PaySuccessFragment;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.ArrayList;

public class CodePayNewActivity extends BaseAppActivity<CodePayPresenter> implements SelectCustomerFragment.OnConfirmListener {

    private CodePayTypeFragment mPayTypeFragment;
    /**
     * Created in initParams, so getFullManager returns null before that runs.
     */
    private FragmentCacheManager manager;

    /**
     * 订单入口收钱
     * @param context
     * @param saleBill
     * @param billId
     */
    public static void openByBill(Context context, SaleBill saleBill, String billId) {
        Intent intent = new Intent(context, CodePayNewActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("bill", saleBill);
        intent.putExtra("billId", billId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_pay_new;
    }

    @Override
    protected void initParams() {
        manager = new FragmentCacheManager(this,R.id.fl_content);
        mPayTypeFragment = new CodePayTypeFragment();
        // All three pages are registered up front so that later switches only select by key;
        // f_jh_pay_success is never selected anywhere in this class.
        manager.addFragmentToCache("f_pay_type",mPayTypeFragment);
        manager.addFragmentToCache("f_first_customer",SelectCustomerFragment.buildSingleOld());
        manager.addFragmentToCache("f_jh_pay_success",new PaySuccessFragment());

        // A missing extra defaults to 0, so a launch without a type lands on customer selection.
        if (getIntent().getIntExtra("type",0) == 1){
            manager.setCurrentFragment("f_pay_type");
        }else{
            manager.setCurrentFragment("f_first_customer");
        }

    }

    public FragmentCacheManager getFullManager() {
        return manager;
    }

    @Override
    protected String getPageName() {
        return "收钱码New";
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }


    @Override
    public void onSingleClick(Consumer consumer) {
        // mPayTypeFragment is the same instance cached under f_pay_type, so the customer update
        // reaches the page that was just shown.
        manager.setCurrentFragment("f_pay_type");
        mPayTypeFragment.updateCustomer(consumer);
    }

    @Override
    public void onConfirmClick(ArrayList<Consumer> consumerIds) {

    }

    @Override
    public void onBack() {
        onBackPressed();
    }
}
