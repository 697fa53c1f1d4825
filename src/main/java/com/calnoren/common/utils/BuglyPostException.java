/*
 * Throwable wrapper for manually reported errors; the single-argument constructor supplies a fixed
 * message and keeps the cause.
 */
package com.calnoren.common.utils;

/**
 * Bugly手动上传异常
 */
public class BuglyPostException extends Throwable {

    public BuglyPostException(Throwable throwable) {
        super("手动捕获的异常", throwable);
    }

    public BuglyPostException(String message, Throwable cause) {
        super(message, cause);
    }

}
