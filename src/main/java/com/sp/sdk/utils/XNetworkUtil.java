/*
 * Classifies the active connection into three numeric codes and maps them to labels;
 * getNetworkType is a thin switch over getAPNType.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class XNetworkUtil {

    /**
     * @return -1 无网络, 1 WIFI, 2 移动网络
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Both a missing network and one that is not yet connected count as no network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every non-Wi-Fi type, such as Ethernet, is reported as mobile (2).
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * @return "NONE", "WIFI" 或 "MOBILE"
     */
    public static String getNetworkType(Context context) {
        switch (getAPNType(context)) {
            case -1:
                return "NONE";
            case 1:
                return "WIFI";
            // From getAPNType only 2 can reach here, and it maps to MOBILE.
            default:
                return "MOBILE";
        }
    }
}
