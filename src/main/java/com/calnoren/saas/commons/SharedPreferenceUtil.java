/*
 * Reads and writes key-value settings in one private preference file named by FILE_NAME. The plain
 * writers use apply, which returns before the write reaches disk. The ByCommit variants and clear
 * write synchronously and log through Log.e; the ByCommit variants log only on failure, and clear
 * logs its result every time. The guarded getters return the caller's default for a null context
 * or an empty key, and the guarded writers then do nothing.
 */
package com.calnoren.saas.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class SharedPreferenceUtil {

    private static final String FILE_NAME = "calnoren_config";

    public static SharedPreferences getSharedPreferences() {
        // Uses the application object from Utils.getApp instead of a passed context, so it takes
        // no argument but reads the same file as the other methods.
        return com.blankj.utilcode.util.Utils.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // A null value is rejected along with a null context or an empty key, and the call is then
        // silently skipped.
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        SharedPreferenceUtil.apply(editor);
    }

    /**
     * 同步的方式去保存 string（当你确信提交commit成功后，才能对外提供服务就用这个）
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putStringByCommit(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // commit blocks until the write finishes, and its boolean says whether the write
        // succeeded; on false only a log line is written and the caller is not told.
        boolean result = sharedPreferences.edit().putString(key, value).commit();
        if (!result) {
            Log.e("sp put string error,k:" + key + ",v:" + value);
        }
    }

    /**
     * Every asynchronous writer here goes through this one method to finish its edit.
     */
    public static void apply(Editor editor) {
        editor.apply();
    }


    public static void remove(Context context, String key) {
        // context must be non-null, since it is used directly without a guard.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.remove(key);
        SharedPreferenceUtil.apply(editor);
    }

    public static boolean removeByCommit(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor edit = sharedPreferences.edit();
        edit.remove(key);
        boolean result = edit.commit();
        if (!result) {
            Log.e("sp remove key error:" + key);
        }
        // True only when the commit succeeded, so callers can act on a failed removal.
        return result;
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent; a key stored as another type makes the
        // framework throw ClassCastException.
        return sharedPreferences.getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        SharedPreferenceUtil.apply(edit);
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        SharedPreferenceUtil.apply(edit);
    }

    public static void putLongByCommit(Context context, String key, long value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Same synchronous pattern as putStringByCommit, for long values.
        boolean result = sharedPreferences.edit().putLong(key, value).commit();
        if (!result) {
            Log.e("sp put long error,k:" + key + ",v:" + value);
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        SharedPreferenceUtil.apply(editor);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Removes every key in the file, not just the ones this class wrote, and logs the commit
        // result whether or not it succeeded.
        boolean result = sharedPreferences.edit().clear().commit();
        Log.e("clear sp all key:" + result);
    }

}
