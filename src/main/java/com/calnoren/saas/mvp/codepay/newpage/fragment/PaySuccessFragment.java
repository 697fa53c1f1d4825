/*
 * Displays a finished payment: customer, payee, amount, fee rate, payment channel and expected
 * arrival date. BaseTabFragment.showPaySuccess writes payResult, mConsumer and mEmployee into the
 * cached instance and then makes it current. showInfo renders them when the view is built and
 * again on each later onUserVisible, so whichever happens last fills the screen. The menu opens
 * the collection records list, and the back button finishes the hosting activity.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoren.common.base.BaseAppFragment;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.codepay.CodePayListActivity;
import com.calnoren.saas.pojo.PayResult;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 收款成功页面
 */
public class PaySuccessFragment extends BaseAppFragment implements View.OnClickListener {

    /**
     * Package-private so that showPaySuccess can assign it directly. The page stays blank while
     * this field or either of the next two is null.
     */
    PayResult payResult = null;
    Consumer mConsumer;
    Salesman mEmployee;
    private View rl_time;
    private TextView rate_tv;
    private TextView paytype_tv;
    private TextView receivedtime_tv;
    private TextView actmoney_tv;
    private TextView cusname_tv;
    private TextView empname_tv;
    private TitlePopup titlePopup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay_success;
    }

    @Override
    protected void initParams(View parentView) {
        rl_time = findViewById(R.id.rl_time);
        rate_tv = findViewById(R.id.rate_tv);
        paytype_tv = findViewById(R.id.paytype_tv);
        receivedtime_tv = findViewById(R.id.receivedtime_tv);
        actmoney_tv = findViewById(R.id.actmoney_tv);
        cusname_tv = findViewById(R.id.cusname_tv);
        empname_tv = findViewById(R.id.empname_tv);
        ((TextView) findViewById(R.id.navbar_title_text)).setText("收款结果");
        findViewById(R.id.navbar_right_more).setVisibility(View.VISIBLE);

        findViewById(R.id.navbar_right_more).setOnClickListener(this);
        findViewById(R.id.navbar_back_btn).setOnClickListener(this);

        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(getContext(), "收款明细", R.drawable.zhangdan));
        titlePopup.setItemOnClickListener((item, position) -> {
            if (item.mTitle.equals("收款明细")) {
                Intent intent = new Intent(getContext(), CodePayListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        showInfo();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        showInfo();
    }

    private void showInfo() {
        try {
            // empname_tv stands in for all bound views. Nothing is drawn until initParams has run
            // and all three inputs are set.
            if (empname_tv == null || payResult == null || mConsumer == null || mEmployee == null)
                return;
            cusname_tv.setText(mConsumer.getName());
            empname_tv.setText(mEmployee.getName());
            if (payResult.getRecfeeAmtRate() != null) {
                // The rate is printed as a plain decimal with a percent sign appended, so 0.38
                // becomes "0.38%" inside the pay_success_rate string.
                rate_tv.setText(getResources().getString(R.string.pay_success_rate, payResult.getRecfeeAmtRate().toPlainString() + "%"));
            } else {
                rate_tv.setText("");
            }
            // toPlainString keeps large or small amounts out of scientific notation.
            actmoney_tv.setText(payResult.getAmt().toPlainString());
            String payType = payResult.getPayType();
            // WECHAT maps to 微信 and MSE to 微企付. Any other value is shown as 支付宝.
            String showPayType = "支付宝";
            if (payType.equals("WECHAT")) showPayType = "微信";
            else if (payType.equals("MSE")) showPayType = "微企付";
            paytype_tv.setText(showPayType);
            if (payResult.getPayTime() != null) {//到账时间需要单独处理
                rl_time.setVisibility(View.VISIBLE);
                // Only the first eight characters are read, as yyyyMMdd. The arrival date is the
                // next calendar day, with Calendar carrying over month and year ends, so the last
                // day of a year shows as January 1 of the next year, formatted yyyy-MM-dd.
                String s = payResult.getPayTime().substring(0, 8);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(simpleDateFormat.parse(s));
                calendar.add(Calendar.DAY_OF_MONTH, 1); // 日期加1(包含闰年的情况)
                Date tomorrow = calendar.getTime();
                receivedtime_tv.setText(simpleDateFormat1.format(tomorrow));
            } else {
                rl_time.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                // Back closes the whole activity rather than popping only this page.
                getActivity().finish();
                break;
            case R.id.navbar_right_more:
                titlePopup.show(v, 10);
                break;
        }
    }
}
