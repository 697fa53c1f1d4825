/*
 * Shows a screen with a QR code for one consumer. open starts it for a result with request code
 * 101 and the consumer id as an extra. When the id is present, onCreate posts it to the server,
 * and onResponse turns the returned URL string into an 800×800 bitmap shown in mIvQrCode. Every
 * exit goes through the overridden finish, which always reports RESULT_OK.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.QRCodeUtil;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

public class ShowQRCodeActivity extends BaseActivity {
    private static final String TAG = "ShowQRCodeActivity";

    public final static String CONSUMER_ID = "consumer_id";

    @BindView(R.id.iv_qr_code)
    ImageView mIvQrCode;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.rl_qr_code_root)
    RelativeLayout mRlQrCodeRoot;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;

    /**
     * The caller gets onActivityResult with request code 101 and RESULT_OK whenever this screen
     * closes.
     */
    public static void open(Activity activity, Long customerId) {
        Intent intent = new Intent(activity, ShowQRCodeActivity.class);
        intent.putExtra(CONSUMER_ID, customerId);
        activity.startActivityForResult(intent, 101);
        activity.overridePendingTransition(R.anim.push_center_in, R.anim.activity_anim_no);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("客户二维码");
        setContentView(R.layout.activity_show_qr_code);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // getLongExtra returns -1 when the extra is absent; in that case no request is made and
        // the image stays empty.
        Long consumerID = getIntent().getLongExtra(CONSUMER_ID, -1);
        if (consumerID != -1) {
            getConsumerUrl(consumerID);
        }
    }

    private void initQrCodeView(String shareQRUrl) {
        // Encodes the URL as an 800 by 800 pixel QR bitmap through QRCodeUtil.
        Bitmap bitmap = QRCodeUtil.generateBitmap(shareQRUrl, 800, 800);
        mIvQrCode.setImageBitmap(bitmap);
    }

    @Override
    public void finish() {
        // RESULT_OK with an empty intent is set on every path, including the back key, since the
        // default back handling calls finish.
        setResult(RESULT_OK, new Intent());
        super.finish();
        overridePendingTransition(R.anim.activity_anim_no, R.anim.push_center_out);
    }

    @OnClick({R.id.iv_close, R.id.rl_root, R.id.rl_qr_code_root})
    public void onViewClicked(View view) {
        // Tapping rl_qr_code_root reaches the default branch and does nothing, while iv_close and
        // rl_root both close the screen.
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_root:
                finish();
                break;
            default:
                break;
        }
    }

    private void getConsumerUrl(Long consumerID) {
        Api.ACTION action = Api.ACTION.GETWECHATQRCODE;

        // TreeMap keeps the parameter keys in sorted order.
        Map<String, Object> params = new TreeMap<>();
        params.put("consumerId", consumerID);
        HttpUtils.postNew(action, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                showToast("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String msg = rsp.getInfo();
                if (!rsp.isResult()) {
                    showToast(msg);
                } else {
                    try {
                        // A retData that is not a String throws ClassCastException, which is
                        // caught below and reported with the same toast as an empty URL.
                        String shareQRUrl = (String) rsp.getRetData();
                        if (!StringUtils.isEmpty(shareQRUrl)) {
                            initQrCodeView(shareQRUrl);
                        } else {
                            showToast("解析数据失败");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getConsumerUrl e = " + e.getMessage());
                        showToast("解析数据失败");
                    }
                }
            }
        }, null, false, null);
    }

}
