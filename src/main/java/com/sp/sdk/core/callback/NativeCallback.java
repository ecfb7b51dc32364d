/*
 * Receives a raw string result; DefNativeCallback parses it into a typed value.
 */
package com.sp.sdk.core.callback;

/**
 * 原生界面请求结果回调,result为服务器返回的JSON
 */
public interface NativeCallback {
    void onResult(String result);
}
