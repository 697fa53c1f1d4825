/*
 * Runs one photo round trip for an Activity or Fragment. startCamera picks a target file, stores
 * its path, and launches the system camera with request code 0x1002; the host must forward
 * onActivityResult, and may forward onSaveInstanceState and onRestoreInstanceState so the path
 * survives recreation. On success the photo may be compressed through Luban, with this object as
 * the OnCompressListener. It may then go through an interactive image check before
 * CameraCallback.onTakeFinish receives the path. mTargetFile, mCallback and mTempTime are shared
 * across these asynchronous steps, so one instance handles one photo at a time.
 */
package com.calnoren.saas.commons.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.opencv.ui.ImageCheckHelper;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.image.ImageCheckUtils;

import java.io.File;

import top.zibin.luban.OnCompressListener;

public class AppCameraManager implements OnCompressListener {
    private static final String TAG = "AppCameraManager";

    public interface CameraCallback {
        /**
         * 拍照完成
         *
         * @param fileType 0：原始图片  1：压缩图
         * @param filePath 文件路径
         */
        void onTakeFinish(int fileType, String filePath, String extras);

        void onFailed(int reqCode, String toastMsg);
    }

    /**
     * Both flags are read only when a result arrives, so they may be set at any point before
     * onActivityResult.
     */
    private boolean        mNeedCompress;
    private boolean        mNeedCheckPic;
    private Activity       mContext;
    private Fragment       mFragment;
    private CameraCallback mCallback;
    /**
     * Set to 1 when a compression starts and to 2 after its first success; while it is 0,
     * onSuccess delivers nothing.
     */
    private int            mCompressCount = 0;
    /**
     * Start time of the compression or the image check, used only to log elapsed milliseconds.
     */
    private long           mTempTime      = 0;

    /**
     * Also read by the delete task that onSuccess posts to TaskExecutor's IO thread.
     */
    private volatile String mTargetFile;

    public AppCameraManager(Activity context) {
        mContext = context;
    }

    public AppCameraManager(Fragment fragment) {
        mFragment = fragment;
        // Permission checks and the activity fallback use this value, so the fragment needs an
        // activity when this constructor runs.
        mContext = fragment.getActivity();
    }

    /**
     * 是否需要压缩
     */
    public void setNeedCompress(boolean needCompress) {
        mNeedCompress = needCompress;
    }

    /**
     * 是否需要刚需检测
     */
    public void setNeedCheckPic(boolean needCheckPic) {
        mNeedCheckPic = needCheckPic;
    }

    /**
     * 开启相机
     */
    public void startCamera(CameraCallback callback) {
        // The path is assigned before the permission check, so it stays set even when the launch
        // is refused.
        mTargetFile = AppFileHelper.createTakePic().getAbsolutePath();
        startCamera(mTargetFile, callback);
    }

    private void startCamera(String targetFilePath, CameraCallback callback) {
        // A missing permission has just been requested; nothing is launched, and the caller must
        // call startCamera again after the grant.
        if (!hasPermission()) {
            ToastUtils.showShort("请允许拍照权限");
            return;
        }
        Log.i(TAG, "startCamera->" + targetFilePath);
        // 设置回调
        mCallback = callback;
        mTargetFile = targetFilePath;
        // The path goes to SharedPreferences before the camera opens, so onRestoreInstanceState
        // can still find it when no Bundle was saved.
        saveFileToSp();
        // 打开相机
        // 获取原始图片文件的Uri
        Uri uri = AppFileHelper.getAppSelfFileUri(new File(targetFilePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size image to this Uri, and the result Intent is never
        // read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 给予临时读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Launching through the fragment sends the result to the fragment's onActivityResult,
        // which then has to call this class's onActivityResult.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, 0x1002);
        } else {
            mContext.startActivityForResult(intent, 0x1002);
        }
    }

    // 判断是否具有拍照和读写权限
    private boolean hasPermission() {
        // Camera is checked before storage, and only the first missing one is requested (request
        // code 0 or 1). If both are missing, it takes two grants and two startCamera calls.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA},
                    0);
            return false;
        } else if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 保存拍照图片文件到SharePrefrence
     */
    private void saveFileToSp() {
        if (!TextUtils.isEmpty(mTargetFile)) {
            // The final false makes SPUtils apply asynchronously instead of committing
            // synchronously.
            SPUtils.getInstance().put("take_pic_file", mTargetFile, false);
        }
    }

