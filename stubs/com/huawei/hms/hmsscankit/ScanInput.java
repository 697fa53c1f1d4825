// Part of the Huawei HMS ScanKit stand-in (com.huawei.hms.hmsscankit, not served): where a scan gets its code.
package com.huawei.hms.hmsscankit;

/**
 * No camera here, so what a scan "reads" is the text of the system property "hms.scan.code"; null when it is not
 * set (nothing read).
 */
final class ScanInput {

    private ScanInput() {
    }

    static String code() {
        String code = System.getProperty("hms.scan.code");
        return code == null || code.isEmpty() ? null : code;
    }
}
