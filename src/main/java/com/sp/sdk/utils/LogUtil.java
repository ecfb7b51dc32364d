/*
 * Thin wrapper over android.util.Log whose info and error calls print only while the static
 * isDebug flag is true.
 */
package com.sp.sdk.utils;

import android.util.Log;

/**
 * 日志工具,isDebug为false时不输出
 */
public class LogUtil {
    /**
     * Global switch, off by default; changing it affects every caller at once.
     */
    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
