/*
 * String-keyed form or URL parameters kept in a HashMap. Ints are stored through String.valueOf,
 * and a repeated key replaces the old value. getParams returns the live map, so later puts show
 * through it.
 */
package com.sp.sdk.http;

import java.util.HashMap;

/**
 * 请求参数(表单字段或URL参数)
 */
public class OkHttpParams {
    private HashMap<String, String> mParams = new HashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
