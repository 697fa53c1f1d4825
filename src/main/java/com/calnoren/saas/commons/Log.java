/*
 * Sends every log call to two sinks: to Logger, which writes to disk once init has added a
 * DiskLogAdapter, with the thread name prefixed, and to LogUtils. It also zips the logger
 * directory together with a copy of the app database and uploads the archive with signed
 * parameters, at most once every two minutes. Log files older than fifteen days are removed on
 * request. The last upload time and a full-database toast flag are persisted through
 * SharedPreferenceUtil.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;

public class Log {
  private static final String TAG = "LOG";

  public static void init() {
    // Logger writes to disk only after this call has added the disk adapter built from
    // LogDiskStrategy.
    Logger.addLogAdapter(new DiskLogAdapter(LogDiskStrategy.newBuilder().build()));
  }

  private static String appandThreadInfo(String message) {
    // For a call on the main thread, "sync done" becomes "[main], sync done".
    StringBuilder builder = new StringBuilder("[");
    builder.append(Thread.currentThread().getName()).append("], ").append(message);
    return builder.toString();
  }

  /**
   * The one-argument forms use LogUtils.tag as the Logger tag, while LogUtils receives the plain
   * message without the thread prefix.
   */
  public static void d(String tagOrMsg) {
    Logger.t(LogUtils.tag).d(appandThreadInfo(tagOrMsg));
    LogUtils.d(tagOrMsg);
  }

  public static void d(String tag, String msg) {
    Logger.t(tag).d(appandThreadInfo(msg));
    LogUtils.d(tag, msg);
  }

  public static void i(String tagOrMsg) {
    Logger.t(LogUtils.tag).i(appandThreadInfo(tagOrMsg));
    LogUtils.i(tagOrMsg);
  }

  public static void i(String tag, String msg) {
    Logger.t(tag).i(appandThreadInfo(msg));
    LogUtils.i(tag, msg);
  }

  public static void e(String tagOrMsg) {
    Logger.t(LogUtils.tag).e(appandThreadInfo(tagOrMsg));
    LogUtils.e(tagOrMsg);
  }

  public static void e(String tag, String msg) {
    Logger.t(tag).e(appandThreadInfo(msg));
    LogUtils.e(tag, msg);
  }

  public static void writeLogToDisk(String tag, String log) {
    // Unlike the other methods, this one reaches only Logger and never LogUtils.
    Logger.t(tag).i(appandThreadInfo(log));
  }

  public static void e(String tag, String msg,Throwable throwable){
    // The throwable goes only to Logger; LogUtils gets just msg, without the error>> prefix or the
    // stack trace.
    Logger.t(tag).e(throwable,appandThreadInfo("error>>"+msg));
    LogUtils.e(msg);
  }

  private static final String KEY_UPLOAD_LOG_TIME = "upload_log_time";
  private static final String KEY_FULL_DB = "KEY_FULL_DB";
  // 日志文件保留时长：15天（毫秒）
  private static final int FIFTEEN_DAYS = 15 * 24 * 3600 * 1000;

  private static boolean needUploadToServer() {
    long lastUploadTime = SharedPreferenceUtil.getLong(MainApplication.getContext(), KEY_UPLOAD_LOG_TIME, 0);
    long now = System.currentTimeMillis();
    long diff = now - lastUploadTime;
    // Uploads are allowed only when more than 120000 ms (two minutes) have passed since the stored
    // time. That time defaults to 0, so the first check always passes.
    return diff > 2 * 60 * 1000;
  }

  public static boolean isNeedShowFullToast() {
    return SharedPreferenceUtil.getBoolean(MainApplication.getContext(), KEY_FULL_DB, false);
  }

  public static void setNeedShowFullToast() {
    // The flag is persisted, and no method here clears it once it is set.
    SharedPreferenceUtil.putBoolean(MainApplication.getContext(), KEY_FULL_DB, true);
  }

  public static void uploadFileToServer(boolean fromMainActivity) {
    // Without a network connection nothing is scheduled; otherwise the work is posted to the main
    // thread after 1000 ms and then moved to an IO thread, where the throttle is checked.
    if (!Utils.checkNetWork(MainApplication.getContext())) {
      return;
    }

    TaskExecutor.mainThread(() -> {
      TaskExecutor.ioMThread(() -> {
        if (!needUploadToServer()) {
          return;
        }
        String zipPath = copyZipToSdcard(fromMainActivity);
        if (!TextUtils.isEmpty(zipPath)) {
          syncUploadExcepData(zipPath);
          // The timestamp is saved whenever a zip was produced, regardless of the server response,
          // so it also throttles retries after a failed upload.
          SharedPreferenceUtil.putLong(MainApplication.getContext(), KEY_UPLOAD_LOG_TIME, System.currentTimeMillis());
        }
      });
    },1000);
  }

  public static void deletebeforeThreeDays() {
    TaskExecutor.ioMThread(new Runnable() {
      @Override public void run() {
        File loggerFile = AppFileHelper.getLoggerFile();
        long now = System.currentTimeMillis();
        if (loggerFile.exists()) {
          try {
            // Only direct children of the logger directory whose last change is older than
            // FIFTEEN_DAYS (1,296,000,000 ms) are deleted; subdirectories are not searched.
            File[] files = loggerFile.listFiles(new FileFilter() {
              @Override public boolean accept(File file) {
                long diff = now - file.lastModified();
                return diff > FIFTEEN_DAYS;
              }
            });
            if (files != null) {
              for (File file : files) {
                file.delete();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }


  private static String copyZipToSdcard(boolean fromMainActivity) {
    String logBackupPath = AppFileHelper.getLoggerFile().getAbsolutePath();

    //1.copy数据库到log目录
    File dbFile = MainApplication.getContext().getDatabasePath("calnoren-saas-db");
    if (dbFile != null) {
      // Copying the database into the log folder puts it inside the same archive.
      com.blankj.utilcode.util.FileUtils.copy(dbFile, new File(logBackupPath, "calnoren-saas-db.db"));
    }

    //2.zip压缩
    String zipPath = AppFileHelper.getStorageFile().getAbsolutePath()+File.separator + "logger.zip";
    try {
      // Any previous archive is deleted first. A zip failure is logged and turns the result into
      // null, which makes the caller skip the upload.
      com.blankj.utilcode.util.FileUtils.delete(zipPath);
      zipFolder(logBackupPath, zipPath);
    } catch (Exception e) {
      e.printStackTrace();
      e("压缩日志文件异常");
      zipPath=null;
    }

    if (fromMainActivity && zipPath != null) {
      // Only a call from the main activity with a successful zip deletes the whole log folder,
      // including the database copy.
      com.blankj.utilcode.util.FileUtils.delete(logBackupPath);
    }
    return zipPath;
  }

  private static void zipFolder(String logBackupPath, String zipPath) {
    ZipOutputStream out = null;
    try {
      out = new ZipOutputStream(new FileOutputStream(zipPath));
      File folder = new File(logBackupPath);
      // Starting from the parent path, with the folder name as the first relative name, lets
      // zipFiles rebuild each full path as it recurses.
      String basePath = folder.getParent() + File.separator;
      zipFiles(basePath, folder.getName(), out);
      out.finish();
    } catch (Exception e) {
      // The exception is wrapped so that copyZipToSdcard's catch sees it; errors on close are
      // ignored.
      throw new RuntimeException(e);
    } finally {
      try {
        if (out != null){
          out.close();
        }
      } catch (Exception e) {
      }
    }
  }

  private static void zipFiles(String folderPath, String filePath, ZipOutputStream zipOut) throws Exception {
    if (zipOut == null) {
      return;
    }
    File file = new File(folderPath + filePath);
    if (file.isFile()) {
      // The entry name is only the last path element, so files are stored at the archive root
      // without their folder names; for example, logger/a.txt becomes a.txt.
      ZipEntry zipEntry = new ZipEntry(filePath);
      FileInputStream inputStream = new FileInputStream(file);
      try {
        zipOut.putNextEntry(zipEntry);
        int len;
        byte[] buffer = new byte[4096];
        while ((len = inputStream.read(buffer)) != -1) {
          zipOut.write(buffer, 0, len);
        }
        zipOut.closeEntry();
      } finally {
        inputStream.close();
      }
    } else {
      String fileList[] = file.list();
      if (fileList.length <= 0) {
        // An empty directory still gets an entry ending in the separator, so that it appears in
        // the archive.
        ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
        zipOut.putNextEntry(zipEntry);
        zipOut.closeEntry();
      }
      for (int i = 0; i < fileList.length; i++) {
        zipFiles(folderPath + filePath + "/", fileList[i], zipOut);
      }
    }
  }

  private static void syncUploadExcepData(String zipPath) {
    final File zipFile = new File(zipPath);
    if (!zipFile.exists()) {
      return;
    }

    // The TreeMap keeps the keys sorted (cid, timer, uid) at signing time. The sign is added
    // afterwards, so it is not part of its own input.
    Map<String, String> params = new TreeMap<>();
    params.put("uid", String.valueOf(AppCache.getInstance().getUser().getId()));
    params.put("cid", String.valueOf(AppCache.getInstance().getUser().getCid()));
    params.put("timer", String.valueOf(new Date().getTime()));
    String sign = HttpUtils.signParams(params);
    params.put("sign", sign);

    i("开始上传日志");
    final Context context = MainApplication.getContext();
    HttpUtils.uploadLogFile(Api.ACTION.UPLOADSEARCHGOODSFILE, zipFile, new AbstractResult(context) {
      @Override
      public void onResponse(ResultRsp rsp) {
        if (rsp.isResult()) {
          // The zip is deleted only when the result succeeds; after a failure it stays until the
          // next run deletes and rebuilds it.
          zipFile.delete();
        }
      }

      @Override
      public void onFailure(Call call, Exception e) {

      }
    }, params, null);
  }
}
