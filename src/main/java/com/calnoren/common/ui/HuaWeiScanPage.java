/*
 * A full-screen QR and barcode scanning activity that places a RemoteView scanner inside the
 * layout's root FrameLayout and returns the first decoded HmsScan to the caller. onCreate works
 * out a centred 300dp square as the recognition area, builds the view, passes it
 * savedInstanceState and registers the result callback. Each later lifecycle method forwards to
 * that same view, so remoteView must exist before onStart runs. The analytics calls share one
 * eventParams map: page-create fires once on the first start, page-start on every resume and
 * page-end on every pause.
 */
package com.calnoren.common.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.calnoren.common.R;
import com.calnoren.common.statistics.AppEventManager;
import com.calnoren.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 华为扫码页
 */
public class HuaWeiScanPage extends AppCompatActivity {
    /**
     * 扫码得到的结果
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    /**
     * Page name passed with every analytics event this page reports.
     */
    private final String pageName = "华为统一扫码";
    /**
     * One map is shared by all analytics calls, so every event from one page instance carries the
     * same pId set in onCreate.
     */
    private final Map<String, Object> eventParams = new HashMap<>();
    private RemoteView remoteView;
    /**
     * Limits onPageCreate to the first onStart, so returning from the background does not report a
     * new page creation.
     */
    private boolean isFirstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An uppercased random UUID identifies this page instance across its create, start and end
        // events.
        eventParams.put("pId", CommonUtil.getRandomUUID().toUpperCase());

        // The layout must contain the fl_root FrameLayout that receives the scanner view further
        // down.
        setContentView(R.layout.zp_scankit_zxl_capture_new);

        // 获取屏幕密度
        float density = getResources().getDisplayMetrics().density;
        // 获取屏幕宽高（px）
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // 设置扫描框宽度为300dp
        int scanFrameSize = (int) (300 * density);

        // 设置扫描框居中显示
        Rect rect = new Rect();
        // For example, a 1080x1920 screen at density 3 gives scanFrameSize 900, so the box spans
        // left 90, right 990, top 510 and bottom 1410.
        rect.left = width / 2 - scanFrameSize / 2;
        rect.right = width / 2 + scanFrameSize / 2;
        rect.top = height / 2 - scanFrameSize / 2;
        rect.bottom = height / 2 + scanFrameSize / 2;

        // 初始化RemoteView，并将扫描范围设置为扫描框
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();

        // 在activity的回调onCreate中加载布局
        remoteView.onCreate(savedInstanceState);
        // 注册扫描结果回调函数
        remoteView.setOnResultCallback(new OnResultCallback() {

            @Override
            public void onResult(HmsScan[] result) {
                // 判断result是否为空并且二维码数据不为空
                Log.i("HuaWeiScanPage", "onResult: result:" + result);
                // Only the first result is used, and only when its original value is non-empty; a
                // null or empty array, a null first element or a blank value is ignored and the
                // page stays open.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // 通过Intent传入给扫描结果给主页
                    Intent intent = new Intent();

                    /* 因为HmsScan类实现了Parcelable接口，所以可以封装进Intent中。
                     * HmsScan的内容可以是二维码/条形码的值。
                     * HmsScan content can be a value of QR code/bar code.*/
                    intent.putExtra(SCAN_RESULT, result[0]);
                    // The caller reads the HmsScan from the SCAN_RESULT extra when resultCode is
                    // RESULT_OK; leaving without a scan returns no data.
                    setResult(RESULT_OK, intent);

                    // 销毁扫描页
                    finish();
                }
            }
        });

        // 通过addView将RemoteView加入到页面布局中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The root gets a background colour and then the scanner view is added at full width and
        // height.
        FrameLayout frameLayout = findViewById(R.id.fl_root);
        frameLayout.setBackgroundResource(R.color.pub_refresh_color);
        frameLayout.addView(remoteView, params);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarding each activity lifecycle call after super keeps the RemoteView's state in step
        // with the activity.
        remoteView.onStart();

        if (isFirstStart) {
            isFirstStart = false;
            AppEventManager.onPageCreate(pageName, eventParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();

        // Each resume is paired with the page-end reported in onPause, so every visible period
        // yields one start and end pair.
        AppEventManager.onPageStart(pageName, eventParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();

        AppEventManager.onPageEnd(pageName, eventParams);
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing on destroy lets the RemoteView release what it holds when the page finishes.
        remoteView.onDestroy();
    }
}
