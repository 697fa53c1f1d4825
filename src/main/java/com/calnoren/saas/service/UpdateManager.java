/*
 * Downloads an install package from a URL into the app's cache directory, then opens the system
 * installer for it while a progress dialog is shown. showDownloadDialog builds the dialog and
 * starts the download, except on devices below Android Q without storage write permission, where
 * it requests that permission and returns. In that case the screen must call downloadApkThread
 * once permission is granted. The copy runs on an IO thread and hands progress, completion and
 * failure back to the main thread. A volatile cancel flag set by the dialog's button stops the
 * copy, and in forced mode cancelling or a failed download calls listener.onAbort.
 */
package com.calnoren.saas.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calnoren.saas.commons.AppInfo;
import com.calnoren.saas.commons.Log;
import com.sum.library.utils.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包并安装：显示下载进度，下载完成后打开安装界面。
 * 强制升级时不能取消，取消下载则通知 listener.onAbort
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * The activity's permission-result handler must check for this code before it resumes the
     * download.
     */
    private static final int REQUEST_CODE_STORAGE = 1;

    private Context mContext;
    private String apkName;
    private String apkUrl;
    private SyncDataProcess.OnStartupListener listener;
    private AppInfo appInfo;
    private boolean forceUpdate;
    /**
     * Written on the main thread by the dialog button and read on the IO thread inside the copy
     * loop, so volatile makes the change visible there.
     */
    private volatile boolean cancelUpdate;
    private AlertDialog mDownloadDialog;
    private ProgressBar mProgress;

    public UpdateManager(Context context, String apkName, String apkUrl,
                         SyncDataProcess.OnStartupListener listener, AppInfo appInfo) {
        this.mContext = context;
        this.apkName = apkName;
        this.apkUrl = apkUrl;
        this.listener = listener;
        this.appInfo = appInfo;
    }

    /**
     * Call before showDownloadDialog, because the button label is fixed when the dialog is built.
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * 显示下载进度对话框并开始下载；没有存储权限时先申请（请求码 1，授权后由界面调用 downloadApkThread）
     */
    public void showDownloadDialog() {
        mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(appInfo == null ? "正在更新" : "正在更新 " + appInfo.getVersionname())
                .setView(mProgress)
                .setCancelable(false);
        builder.setNegativeButton(forceUpdate ? "退出" : "取消", (dialog, which) -> {
            dialog.dismiss();
            // The copy loop sees the flag before reading the next chunk. Since the flag is then
            // true, neither the installer nor the failure toast follows, and a non-forced cancel
            // simply ends quietly.
            cancelUpdate = true;
            if (forceUpdate && listener != null) {
                listener.onAbort();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // Permission is requested only below Android Q and only when the context is an Activity;
        // in every other case the download starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mContext instanceof Activity
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            return;
        }
        downloadApkThread();
    }

    /**
     * 在后台线程下载安装包
     */
    public void downloadApkThread() {
        // Clearing the flag lets a download run again after an earlier cancel.
        cancelUpdate = false;
        TaskExecutor.ioThread(this::downloadApk);
    }

    private void downloadApk() {
        // The external cache directory is preferred, with the internal cache used when the
        // external one is unavailable and returns null.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        File apkFile = new File(dir, apkName);
        // try-with-resources closes the response. A non-success status or a missing body is thrown
        // into the same catch that handles network errors.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new Exception("http " + response.code());
            }
            // contentLength is -1 when the size is unknown, and in that case the progress bar is
            // simply never advanced.
            long length = response.body().contentLength();
            try (InputStream is = response.body().byteStream(); OutputStream os = new FileOutputStream(apkFile)) {
                byte[] buf = new byte[8192];
                long count = 0;
                int read;
                while (!cancelUpdate && (read = is.read(buf)) != -1) {
                    os.write(buf, 0, read);
                    count += read;
                    if (length > 0) {
                        // Computed in long arithmetic so count*100 cannot overflow. For example,
                        // 4,000,000 bytes read of 8,000,000 gives 400,000,000 / 8,000,000 = 50
                        // percent.
                        final int progress = (int) (count * 100 / length);
                        TaskExecutor.mainThread(() -> mProgress.setProgress(progress));
                    }
                }
            }
            // After a cancel the partial file stays in the cache and the installer is not opened.
            if (!cancelUpdate) {
                TaskExecutor.mainThread(() -> {
                    mDownloadDialog.dismiss();
                    installApk(apkFile);
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "download apk error:" + e.getMessage());
            // The flag is copied into an effectively final local for the lambda. An error that
            // occurs after the user cancelled therefore shows no toast and triggers no abort.
            final boolean cancelled = cancelUpdate;
            TaskExecutor.mainThread(() -> {
                mDownloadDialog.dismiss();
                if (!cancelled) {
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    if (forceUpdate && listener != null) {
                        listener.onAbort();
                    }
                }
            });
        }
    }

    private void installApk(File apkFile) {
        // Returns quietly when the downloaded file is missing.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared in the manifest. The read-grant flag lets the installer open the content URI,
        // and NEW_TASK lets the start work from a non-Activity context.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
