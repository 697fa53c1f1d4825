/*
 * Static helpers for two activity-result flows. startScanActivity opens the HMS scanner with
 * request code 4097, and startTakePhotoActivity opens Camera2Activity with 4098. The host passes
 * each onActivityResult to isScanResult or isTakePhotoResult and, when that returns true, reads
 * the value with getScanResult or getTakePhotoResult.
 */
package com.calnoren.saas.commons.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.calnoren.saas.commons.Utils;
import com.calnoren.zxing.camera.Camera2Activity;

public class CameraHelper {

    /**
     * 判断相机与读取权限
     *
     * @return true 拥有
     */
    private static boolean hasCameraPermission(Activity activity) {
        // Both camera and storage read must be granted; if either is missing, startScanActivity
        // requests permissions instead of scanning.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请动态权限
     *
     * @param activity activity
     */
    private static void reqPromotion(Activity activity) {
        // Below M the toast is the only reaction, since runtime permission requests start at that
        // API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, 0);
        } else {
            ToastUtils.showLong("请打开相机与读取权限");
        }
    }

    public static void startScanActivity(Activity activity) {
        // A tap that Utils.isFastDoubleClick flags is ignored. A missing permission triggers a
        // request, and the scan must be started again after the grant.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (!hasCameraPermission(activity)) {
            reqPromotion(activity);
            return;
        }
        // 扫码类型0，关闭图片模式
        ScanUtil.startScan(activity, 4097, new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(0)
                .setPhotoMode(false)
                .create());
    }

    /**
     * @param data data
     * @return 结果
     */
    public static String getScanResult(Intent data) {
        if (data != null) {
            // The scanner returns its result under the SCAN_RESULT extra; a missing extra yields
            // null, the same as a null Intent.
            HmsScan hmsScan = (HmsScan) data.getParcelableExtra("SCAN_RESULT");
            if (hmsScan != null) {
                return hmsScan.getOriginalValue();
            }
        }

        return null;
    }

    public static boolean isScanResult(int requestCode, int resultCode) {
        return 4097 == requestCode && resultCode == Activity.RESULT_OK;
    }

    public static boolean isTinkerPatch(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // Null or empty input gives false; otherwise only the two fixed prefixes match, and the
        // comparison is case-sensitive.
        return code.startsWith("ldpv1;") || code.startsWith("http://seafile");
    }

    //上面扫码，下面拍照，使用Camera2相机
    public static void startTakePhotoActivity(Activity activity) {
        Intent intent = new Intent(activity, Camera2Activity.class);
        // Camera2Activity returns the photo path in the file_path extra, which getTakePhotoResult
        // reads.
        activity.startActivityForResult(intent, 4098);
    }

    public static String getTakePhotoResult(Intent data) {
        if (data == null) {
            return null;
        }
        // Null when the extra was never set.
        return data.getStringExtra("file_path");
    }

    public static boolean isTakePhotoResult(int requestCode, int resultCode) {
        return 4098 == requestCode && resultCode == Activity.RESULT_OK;
    }
}
