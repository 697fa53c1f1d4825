/*
 * Reads typed values from org.json objects without letting missing, null or malformed entries
 * throw. Every getter first asks hasProperty, then calls the matching JSONObject getter, and falls
 * back to null or the caller's default when that fails. The date getters pass the string to
 * Utils.parseDateFormat with a fixed pattern. The remaining methods turn a list into a Gson array,
 * and write, read and delete JSON files through the application context.
 */
package com.calnoren.saas.commons;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.calnoren.saas.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作json数据的工具类
 */
public class JsonUtils {
  private static final String TAG = "JsonUtils";

  // 判断json是否有相关的key
  public static boolean hasProperty(JSONObject data, String property) {
    // A key counts as present only when data is non-null, the key exists, its value is not JSON
    // null and its string form is not the text "null"; so {"a":"null"} reports false just as {}
    // does, and a JSONException also gives false.
    try {
      if (data == null) {
        return false;
      } else {
        return data.has(property) && !data.isNull(property) && !"null".equals(data.getString(property));
      }
    } catch (JSONException e) {
      return false;
    }
  }

  // 获取json中相关key的String, 没有则返回默认值
  public static String getString(JSONObject data, String property, String defaultValue) {

    // Because hasProperty has already filtered out absent and null values, the catch is only a
    // guard, and the text "null" yields defaultValue rather than "null".
    if (hasProperty(data, property)) {
      try {
        return data.getString(property);
      } catch (JSONException e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的String, 没有则返回空字符串
  public static String getString(JSONObject data, String property) {
    return getString(data, property, "");
  }

  // 获取json中相关key的Integer, 没有则返回null
  public static Integer getInt(JSONObject data, String property) {

    // Returning null lets the caller tell an absent or unconvertible value apart, which the
    // primitive overload below cannot do.
    if (hasProperty(data, property)) {
      try {
        return data.getInt(property);
      } catch (JSONException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  // 获取json中相关key的int, 没有则返回默认值
  public static int getInt(JSONObject data, String property, int defaultValue) {

    if (hasProperty(data, property)) {
      try {
        return data.getInt(property);
      } catch (JSONException e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的Long, 没有则返回null
  public static Long getLong(JSONObject data, String property) {

    if (hasProperty(data, property)) {

      try {
        return data.getLong(property);

      } catch (JSONException e) {


        // Of all the getters, only the boxed Long getter logs a conversion failure, and its second
        // catch maps any other Throwable to null.
        Log.e(TAG, "error = " + e.getMessage());
        return null;
      } catch (Throwable e) {

        return null;
      }

    } else {
      return null;
    }
  }

  // 获取json中相关key的long, 没有则返回默认值
  public static long getLong(JSONObject data, String property, long defaultValue) {

    if (hasProperty(data, property)) {
      try {
        return data.getLong(property);
      } catch (JSONException e) {
        return defaultValue;
      }
    }

    else {
      return defaultValue;
    }
  }

  // 获取json中相关key的Double, 没有则返回null
  public static Double getDouble(JSONObject data, String property) {
    if (hasProperty(data, property)) {
      try {
        return data.getDouble(property);
      } catch (Throwable e) {
        return null;
      }
    } else {
      return null;
    }
  }

  // 获取json中相关key的double, 没有则返回默认值
  public static double getDouble(JSONObject data, String property, double defaultValue) {
    if (hasProperty(data, property)) {
      try {
        return data.getDouble(property);
      } catch (JSONException e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的bool, 没有则返回默认值
  public static boolean getBoolean(JSONObject data, String property, boolean defaultValue) {
    if (hasProperty(data, property)) {
      try {

        // The raw value picks the path: a Boolean is returned as it is; an Integer is true only
        // when it equals 1, so 0 and 2 are both false; anything else is logged and left to
        // getBoolean, whose JSONException falls back to defaultValue.
        Object value = data.get(property);

        if (value == null) {
          return false;
        }

        if (value instanceof Boolean) {
          return data.getBoolean(property);

        } else if (value instanceof Integer) {
          return ((int) value == 1);

        } else {
          Log.e(TAG, "error = " + "not boolean not integer");
          return data.getBoolean(property);
        }

      } catch (JSONException e) {
        return defaultValue;
      }

    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的byte, 没有则返回默认值
  public static byte getByte(JSONObject data, String property, int defaultValue) {
    if (hasProperty(data, property)) {
      try {
        // The value is read as a string and then parsed, so "12" gives 12, while "300" or "1.5"
        // throws and returns the default. That int default is narrowed by a cast, so 200 becomes
        // -56.
        return Byte.parseByte(data.getString(property));
      } catch (Exception e) {
        return (byte) defaultValue;
      }
    } else {
      return (byte) defaultValue;
    }
  }

  // 获取json中相关key的Date, 没有则返回默认值
  public static Date getDate(JSONObject data, String property, Date defaultValue) {
    if (hasProperty(data, property)) {
      try {
        // Any exception from parsing against this date-only pattern returns defaultValue;
        // getDateTime does the same with a pattern that adds hours, minutes and seconds.
        return Utils.parseDateFormat(data.getString(property), "yyyy-MM-dd");
      } catch (Exception e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的datetime, 没有则返回默认值
  public static Date getDateTime(JSONObject data, String property, Date defaultValue) {
    if (hasProperty(data, property)) {
      try {
        return Utils.parseDateFormat(data.getString(property), "yyyy-MM-dd HH:mm:ss");
      } catch (Exception e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的Object, 没有则返回默认值
  public static Object getObject(JSONObject data, String property, Object defaultValue) {
    if (hasProperty(data, property)) {
      try {
        return data.get(property);
      } catch (JSONException e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  // 获取json中相关key的json array, 没有则返回null
  public static JSONArray getJSONArray(JSONObject data, String property) {
    if (hasProperty(data, property)) {
      try {
        return data.getJSONArray(property);
      } catch (JSONException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  // 获取json中相关key的json obj, 没有则返回null
  public static JSONObject getJSONObject(JSONObject data, String property) {
    if (hasProperty(data, property)) {
      try {
        return data.getJSONObject(property);
      } catch (JSONException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Each element is serialized on its own and added as a string element, so an object with a=1
   * ends up as the string {"a":1} rather than as a nested JSON object.
   */
  public static JsonArray toGsonArray(List list) {
    JsonArray ray = new JsonArray();
    for (Object item : list) {
      ray.add(new Gson().toJson(item));
    }
    return ray;
  }


  /**
   * 向磁盘写入json数据
   */
  @Deprecated
  public static void writeToDisk(String file, JSONArray json) {
    if (TextUtils.isEmpty(file) || json == null) {
      return;
    }
    writeToDisk(file, json.toString());
  }

  /**
   * 向磁盘写入json数据
   */
  @Deprecated
  public static void writeToDisk(String file, String json) {

    if (TextUtils.isEmpty(file) || TextUtils.isEmpty(json)) {
      return;
    }
    // The write runs on a newly started WriteDataThread, so this method returns without waiting
    // for it to finish.
    new WriteDataThread(MainApplication.getContext(), file, json).start();
  }

  @Deprecated
  public static String readJsonFormDisk(String filepath) {

    // 文件名为空
    if (TextUtils.isEmpty(filepath)) {
      return "";
    }

    // 开始从磁盘读取数据
    String json = "";
    BufferedReader reader = null;

    // Failures while opening or reading are only logged, so the caller gets "" or whatever lines
    // were read before the error.
    try {
      // 打开文件
      reader = new BufferedReader(new InputStreamReader(MainApplication.getContext().openFileInput(filepath)));

      // 从文件中读取json
      String part = "";
      while ((part = reader.readLine()) != null) {
        // Lines are joined with no separator, so the file's line breaks are dropped.
        json += part;
      }

    } catch (Exception e) {

      Log.e(TAG, "readJsonFormDisk error = " + e.getMessage());

    } finally {

      // Closing in finally releases the file even after an early failure; an error on close is
      // only logged.
      if (reader != null) {

        try {
          reader.close();
        } catch (IOException e) {
          Log.e(TAG, "readJsonFormDisk close error = " + e.getMessage());
        }
      }
    }

    // 返回json数据
    return json;
  }


  public static void removeFile(String filepath) {
    // Deletes a file in the app's private files area and logs the result at error level, whether
    // or not the delete succeeded.
    boolean deleted = MainApplication.getContext().deleteFile(filepath);
    Log.e(TAG, "delete local file " + filepath + " ,result:" + deleted);
  }

}
