// Stand-in for Huawei HMS ScanKit com.huawei.hms.ml.scan.HmsScanAnalyzerOptions (not served).
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    final int mode;
    final boolean photoMode;

    private HmsScanAnalyzerOptions(int mode, boolean photoMode) {
        this.mode = mode;
        this.photoMode = photoMode;
    }

    public static class Creator {

        private int mMode;
        private boolean mPhotoMode;

        /** 0: every code type. */
        public Creator setHmsScanTypes(int type) {
            // Takes one type only, where ScanKit's Creator also takes more types as varargs.
            mMode = type;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            mPhotoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mMode, mPhotoMode);
        }
    }
}
