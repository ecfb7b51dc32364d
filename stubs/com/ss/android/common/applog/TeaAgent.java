/*
 * Stand-in for ByteDance's app-log / ad-attribution SDK (com.ss.android.common.applog.TeaAgent), which is
 * not served. It sends nothing anywhere: it records and logs what it is given.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    private static final String TAG = "TeaAgent";
    private static TeaConfig sConfig;
    private static String sUserUniqueID;

    public static void init(TeaConfig config) {
        sConfig = config;
        Log.i(TAG, "init " + config);
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueID = id;
        Log.i(TAG, "setUserUniqueID " + id);
    }

    /**
     * Only logs; the real SDK reports the session.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static TeaConfig getConfig() {
        return sConfig;
    }

    public static String getUserUniqueID() {
        return sUserUniqueID;
    }
}
