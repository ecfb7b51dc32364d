/*
 * Init result callback; MainActivity treats status 1 as success.
 */
package com.sp.sdk.core.callback;

/**
 * 初始化结果回调
 */
public interface InitCallback {
    void onResult(int status, String msg);
}
