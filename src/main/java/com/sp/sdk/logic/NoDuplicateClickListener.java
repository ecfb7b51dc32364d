/*
 * Base click listener that forwards a click to onNoDulicateClick only when at least one second has
 * passed since the last forwarded click.
 */
package com.sp.sdk.logic;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：两次有效点击间隔至少1秒
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at -1000 lets the first click through even when elapsedRealtime is still below 1000
     * just after boot.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks do not move mLastClickTime. Clicks at 5000, 5600 and 6000 ms fire, skip
        // and fire, because 6000 - 5000 = 1000.
        if (now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = now;
            onNoDulicateClick(v);
        }
    }

    public abstract void onNoDulicateClick(View v);
}
