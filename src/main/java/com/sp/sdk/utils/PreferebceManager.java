/*
 * Saves and reads the floating button's x and y position and a right-side flag. These are three
 * preference keys written through XPreferenceUtil with the given context.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * 悬浮球位置(x, y)和停靠方向的保存
 */
public class PreferebceManager {
    private static final String FLOAT_X = "float_x";
    private static final String FLOAT_Y = "float_y";
    private static final String FLOAT_RIGHT = "float_display_right";
    private Context mContext;

    public PreferebceManager(Context context) {
        mContext = context;
    }

    public float getFloatX() {
        // Passes a float default and casts the result to Float, so this key should only ever be
        // written through setFloatX.
        return (Float) XPreferenceUtil.getPreference(mContext, FLOAT_X, 0f);
    }

    public void setFloatX(float x) {
        XPreferenceUtil.savePreference(mContext, FLOAT_X, x);
    }

    public float getFloatY() {
        return (Float) XPreferenceUtil.getPreference(mContext, FLOAT_Y, 0f);
    }

    public void setFloatY(float y) {
        XPreferenceUtil.savePreference(mContext, FLOAT_Y, y);
    }

    public boolean isDisplayRight() {
        // Passes false as the default and casts the result to Boolean.
        return (Boolean) XPreferenceUtil.getPreference(mContext, FLOAT_RIGHT, false);
    }

    public void setDisplayRight(boolean isRight) {
        XPreferenceUtil.savePreference(mContext, FLOAT_RIGHT, isRight);
    }
}
