/*
 * Shows a payment QR code for a bill and polls the server every five seconds until the server
 * reports the bill paid. When it is paid, it opens CodePaySuccessActivity with the response and
 * closes itself. Callers construct the dialog, call params (and optionally callback), then call
 * show. show fills the views from the stored values and starts a Timer whose task posts each poll
 * request back to the UI thread. dismiss, whether from the close icon or after a successful
 * payment, stops the timer and notifies the callback.
 */
package com.calnoren.saas.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.codepay.CodePaySuccessActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

public class CollectMoneyDialog extends Dialog implements View.OnClickListener {

    private TextView txtConsumer, txtReceivePerson, txtReceiveAccount, txtAboutBill;
    private ImageView imgQrCode;
    private DialogCallback callback;
    /**
     * These are only set through params. If show runs before params, the texts are null and
     * String.valueOf sends the literal text "null" for each id.
     */
    private Long billId, consumerId, receivePersonId, receiveAccountId;
    private String billNo, consumerName, receivePersonName, receiveAccountName, qrcodeStr;
    private BaseActivity activity;

    /**
     * 轮询支付状态
     */
    private Timer timer;
    /**
     * timer and myTask are always created together in startLoop and cleared together in stopLoop.
     */
    private Task myTask;

    public CollectMoneyDialog(@NonNull BaseActivity activity) {
        super(activity);
        this.activity = activity;
        // requestWindowFeature has to be called before setContentView, which happens in
        // initDialog, so these two calls must stay in this order.
        setDialogTheme();
        initDialog();
    }

    /**
     * Only stores the values and returns this for chaining; nothing is displayed until show calls
     * updateUi.
     */
    public CollectMoneyDialog params(Long billId, String billNo, Long consumerId, String consumerName,
                                     Long receivePersonId, String receivePersonName, Long receiveAccountId, String receiveAccountName,
                                     String qrcodeStr) {
        this.billId = billId;
        this.billNo = billNo;
        this.consumerId = consumerId;
        this.consumerName = consumerName;
        this.receivePersonId = receivePersonId;
        this.receivePersonName = receivePersonName;
        this.receiveAccountId = receiveAccountId;
        this.receiveAccountName = receiveAccountName;
        this.qrcodeStr = qrcodeStr;
        return this;
    }

    public CollectMoneyDialog callback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    private void setDialogTheme() {
        //  无标题显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 背景变暗
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 居中显示
        getWindow().setGravity(Gravity.CENTER);
        // 点击外部不会消失
        setCanceledOnTouchOutside(false);
    }

    private void initDialog() {
        setContentView(R.layout.dialog_salebill_collect_money);
        txtConsumer = findViewById(R.id.txt_consumer);
        txtReceivePerson = findViewById(R.id.txt_receive_person);
        txtReceiveAccount = findViewById(R.id.txt_receive_account);
        txtAboutBill = findViewById(R.id.txt_about_bill);
        imgQrCode = findViewById(R.id.img_qr_code);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgQrCode.getLayoutParams();
        // Makes the QR image a square with a side of 0.64 of the screen width. For example, a 1080
        // px wide screen gives (int) 691.2 = 691 px.
        layoutParams.width = layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.64);
        imgQrCode.setLayoutParams(layoutParams);

        ImageView close_img = findViewById(R.id.close_img);
        // The close image is the only view with this listener, so onClick dismisses without
        // checking which view was tapped.
        close_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        // The views are filled and polling starts on every show, so showing the dialog again
        // restarts the five-second countdown.
        super.show();
        updateUi();
        startLoop();
        if (null != callback) {
            callback.onDialogShow();
        }
    }

    private void updateUi() {
        txtConsumer.setText(consumerName);
        txtReceivePerson.setText(receivePersonName);
        txtReceiveAccount.setText(receiveAccountName);
        txtAboutBill.setText(billNo);
        ImageHelper.loadImage(imgQrCode, qrcodeStr, R.drawable.placeholder_code_pay);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss, including the one triggered by startPayResult from inside a poll
        // response, so polling always ends when the dialog closes.
        stopLoop();
        if (null != callback) {
            callback.onDialogDismiss();
        }
    }

    public void startLoop() {
        // Cancels any earlier timer first, so repeated calls never leave two pollers running.
        stopLoop();
        timer = new Timer();
        // 执行任务   0：延期时间  1：间隔时间， 以毫秒为单位
        myTask = new Task();
        // The first poll runs after 5000 ms and later polls follow every 5000 ms, on the Timer's
        // own background thread.
        timer.schedule(myTask, 5 * 1000L, 5 * 1000L);
    }

    public void stopLoop() {
        if (null != timer) {
            // Cancelling stops future runs, but a request that has already been posted can still
            // come back after dismiss.
            timer.cancel();
            timer = null;
        }
        if (null != myTask) {
            myTask.cancel();
            myTask = null;
        }
    }

    /**
     * 获取收款信息（随行付支付）
     */
    public void getCollectionMoneyInfo() {
        // A TreeMap keeps the parameters in key order: billId, billNo, consumerId.
        Map<String, String> map = new TreeMap<>();
        map.put("consumerId", String.valueOf(consumerId)); // 客户Id
        map.put("billId", String.valueOf(billId)); // 销售单Id
        map.put("billNo", billNo); // 销售单号
        HttpUtils.post(Api.ACTION.GET_SXF_PAY_STATE, map, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp response) {
                // A null response, an unsuccessful result, empty data or a failure all return
                // quietly, and polling simply tries again on the next tick.
                if (null == response) {
                    return;
                }
                if (response.isResult()) {
                    Object retData = response.getRetData();
                    if (null == retData || StringUtils.isEmpty(retData.toString())) {
                        return;
                    }
                    // The cast assumes retData is a JSONObject; any other type would throw
                    // ClassCastException here.
                    JSONObject object = (JSONObject) retData;
                    Log.d("轮询随行付支付信息 data=" + object.toString());
                    // A missing state counts as 0 (unpaid). Only the value 1 opens the success
                    // screen and ends polling.
                    int state = JsonUtils.getInt(object, "state", 0);
                    // 状态 1-已支付成功
                    if (state == 1) {
                        startPayResult(object);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
            }
        });
    }

    private void startPayResult(JSONObject object) {
        Intent intent = new Intent(activity, CodePaySuccessActivity.class);
        // The whole response object is passed to the next screen as a JSON string under the extra
        // key "payResult".
        intent.putExtra("payResult", object.toString());
        activity.startActivity(intent);
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window to 80% of the display width, for example 1080 px becomes 864 px, with
        // the height following the content.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 宽度为屏幕的80%
        attributes.width = (int) (dm.widthPixels * 0.8f);
        // 高度自适应
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        window.setAttributes(attributes);
    }

    private class Task extends TimerTask {

        @Override
        public void run() {
            // The task only posts the work; the request and any UI changes it leads to start on
            // the main thread.
            activity.runOnUiThread(CollectMoneyDialog.this::getCollectionMoneyInfo);
        }
    }

    /**
     * onDialogShow is called at the end of show and onDialogDismiss at the end of dismiss, each
     * only when a callback has been set.
     */
    public interface DialogCallback {
        void onDialogShow();

        void onDialogDismiss();
    }
}
