/*
 * Routes server-issued instructions to Command handlers. A lazily created singleton maps
 * instruction names to handlers, with three entries added in its constructor. Instructions arrive
 * either as a JSON message passed to dealCommandMessage or by polling. For polling, registerToken
 * stores a token, pullUserCommand posts it, and the shared result callback passes the response's
 * obj field on to dealCommandMessage.
 */
package com.calnoren.saas.mvp.message.action;

import android.text.TextUtils;

import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MsgResultRsp;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgResult;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCommandManager {
    private static PushCommandManager manager;
    /**
     * Keys are matched as exact instruction strings. An unmatched instruction is only logged.
     */
    private HashMap<String, Command> task = new HashMap<>();
    private String token;

    public static PushCommandManager getInstance() {
        if (manager == null) {
            manager = new PushCommandManager();
        }
        return manager;
    }

    private PushCommandManager() {
        task.put("saas_kuaixiao_upload_log", new CmdUploadLog());
        task.put("saas_kuaixiao_force_update", new CmdForceUpdate());
        task.put("saas_kuaixiao_custom_instruction", new CmdCustomer());
    }

    private void dealCommand(String instruction, String extendData) {
        Command cmd = task.get(instruction);
        if (cmd != null) {
            cmd.doTask(extendData);
        } else {
            Log.e("指令->不支持:" + instruction);
        }
    }

    /**
     * Expects JSON with instruction and extendData. optString yields an empty string for a missing
     * key, so a missing instruction skips dispatch and a missing extendData reaches the handler as
     * an empty string. Parse errors are ignored silently.
     */
    public static void dealCommandMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String instruction = jsonObject.optString("instruction");
            String extendData = jsonObject.optString("extendData");
            if (!TextUtils.isEmpty(instruction)) {
                PushCommandManager.getInstance().dealCommand(instruction, extendData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shared callback for every poll. Only onResponse(String) does anything, so failures are
     * ignored.
     */
    private static MsgResult result = new MsgResult() {
        @Override
        public void onBefore(Request request) {

        }

        @Override
        public void onAfter() {

        }

        @Override
        public void onFailure(Call call, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            dealPullMessage(response);
        }

        @Override
        public void onResponse(MsgResultRsp rsp) {

        }

        @Override
        public void inProgress(float progress) {

        }
    };

    private static void dealPullMessage(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            String obj = jsonObject.optString("obj");
            // A missing obj gives an empty string, and a JSON null gives the text null; both skip
            // dispatch. For example, obj holding {"instruction":"saas_kuaixiao_upload_log"}
            // reaches CmdUploadLog.
            if (!TextUtils.isEmpty(obj) && !"null".equalsIgnoreCase(obj)) {
                dealCommandMessage(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The token lives on the singleton. Until a non-empty token is registered, pullUserCommand
     * returns without sending anything.
     */
    public static void registerToken(String token) {
        PushCommandManager.getInstance().token = token;
    }

    public static void pullUserCommand() {
        String token = PushCommandManager.getInstance().token;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> param = new TreeMap<>();
        // The stored token is sent as xingeToken, with systemType fixed to android.
        param.put("xingeToken", token);
        param.put("systemType", "android");
        HttpUtils.msgPost("api/instruction/query", param, result);
    }
}
