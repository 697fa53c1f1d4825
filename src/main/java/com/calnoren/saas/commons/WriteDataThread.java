/*
 * Writes a string to a private app file on a background thread: the constructor stores the
 * context, file name and text, and run replaces the file's contents once the thread is started.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class WriteDataThread extends Thread {
    private static final String TAG = "WriteDataThread";
    private String  mFileName;
    private String  mWriteData;
    private Context mContext;

    public WriteDataThread(Context context, String fileName, String writeData){
        mContext = context;
        mFileName = fileName;
        mWriteData = writeData;
    }

    @Override
    public void run() {
        super.run();
        // An empty name or text, or a null context, ends the thread without touching any existing
        // file.
        if (TextUtils.isEmpty(mFileName) || TextUtils.isEmpty(mWriteData) || mContext == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // JsonUtils.removeFile runs before MODE_PRIVATE opens the file; any failure in
            // removing, opening or writing is only logged, and the stream is still closed in
            // finally.
            JsonUtils.removeFile(mFileName);
            fileOutputStream = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            fileOutputStream.write(mWriteData.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "writeToDisk error = " + e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "writeToDisk close error = " + e.getMessage());
                }
            }
        }
    }
}
