/*
 * Wraps android.util.Log with one fixed tag and a static switch that starts off, so nothing is
 * written until enableLog is called. The switch is a single static field shared by all callers.
 */
package com.jaltano.sdk.union.common;

/**
 * SDK 日志, 统一TAG, 仅在 enableLog 后输出
 */
public class Log {

    private static final String TAG = "UnionSDK";
    private static boolean isEnable = false;

    public static void enableLog() {
        isEnable = true;
    }

    public static void disableLog() {
        isEnable = false;
    }

    public static void d(String msg) {
        if (isEnable) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isEnable) {
            android.util.Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isEnable) {
            android.util.Log.e(TAG, msg);
        }
    }
}
