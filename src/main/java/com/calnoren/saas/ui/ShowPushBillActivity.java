/*
 * Shows a screen that schedules a sale bill to be pushed after a chosen number of days. onCreate
 * binds the views and reads the SaleBill from the intent. Tapping either toggle image runs
 * onSwitchState, which slides the visible image across and, when the slide ends, swaps which image
 * shows, the labels and pushMode. Tapping tv_push runs addPushBill, which checks the day count and
 * the network, turns the sale bill into a PushBill carrying pushMode and the days, and posts it.
 * The screen finishes with SUCCESS only when the server accepts the bill, and with CANCEL on close
 * or back.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.bill.PushBillManager;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.SaleBill;

import okhttp3.Call;
import okhttp3.Request;

public class ShowPushBillActivity extends BaseActivity {

    /**
     * Extra key for the SaleBill, read with getSerializableExtra; mSaleBill stays null when the
     * extra is missing.
     */
    public static final String SALE_BILL = "sale_bill";
    // 17: push automatically, 34: push after approval
    private int pushMode = Constants.AUTO_PUSH;

    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.rl_title)
    RelativeLayout mRlTitle;
    @BindView(R.id.ll_hint)
    LinearLayout mLlHint;
    @BindView(R.id.et_days)
    EditText mEtDays;
    @BindView(R.id.ll_days)
    LinearLayout mLlDays;
    @BindView(R.id.tv_push_hint)
    TextView mTvPushHint;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.rl_qr_code_root)
    RelativeLayout mRlQrCodeRoot;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(R.id.iv_auto_push)
    ImageView mIvAutoPush;
    @BindView(R.id.tv_push)
    TextView mTvPush;
    @BindView(R.id.iv_approve_push)
    ImageView mIvApprovePush;

    SaleBill mSaleBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("预约推单");
        // The layout is set and the views are bound before super.onCreate, so the base class's
        // onCreate already has the content view and the bound fields.
        setContentView(R.layout.activity_push_bill_dialog);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        mSaleBill = (SaleBill) getIntent().getSerializableExtra(SALE_BILL);
    }

    /**
     * Taps on rl_qr_code_root and rl_root reach the default branch and do nothing. Both toggle
     * images share onSwitchState, which picks the direction itself.
     */
    @OnClick({R.id.iv_close, R.id.rl_qr_code_root, R.id.rl_root, R.id.iv_auto_push, R.id.tv_push, R.id.iv_approve_push})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_approve_push:
            case R.id.iv_auto_push:
                onSwitchState();
                break;
            case R.id.iv_close:
                setResult(Constants.CANCEL);
                finish();
                overridePendingTransition(R.anim.push_center_in, R.anim.push_center_out);
                break;
            case R.id.tv_push:
                addPushBill();
                break;
            default:
                break;
        }
    }

    /**
     * The direction comes from visibility, with the auto image checked first. Visibility and
     * pushMode change only in onAnimationEnd, so a tap during the 800 ms slide still sees the old
     * state and restarts the same slide.
     */
    private void onSwitchState() {
        if (mIvAutoPush.getVisibility() == View.VISIBLE) {
            AnimationSet set = new AnimationSet(true);
            int position[] = new int[2];
            mIvApprovePush.getLocationInWindow(position);
            // The target is one approve-image width left of the approve image's window x. Example:
            // with the approve image at x=600 and 100 px wide and the auto image at x=200,
            // toXnumber is 500 and the delta below is 300, so the auto image slides 300 px right.
            int toXnumber = position[0] - mIvApprovePush.getWidth();
            mIvAutoPush.getLocationInWindow(position);
            int startXnumber = position[0];
            int width = mIvAutoPush.getWidth();

            // X moves from 0 by toXnumber minus the start x, taken as an ABSOLUTE delta, and Y stays at zero.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toXnumber - startXnumber,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(800);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Without fillAfter the image jumps back when the slide ends; onAnimationEnd then
            // hides it and shows the other image, which completes the visual move.
            translateAnimation.setFillAfter(false);// 不停留在最后位置
            translateAnimation.setFillBefore(true);// 停留在开始的位置
            set.addAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Showing the approve image means auto push; the opposite branch pairs the
                    // auto image with APPROVE_PUSH, so pushMode follows whichever image is
                    // visible.
                    mIvApprovePush.setVisibility(View.VISIBLE);
                    mIvAutoPush.setVisibility(View.INVISIBLE);
                    mTvPush.setText("自动推送");
                    mTvPushHint.setText("达到预约日时，系统会将当前单据以订单形式重新发送至门店微信");
                    pushMode = Constants.AUTO_PUSH;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mIvAutoPush.startAnimation(set);//最后将view的Animation设置为AnimationSet对象

        } else if (mIvApprovePush.getVisibility() == View.VISIBLE) {
            AnimationSet set = new AnimationSet(true);
            int position[] = new int[2];
            mIvAutoPush.getLocationInWindow(position);
            int startXnumber = position[0];
            mIvApprovePush.getLocationInWindow(position);
            int toXnumber = position[0];

            // The four-argument constructor takes absolute pixels. Example: with the auto image at
            // x=200 and the approve image at x=600 the delta is -400, which slides the approve
            // image left onto the auto image's position.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, startXnumber - toXnumber, 0, 0);
            translateAnimation.setDuration(800);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation.setFillAfter(false);// 不停留在最后位置
            translateAnimation.setFillBefore(true);// 停留在开始的位置
            // REVERSE only matters when the repeat count is above zero; the count stays at its
            // default of zero, so the slide runs once.
            translateAnimation.setRepeatMode(Animation.REVERSE);
            set.addAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the hidden image laid out, so
                    // getLocationInWindow still reports its position on the next toggle.
                    mIvApprovePush.setVisibility(View.INVISIBLE);
                    mIvAutoPush.setVisibility(View.VISIBLE);
                    mTvPush.setText("审核后推送");
                    mTvPushHint.setText("达到预约日时，系统会将当前单据推送给您，您调整后手动推送给门店微信");
                    pushMode = Constants.APPROVE_PUSH;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mIvApprovePush.startAnimation(set);//最后将view的Animation设置为AnimationSet对象
        }
    }

    private void addPushBill() {
        // The text must pass Utils.isNumber before Integer.valueOf parses it; otherwise a toast
        // asks for the number of days.
        if (mEtDays.getText() != null && Utils.isNumber(mEtDays.getText().toString())) {
            int days = Integer.valueOf(mEtDays.getText().toString());
            if (days == 0) {
                showToast("天数必须大于0");
            } else {

                PushBillManager.getInstance().setPromotionDetailsForPush(mSaleBill);

                PushBill bill = new PushBill(PushBill.PushState.STATE_NOTPUSH, PushBill.PushBillType.TYPE_ORDER).toPushBill(mSaleBill);
                bill.setId(null);
                // AUTO_PUSH maps to pushType 2, and any other mode maps to 1.
                if (pushMode == Constants.AUTO_PUSH) {
                    bill.setPushType(2);
                } else {
                    bill.setPushType(1);
                }
                bill.setPushAfterDays(days);


                // The network check runs after the bill is built but before any request, so with
                // no network nothing is sent and the screen stays open.
                if (!Utils.checkNetWork(this)) {
                    showToast(R.string.push_no_net_work);
                    return;
                }
                HttpUtils.postNew(Api.ACTION.ADD_PUSHBILL, null, new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onBefore(Request request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        showToast(R.string.push_no_net_work);
                    }

                    @Override
                    public void onAfter() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        String errMsg = rsp.getInfo();
                        // A false result shows the server's info text and keeps the screen open
                        // for a retry; only a true result finishes with SUCCESS.
                        if (!rsp.isResult()) {
                            showToast(errMsg);
                        } else {
                            showToast("预约成功");
                            setResult(Constants.SUCCESS);
                            finish();
                            overridePendingTransition(R.anim.push_center_in, R.anim.push_center_out);
                        }
                    }
                }, null, false, bill);

            }
        } else {
            showToast("请输入天数");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Constants.CANCEL);
        finish();
    }
}
