/*
 * Stand-in for ByteDance's app-log SDK event reporting (com.ss.android.common.lib.EventUtils), which is
 * not served. It sends nothing anywhere: it records and logs the events it is given.
 */
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventUtils {
    private static final String TAG = "TeaAgent";
    private static final List<String> sEvents = new ArrayList<String>();

    public static void setRegister(String method, boolean isSuccess) {
        record("register method=" + method + " success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("purchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount);
    }

    private static synchronized void record(String event) {
        sEvents.add(event);
        Log.i(TAG, event);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }
}
