// Stand-in for Huawei HMS ScanKit com.huawei.hms.hmsscankit.ScanKitActivity, the scan screen ScanUtil starts (not served).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Returns the code read (see ScanInput) as RESULT_OK with the HmsScan in extra "SCAN_RESULT", or RESULT_CANCELED
 * when none is read.
 */
public class ScanKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = ScanInput.code();
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(code)));
        }
        finish();
    }
}
