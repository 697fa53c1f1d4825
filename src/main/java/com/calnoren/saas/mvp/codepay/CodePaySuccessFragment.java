/*
 * Shows the same payment result as CodePaySuccessActivity, but as a fragment inside
 * CodePayActivity, reading typed values from the host instead of an intent extra. onCreateView
 * binds the six text views to the view built by the base class; initParams wires the navigation
 * bar and overflow popup and fills the views once, and onHiddenChanged refills them whenever the
 * fragment is shown again. The back button finishes the host activity rather than only this
 * fragment.
 */
package com.calnoren.saas.mvp.codepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sum.library.app.BaseFragment;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.PayResult;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CodePaySuccessFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.cusname_tv)
    TextView cusnameTv;
    @BindView(R.id.empname_tv)
    TextView emnameTv;
    @BindView(R.id.rate_tv)
    TextView rate_tv;
    @BindView(R.id.actmoney_tv)
    TextView actmoney_tv;
    @BindView(R.id.paytype_tv)
    TextView paytype_tv;
    @BindView(R.id.receivedtime_tv)
    TextView receivedtime_tv;

    private TitlePopup titlePopup;

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class builds the view from getLayoutId; binding to that returned view is what
        // sets the @BindView fields that showInfo reads.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initParams(View view) {
        ((TextView) findViewById(R.id.navbar_title_text)).setText("收款结果");
        findViewById(R.id.navbar_right_more).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar_right_more).setOnClickListener(this);
        findViewById(R.id.navbar_back_btn).setOnClickListener(this);

        titlePopup = new TitlePopup(getActivity(), LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reading on each show lets the fragment stay alive while hidden and still display the
        // host's current pay result, consumer and employee.
        if (!hidden) {
            showInfo();
        }
    }

    /**
     * The host must be CodePayActivity, or each cast throws ClassCastException; only
     * ParseException from the date is caught, so views set before a parse failure keep their text
     * and the received date keeps its previous value.
     */
    private void showInfo() {
        try {
            PayResult payResult = ((CodePayActivity) getActivity()).getPayResult();
            cusnameTv.setText(((CodePayActivity) getActivity()).getConsumer().getName());
            emnameTv.setText(((CodePayActivity) getActivity()).getEmployee().getName());
            rate_tv.setText(getResources().getString(R.string.pay_success_rate, payResult.getRecfeeAmtRate().toPlainString() + "%"));
            // toPlainString avoids exponent notation, so an amount held as 1E+2 displays as 100.
            actmoney_tv.setText(payResult.getAmt().toPlainString());
            paytype_tv.setText(payResult.getPayType().equals("WECHAT") ? "微信" : "支付宝");

            // Same conversion as in the activity: the first eight characters are read as yyyyMMdd
            // and advanced one day for display.
            String payDate = payResult.getPayTime().substring(0, 8);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
            final Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(payDate));
            // 日期加1天
            c.add(Calendar.DATE, 1);
            Date d = c.getTime();

            receivedtime_tv.setText(newsdf.format(d));

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                getActivity().finish();
                break;
            case R.id.navbar_right_more:
                titlePopup.show(v, 10);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay_success;
    }
}
