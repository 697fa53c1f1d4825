/*
 * Shows the result of a code payment from JSON text passed in the launching intent. initParams
 * sets up the navigation bar and an overflow popup whose one entry opens CodePayListActivity, then
 * calls showInfo, which parses that text into the six text views. showInfo reads fields assigned
 * by the generated binding class, so they must already be bound when it runs.
 */
package com.calnoren.saas.mvp.codepay;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CodePaySuccessActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Intent extra key; the caller must put the pay result JSON text under it, because showInfo
     * reads nothing else.
     */
    public static final String EXTRA_PAY_RESULT = "payResult";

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
    protected void initParams() {
        ((TextView) findViewById(R.id.navbar_title_text)).setText("收款结果");
        findViewById(R.id.navbar_right_more).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar_right_more).setOnClickListener(this);
        findViewById(R.id.navbar_back_btn).setOnClickListener(this);

        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, "收款明细", R.drawable.zhangdan));

        // The title is matched against the same literal passed to addAction above, so changing one
        // text without the other silently disables the entry.
        titlePopup.setItemOnClickListener((item, position) -> {
            if (item.mTitle.equals("收款明细")) {
                Intent intent = new Intent(this, CodePayListActivity.class);
                CodePaySuccessActivity.this.startActivity(intent);
            }
        });

        showInfo();

    }

    /**
     * Writes the six JSON values to the views in order; a JSONException or ParseException is only
     * printed, so views filled before the failure keep their new text and later ones keep the
     * layout defaults.
     */
    private void showInfo() {
        String strPayResult = getIntent().getStringExtra(EXTRA_PAY_RESULT);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strPayResult);
            String consumerName = JsonUtils.getString(jsonObject, "consumerName");
            String workOperName = JsonUtils.getString(jsonObject, "workOperName");
            String amt = JsonUtils.getString(jsonObject, "amt");
            String payType = JsonUtils.getString(jsonObject, "payType");
            String payTime = JsonUtils.getString(jsonObject, "payTime");
            String recfeeAmtRate = JsonUtils.getString(jsonObject, "recfeeAmtRate");

            Log.d("随行付支付结果 consumerName=" + consumerName
                    + ", workOperName=" + workOperName
                    + ", amt=" + amt
                    + ", payType=" + payType
                    + ", payTime=" + payTime
                    + ", recfeeAmtRate=" + recfeeAmtRate);

            cusnameTv.setText(consumerName);
            emnameTv.setText(workOperName);
            // The rate is used as received and gets a percent sign before formatting, e.g. "0.38"
            // becomes "0.38%".
            rate_tv.setText(getResources().getString(R.string.pay_success_rate, recfeeAmtRate + "%"));
            actmoney_tv.setText(amt);
            // Only the exact string WECHAT selects the 微信 label; any other value, including an
            // unknown one, shows 支付宝.
            paytype_tv.setText(payType.equals("WECHAT") ? "微信" : "支付宝");

            // Keeps the first eight characters, the yyyyMMdd part of a timestamp such as
            // yyyyMMddHHmmss, so payTime needs at least eight characters.
            String payDate = payTime.substring(0, 8);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
            final Calendar c = Calendar.getInstance();
            // The parsed day is then advanced by one, so the received date shown is the day after
            // payment; Calendar carries over month ends, so day 31 of a 31-day month becomes day 1
            // of the next.
            c.setTime(sdf.parse(payDate));
            // 日期加1天
            c.add(Calendar.DATE, 1);
            Date d = c.getTime();

            receivedtime_tv.setText(newsdf.format(d));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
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

    @Override
    protected String getPageName() {
        return "收款结果";
    }

    @Override
    protected Class getPresenterClass() {
        // Returns null, so this screen supplies no presenter class to the base activity.
        return null;
    }
}
