/*
 * Generic login flow callback with three outcomes: a failure status, a login-start notice, or
 * success with typed data.
 */
package com.sp.sdk.core.callback;

/**
 * SDK内部登陆流程回调
 */
public interface SPCallback<T> {
    void onFailure(int status);

    void onStartLogin(int status, String msg);

    void onSuccess(int status, T data);
}
