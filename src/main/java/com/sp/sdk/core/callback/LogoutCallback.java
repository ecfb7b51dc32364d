/*
 * Parameterless logout notice; MainActivity uses it to call into the web page.
 */
package com.sp.sdk.core.callback;

/**
 * 注销回调
 */
public interface LogoutCallback {
    void onResult();
}