    /**
     * activity等生命周期保存拍照图片文件路径
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && !TextUtils.isEmpty(mTargetFile)) {
            outState.putString("take_pic_file", mTargetFile);
        }
    }

    /**
     * 恢复拍照图片文件路径
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A path already in memory wins, then the Bundle, then SharedPreferences; the result stays
        // empty only if none of the three holds one.
        if (savedInstanceState != null && TextUtils.isEmpty(mTargetFile)) {
            mTargetFile = savedInstanceState.getString("take_pic_file");
        }
        if (TextUtils.isEmpty(mTargetFile)) {
            mTargetFile = SPUtils.getInstance().getString("take_pic_file");
        }
    }

    /**
     * 更新回调函数，并关闭图片检测
     */
    public void recoveryTakePic(CameraCallback callback) {
        mCallback = callback;
        // Results arriving afterwards go to this callback and skip the image check, even if
        // setNeedCheckPic(true) was called earlier.
        mNeedCheckPic = false;
    }

    /**
     * 如果onActivityResult返回true即执行完成，就不需要向上传递了
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for 0x1002 whether the photo was taken or cancelled; a cancellation reports
        // onFailed with code -1.
        if (0x1002 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                takePicAfterCheckCompress();
            } else {
                if (mCallback != null) {
                    mCallback.onFailed(-1, "取消拍照");
                }
            }
            return true;
        }
        return false;
    }

    // 拍照成功检测并压缩后图片并回调使用方
    private void takePicAfterCheckCompress() {
        // Each path that does not compress (disabled, file missing, or a synchronous exception)
        // passes on the original as type 0.
        if (this.mNeedCompress) {
            if (FileUtils.isFileExists(mTargetFile)) {
                mCompressCount = 1;
                try {
                    ImageCheckUtils.LuImageCompress2(mContext, mTargetFile, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback(0, mTargetFile);
                }
            } else {
                callback(0, mTargetFile);
            }
        } else {
            callback(0, mTargetFile);
        }
    }

    // 回调使用方
    private void callback(int fileType, String filePath) {
        // With the check on, onTakeFinish runs only after the user accepts or the check passes. A
        // retake deletes this file and starts a new capture with the same callback, and that
        // capture is checked again.
        if (mNeedCheckPic) {
            mTempTime = System.currentTimeMillis();
            ImageCheckUtils.checkImage(mContext, filePath, new ImageCheckHelper.CheckListener() {
                @Override
                public void onUseClick(String resultPath) {
                    EventLogUtils.addNormalEventValue("图片检测_就它了");
                    recordTakeFinishLog(fileType, filePath);
                    if (mCallback != null) {
                        mCallback.onTakeFinish(fileType, filePath, null);
                    }
                }

                @Override
                public void onRePickClick(String path) {
                    EventLogUtils.addNormalEventValue("图片检测_重拍");
                    FileUtils.delete(filePath);
                    startCamera(mCallback);
                }

                @Override
                public void onPass(String path) {
                    Log.i(TAG, "图片检测耗时:" + (System.currentTimeMillis() - mTempTime));
                    recordTakeFinishLog(fileType, filePath);

                    EventLogUtils.addNormalEventValue("图片检测_通过");
                    if (mCallback != null) {
                        mCallback.onTakeFinish(fileType, filePath, null);
                    }
                }
            });
        } else {
            recordTakeFinishLog(fileType, filePath);
            if (mCallback != null) {
                mCallback.onTakeFinish(fileType, filePath, null);
            }
        }
        // The stored path is removed as soon as the result is passed on or the check is started,
        // not after the user's choice.
        SPUtils.getInstance().remove("take_pic_file");
    }

    private void recordTakeFinishLog(int fileType, String filePath) {
        Log.i(TAG, "take finish,file type:" + fileType + " ,path:" + filePath);
    }

    private static void logFileSize(String filePath) {
        Log.i(TAG, "照片信息,path:" + filePath + ",size:" + FileUtils.getFsTotalSize(filePath));
    }

    @Override
    public void onStart() {
        mTempTime = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(File file) {
        Log.i(TAG, "compress success, time:" + (System.currentTimeMillis() - mTempTime));
        // The original is deleted in the background once a compressed copy exists, so mTargetFile
        // no longer names a file afterwards. The error path does not delete it.
        // Luban hands back the original itself when it is under its size limit; that one is kept.
        if (!file.getAbsolutePath().equals(mTargetFile)) {
            TaskExecutor.ioThread(() -> FileUtils.delete(mTargetFile));
        }
        // A success while the count is 1 or 2 delivers the compressed path as type 1.
        if (mCompressCount == 1) { //第一次压缩完
            mCompressCount = 2;
            callback(1, file.getAbsolutePath());
        } else if (mCompressCount == 2) { //第二次压缩完
            callback(1, file.getAbsolutePath());
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            Log.e(TAG, "compress error:" + android.util.Log.getStackTraceString(e) + ",time:" + (System.currentTimeMillis() - mTempTime));
        } else {
            Log.e(TAG, "compress error,time:" + (System.currentTimeMillis() - mTempTime));
        }
        // Passes on the original file as type 0.
        callback(0, mTargetFile);
    }
}
