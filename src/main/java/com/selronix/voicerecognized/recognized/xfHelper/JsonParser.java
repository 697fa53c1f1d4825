/*
 * Turns a JSON dictation result into plain text. It joins, in array order, the first candidate `w`
 * of each entry in `ws`; on malformed JSON it returns whatever was joined before the failure.
 */
package com.selronix.voicerecognized.recognized.xfHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class JsonParser {

    /**
     * 取出听写结果json里每个词（ws数组中每项cw的第一个候选词w）拼成文字
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only index 0 of `cw` is read, so an empty `cw` array throws and ends the loop at
                // that word.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
