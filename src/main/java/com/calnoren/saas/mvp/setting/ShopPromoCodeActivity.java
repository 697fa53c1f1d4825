/*
 * Shows the salesman's promo QR code: onCreate sets the layout, title and image view, then posts
 * GETQRCODEFORSALESMAN. On a successful reply the string in retData is encoded locally into an 800
 * by 800 bitmap and set on the image view, with toasts for request failure, server errors and bad
 * data.
 */
package com.calnoren.saas.mvp.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.QRCodeUtil;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 门店推广码: 业务代表自己的二维码, 门店扫码后归属到该业务代表
 */
public class ShopPromoCodeActivity extends BaseActivity {

    private ImageView mIvQrCode;

    public static Intent getShopPromoCodeActivity(Context context) {
        return new Intent(context, ShopPromoCodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_promo_code);
        super.onCreate(savedInstanceState);
        setNavTitle("门店推广码");
        mIvQrCode = findViewById(R.id.iv_qr_code);
        getQrCode();
    }

    private void getQrCode() {
        HttpUtils.post(Api.ACTION.GETQRCODEFORSALESMAN, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog opens here and closes in onAfter.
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
                // A false result shows the server's info text and leaves the image empty.
                if (!rsp.isResult()) {
                    showToast(rsp.getInfo());
                    return;
                }
                Object url = rsp.getRetData();
                // retData must be a non-empty String; anything else, including null or a number,
                // ends in the parse-failure toast. The bitmap is built from that string itself, so
                // the code encodes exactly what the server returned.
                if (url instanceof String && !TextUtils.isEmpty((String) url)) {
                    Bitmap bitmap = QRCodeUtil.generateBitmap((String) url, 800, 800);
                    mIvQrCode.setImageBitmap(bitmap);
                } else {
                    showToast("解析数据失败");
                }
            }
        });
    }
}
