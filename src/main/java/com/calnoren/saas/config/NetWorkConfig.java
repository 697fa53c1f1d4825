/*
 * Keeps the server endpoints for the selected environment in static fields. initNetWorkType reads
 * the saved environment name from SharedPreferences and fills every URL and the message token
 * through setUrls; changeNetWorkType saves a new name and reloads. The getters return null until
 * initNetWorkType has run, while isPrd already reports true because envType starts as "prd".
 */
package com.calnoren.saas.config;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

/**
 * 网络环境配置
 * 环境保存在SP的env_type中(调试菜单DialogTempConfig写入):
 * prd 正式, test 测试, test_212/test_206/test_110/test_200 内网测试机, test_input 手动输入的地址(env_input_url, env_input_url_h5)
 */
public class NetWorkConfig {

    private static final String KEY_ENV = "env_type";

    /**
     * Holds the raw saved name, so isPrd is true only for exactly "prd"; unknown names count as
     * non-production.
     */
    private static String envType = "prd";
    private static String baseUrl;
    private static String h5Url;
    private static String msgUrl;
    private static String msgNewUrl;
    private static String msgToken;
    private static String tinkerUrl;

    /**
     * 读出保存的环境, 未保存时为正式环境
     */
    public static void initNetWorkType() {
        // An unset key reads as an empty string and falls back to production.
        String env = SPUtils.getInstance().getString(KEY_ENV);
        if (TextUtils.isEmpty(env)) {
            env = "prd";
        }
        envType = env;
        switch (env) {
            case "prd":
                setUrls("https://app.example/saas", "https://app.example/h5/#/", "https://app.example/msg/",
                        "https://app.example/msgcenter/", "MSG_TOKEN_PLACEHOLDER", "https://app.example/tinker/");
                break;
            case "test_212":
                // Each LAN machine uses its own host for the API, message and patch paths but
                // shares the test H5 address.
                setLanUrls("http://192.168.1.212:8080");
                break;
            case "test_206":
                setLanUrls("http://192.168.1.206:8080");
                break;
            case "test_110":
                setLanUrls("http://192.168.1.110:8080");
                break;
            case "test_200":
                setLanUrls("http://192.168.1.200:8080");
                break;
            case "test_input":
                // 所有请求都发往输入的地址
                String url = SPUtils.getInstance().getString("env_input_url");
                String h5 = SPUtils.getInstance().getString("env_input_url_h5");
                if (TextUtils.isEmpty(url)) {
                    setTestUrls();
                    break;
                }
                // A missing H5 input falls back to the test H5 address.
                setUrls(url, TextUtils.isEmpty(h5) ? "https://test-app.example/h5/#/" : h5, url + "/", url + "/",
                        "MSG_TOKEN_PLACEHOLDER", url + "/");
                break;
            default:
                // Any other name, including "test", selects the test endpoints.
                setTestUrls();
                break;
        }
    }

    /**
     * 切换环境并保存, 重启后仍然有效
     */
    public static void changeNetWorkType(String type) {
        // The true flag writes with commit, so the name is stored before initNetWorkType reads it
        // back.
        SPUtils.getInstance().put(KEY_ENV, type, true);
        initNetWorkType();
    }

    private static void setTestUrls() {
        setUrls("https://test-app.example/saas", "https://test-app.example/h5/#/", "https://test-app.example/msg/",
                "https://test-app.example/msgcenter/", "MSG_TOKEN_PLACEHOLDER", "https://test-app.example/tinker/");
    }

    private static void setLanUrls(String host) {
        // For host H the base becomes H + "/saas" and the message path H + "/msg/", while H5 stays
        // on the test site.
        setUrls(host + "/saas", "https://test-app.example/h5/#/", host + "/msg/", host + "/msgcenter/",
                "MSG_TOKEN_PLACEHOLDER", host + "/tinker/");
    }

    /**
     * All six values are assigned together, so each environment replaces every endpoint and none
     * is left over from the previous one.
     */
    private static void setUrls(String base, String h5, String msg, String msgNew, String token, String tinker) {
        baseUrl = base;
        h5Url = h5;
        msgUrl = msg;
        msgNewUrl = msgNew;
        msgToken = token;
        tinkerUrl = tinker;
    }

    public static boolean isPrd() {
        return "prd".equals(envType);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getH5Url() {
        return h5Url;
    }

    public static String getMsgUrl() {
        return msgUrl;
    }

    public static String getMsgNewUrl() {
        return msgNewUrl;
    }

    public static String getMsgToken() {
        return msgToken;
    }

    public static String getTinkerUrl() {
        return tinkerUrl;
    }
}
