/*
 * Turns a raw JSON string into a typed result for subclasses. onResult(String) parses the text
 * with Gson on the caller's thread, using the type argument of the concrete subclass. It then
 * posts the two-argument onResult, with the raw text and the parsed value, to the main thread.
 */
package com.sp.sdk.logic;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sp.sdk.core.callback.NativeCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 原生界面回调: 把服务器返回的JSON按子类的泛型参数解析, 在主线程回调 onResult(原始结果, 解析结果)
 */
public abstract class DefNativeCallback<T> implements NativeCallback {

    public abstract void onResult(String tag, T data);

    @Override
    public void onResult(final String result) {
        // Only a direct subclass that names its type argument, as in new
        // DefNativeCallback<Notice>() {}, yields a ParameterizedType; otherwise data is null.
        Type type = getClass().getGenericSuperclass();
        // Parsing happens before the post, so a Gson parse error is thrown to the caller and no
        // callback is posted.
        final T data = type instanceof ParameterizedType
                ? (T) new Gson().fromJson(result, ((ParameterizedType) type).getActualTypeArguments()[0]) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onResult(result, data);
            }
        });
    }
}
