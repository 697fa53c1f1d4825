// Stand-in for the copied zxing scanner module's com.google.zxing.activity.CaptureActivity (not served).
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No camera here: the code to "scan" is the Intent extra "qr_scan_result", or else the system property
 * "zxing.scan.code".
 */
public class CaptureActivity extends Activity {

    /** Result code of a read code, as the scanner module returns it. */
    private static final int RESULT_CODE_QR_SCAN = 161;
    private static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(INTENT_EXTRA_KEY_QR_SCAN);
        if (code == null) {
            code = System.getProperty("zxing.scan.code");
        }
        if (code == null || code.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(INTENT_EXTRA_KEY_QR_SCAN, code);
            setResult(RESULT_CODE_QR_SCAN, result);
        }
        finish();
    }
}
