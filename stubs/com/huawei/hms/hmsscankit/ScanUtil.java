// Stand-in for Huawei HMS ScanKit com.huawei.hms.hmsscankit.ScanUtil (not served).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    static final String RESULT = "SCAN_RESULT";

    /** Opens the scan screen; its result comes to onActivityResult with requestCode. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
        return 0;
    }
}
