/*
 * Displays the payment-code screen (customer and salesman names, QR image, pay account, and a
 * toggle between the two code kinds) and forwards every action to the hosting CodePayActivity,
 * which it casts from getActivity. Its initParams calls the activity's initData, so in bill mode
 * the activity fills these views during setup. onHiddenChanged ties polling to visibility: showing
 * the fragment starts the activity's loop and hiding it stops it. mPayType records which code kind
 * is shown; the fragment's own toggle sets it, and so does the activity through updateFirstInfo.
 */
package com.calnoren.saas.mvp.codepay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.base.BaseAppFragment;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

public class CodePayFragment extends BaseAppFragment implements View.OnClickListener {
    private ImageView codeImg;
    private TextView emnameTv;
    private TextView cusnameTv;

    private TitlePopup titlePopup;
    //账单编号
    private TextView tv_bill_num;
    //生成的二维码的格式 0：网页支付格式。1：微信收款格式
    private int mPayType = 0;
    //页面类型 0：正常。1：通过账单收款
    private int mType;
    private TextView tv_change_pay_type;
    private TextView tv_pay_account;
    /**
     * Public because the activity shows this row directly when it falls back from the WeChat code
     * to the H5 code.
     */
    public View ll_pay_account;

    @Override
    protected void initParams(View view) {
        ((TextView) findViewById(R.id.navbar_title_text)).setText("收钱码");
        findViewById(R.id.navbar_right_more).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar_right_more).setOnClickListener(this);
        tv_change_pay_type = ((TextView) findViewById(R.id.tv_change_pay_type));
        tv_pay_account = (TextView) findViewById(R.id.tv_pay_account);
        ll_pay_account = findViewById(R.id.ll_pay_account);
        tv_bill_num = (TextView) findViewById(R.id.tv_bill_num);
        cusnameTv = (TextView) findViewById(R.id.cusname_tv);
        emnameTv = (TextView) findViewById(R.id.emname_tv);
        codeImg = (ImageView) findViewById(R.id.code_img);

        // A one-item popup that opens the payment list screen and stops polling, since that screen
        // covers this one.
        titlePopup = new TitlePopup(getActivity(), -2, -2);
        titlePopup.addAction(new ActionItem(getContext(), "收款明细", R.drawable.zhangdan));
        titlePopup.setItemOnClickListener((item, position) -> {
            if (item.mTitle.equals("收款明细")) {
                startActivity(new Intent(getContext(), CodePayListActivity.class));
                ((CodePayActivity) getActivity()).cleanLoop();
            }
        });

        //界面初始化
        mType = ((CodePayActivity) getActivity()).initData();
        // initData has just run; the views were bound first because in bill mode it immediately
        // calls setBillInfo, setCustomer and setEmpName. In normal mode the customer and salesman
        // rows become clickable and show required markers; in bill mode the rows stay unclickable
        // and lose their arrows, since the bill fixes both values.
        if (mType == 0) {
            findViewById(R.id.selectCus_ll).setOnClickListener(this);
            findViewById(R.id.selectEm_ll).setOnClickListener(this);
            findViewById(R.id.ll_pay_bill).setVisibility(View.GONE);
            findViewById(R.id.customer_must).setVisibility(View.VISIBLE);
            findViewById(R.id.employee_must).setVisibility(View.VISIBLE);
        } else if (mType == 1) {
            findViewById(R.id.ll_pay_bill).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_arrow_1).setVisibility(View.GONE);
            findViewById(R.id.iv_arrow_2).setVisibility(View.GONE);
            findViewById(R.id.customer_must).setVisibility(View.GONE);
            findViewById(R.id.employee_must).setVisibility(View.GONE);
        }

        findViewById(R.id.navbar_back_btn).setOnClickListener(this);
        findViewById(R.id.tv_change_pay_account).setOnClickListener(this);
        tv_change_pay_type.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_change_pay_type.getPaint().setAntiAlias(true);
        // Mode 0 (H5) switches to the WeChat code and any other value switches back to H5, then
        // the label and account row are refreshed.
        tv_change_pay_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodePayActivity activity = (CodePayActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (mPayType == 0) {
                        mPayType = 1;
                        activity.loadWXPay();
                    } else {
                        activity.loadH5pay();
                        mPayType = 0;
                    }
                    updatePayType();
                }
            }
        });
    }

    /**
     * The account row shows only in mode 0, because the chosen account is used only as the pd
     * parameter of the H5 link.
     */
    private void updatePayType() {
        if (mPayType == 0) {
            tv_change_pay_type.setText("点击切换成微信收款");
            ll_pay_account.setVisibility(View.VISIBLE);
        } else if (mPayType == 1) {
            tv_change_pay_type.setText("点击切换成支付宝收款");
            ll_pay_account.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                getActivity().finish();
                break;
            case R.id.navbar_right_more:
                titlePopup.show(view, 10);
                break;
            case R.id.selectCus_ll:
                ((CodePayActivity) getActivity()).showSelectCustomer();
                break;
            case R.id.selectEm_ll:
                ((CodePayActivity) getActivity()).selectEmployee();
                break;
            case R.id.tv_change_pay_account:
                ((CodePayActivity) getActivity()).showChangeAccount();
                break;
        }
    }

    /**
     * Becoming visible again after the picker refreshes the customer name and resumes polling;
     * startLoop does nothing if no code exists yet.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //出现时候
        if (!hidden) {
            if (((CodePayActivity) getActivity()).getConsumer() != null) {
                setCustomer(((CodePayActivity) getActivity()).getConsumer());
            }
            //开始轮询
            ((CodePayActivity) getActivity()).startLoop();
        } else {
            //停止轮询
            ((CodePayActivity) getActivity()).cleanLoop();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void setPayAccount(CodePayAccount account) {
        if (tv_pay_account == null) {
            return;
        }
        tv_pay_account.setText(account.getShowName());
    }

    @SuppressWarnings("ConstantConditions")
    public void setPayAccountError() {
        if (tv_pay_account == null) {
            return;
        }
        codeImg.setImageResource(R.drawable.code_pay);
        tv_pay_account.setText("无收款账户信息");
        ToastUtils.showShort("获取收款账户失败,点击更换重新获取");
    }

    @SuppressWarnings("ConstantConditions")
    public void setBillInfo(String billId) {
        if (tv_bill_num == null) {
            return;
        }
        if (!TextUtils.isEmpty(billId)) {
            tv_bill_num.setText(billId);
        } else {
            tv_bill_num.setText("");
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void setCustomer(Consumer consumer) {
        cusnameTv.setText(consumer.getName());
    }

    @SuppressWarnings("ConstantConditions")
    public void setEmpName(Salesman name) {
        if (name != null) {
            emnameTv.setText(name.getName());
        } else {
            emnameTv.setText("请选择业务员");
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void updateFirstInfo(int type) {
        mPayType = type;
        updatePayType();
    }

    /**
     * Draws the locally generated H5 bitmap; a null bitmap leaves the previous image in place.
     */
    public void showScanCode(Bitmap code) {
        if (code == null) {
            return;
        }
        if (getActivity() != null) {
            codeImg.setImageBitmap(code);
        }
    }

    /**
     * The WeChat path loads a remote image URL, with the placeholder shown while it loads or if it
     * fails.
     */
    public void showPayQrcode(String url) {
        if (url == null) {
            return;
        }
        if (getActivity() != null) {
            ImageHelper.loadImage(codeImg, url, R.drawable.code_pay);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay;
    }

    @Override
    protected String getPageName() {
        return "随行付收款码";
    }
}
