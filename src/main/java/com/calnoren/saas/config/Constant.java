/*
 * Holds app-wide settings: two mutable static flags set at runtime, a debug-build check, web page
 * addresses and date-time patterns.
 */
package com.calnoren.saas.config;

import com.blankj.utilcode.util.AppUtils;

/**
 * 全局常量
 */
public class Constant {

    /**
     * 当前热修复补丁版本, 启动时由Tinker读出, 空表示未打补丁
     */
    public static String TinkerVersion = "";

    /**
     * 是否打印完整的Json日志(调试菜单中可切换)
     */
    public static boolean OpenJsonLog = false;

    /**
     * 开发模式: 可调试的安装包
     */
    public static boolean isDeveloperMode() {
        // Reads the debuggable flag of the installed package, so the answer is fixed per build and
        // cannot be switched at runtime.
        return AppUtils.isAppDebug();
    }

    /**
     * 网页地址
     */
    public static class URL {
        //帮助
        public static final String help = "https://app.example/help/index.html";
        //推送订单帮助
        public static final String help_push_order = "https://app.example/help/push_order.html";
        //安装包下载
        public static final String downloadApk = "https://app.example/download/app.apk";
    }

    /**
     * 时间格式
     */
    public static class TimeFormat {
        /**
         * Date with 24-hour time to the second.
         */
        public static final String format_2 = "yyyy-MM-dd HH:mm:ss";
        public static final String format_3 = "MM-dd HH:mm";
        /**
         * Eight digits with no separators, which sort in date order as plain strings.
         */
        public static final String format_5 = "yyyyMMdd";
    }
}
