/*
 * Stand-in for ByteDance's app-log / ad-attribution SDK (TeaAgent, "jrtt" games), which is not served:
 * TeaConfig holds what the game sets through TeaConfigBuilder.
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    final Context context;
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return "TeaConfig{appName=" + appName + ", channel=" + channel + ", aid=" + aid + "}";
    }
}
