/*
 * Logger FormatStrategy that appends each message as one line to a per-day file. log builds the
 * line and the file name on the caller's thread while synchronized, because SimpleDateFormat is
 * not thread-safe. It then posts the write to the single HandlerThread made by Builder.build, so
 * writes happen one at a time in call order.
 */
package com.calnoren.saas.commons;

import android.os.Handler;
import android.os.HandlerThread;

import com.orhanobut.logger.FormatStrategy;
import com.calnoren.common.helper.AppFileHelper;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入文件: 日志目录下每天一个文件, 每行 "时间 级别/标签: 内容", 在后台线程写入
 */
public class LogDiskStrategy implements FormatStrategy {

    /**
     * The index is the android.util.Log priority, from VERBOSE 2 to ASSERT 7, so indexes 0 and 1
     * have no letter.
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private final Handler handler;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    private LogDiskStrategy(Handler handler) {
        this.handler = handler;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        Date now = new Date();
        // For example, priority 4, tag "Net" and message "ok" give "<time> I/Net: ok" followed by
        // a newline.
        String line = timeFormat.format(now) + " " + (priority < LEVELS.length ? LEVELS[priority] : "") + "/" + tag + ": " + message + "\n";
        // The line and the file name come from the same Date, so a line written at midnight lands
        // in the file for the day it shows.
        String fileName = "log_" + fileFormat.format(now) + ".txt";
        handler.post(() -> write(fileName, line));
    }

    private void write(String fileName, String line) {
        File folder = AppFileHelper.getLoggerFile();
        // The folder is created on demand at each write.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file opens in append mode and try-with-resources closes it after every line.
        try (FileWriter writer = new FileWriter(new File(folder, fileName), true)) {
            writer.append(line);
        } catch (Exception e) {
            // The error goes to the platform Log directly, not back through this strategy.
            android.util.Log.e("LogDiskStrategy", "write log error = " + e.getMessage());
        }
    }

    public static class Builder {

        public LogDiskStrategy build() {
            // Each build starts its own thread, and nothing in this class quits it.
            HandlerThread thread = new HandlerThread("LogDiskStrategy");
            thread.start();
            return new LogDiskStrategy(new Handler(thread.getLooper()));
        }
    }
}
