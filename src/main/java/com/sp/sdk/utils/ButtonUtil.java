/*
 * Reports whether a click on a view id repeats the previous click on the same id within 500 ms,
 * using one static record shared by every caller.
 */
package com.sp.sdk.utils;

/**
 * 防止按钮连续点击
 */
public class ButtonUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId;

    /**
     * 同一个控件500毫秒内再次点击返回true
     */
    public static boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        // Every call updates the record, fast or not. Clicks on id A at 0, 300 and 700 ms return
        // false, true and true; a click on another id in between resets the check.
        boolean isFast = viewId == lastViewId && time - lastClickTime < INTERVAL;
        lastViewId = viewId;
        lastClickTime = time;
        return isFast;
    }
}
