/*
 * Shows a short or long Toast with the given text. As with any Toast, call it from a thread with a
 * Looper, normally the main thread.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示,在主线程调用
 */
public class ToastUtils {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
