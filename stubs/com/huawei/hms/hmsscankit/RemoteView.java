// Stand-in for Huawei HMS ScanKit com.huawei.hms.hmsscankit.RemoteView (not served).
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * The scan view of a custom scan page. No camera here: once resumed it reports the code read (see ScanInput) to
 * the result callback, if any is read.
 */
public class RemoteView extends FrameLayout {

    private final Rect mBoundingBox;
    private final int mFormat;
    private OnResultCallback mOnResultCallback;
    private boolean mResumed;

    private RemoteView(Context context, Rect boundingBox, int format) {
        super(context);
        mBoundingBox = boundingBox;
        mFormat = format;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        mOnResultCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        mResumed = true;
        post(() -> {
            String code = ScanInput.code();
            if (mResumed && code != null && mOnResultCallback != null) {
                mOnResultCallback.onResult(new HmsScan[]{new HmsScan(code)});
            }
        });
    }

    public void onPause() {
        mResumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        mOnResultCallback = null;
    }

    public static class Builder {

        private Context mContext;
        private Rect mBoundingBox;
        private int mFormat;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            mBoundingBox = boundingBox;
            return this;
        }

        /** 0: every code type. */
        public Builder setFormat(int format) {
            mFormat = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(mContext, mBoundingBox, mFormat);
        }
    }
}
