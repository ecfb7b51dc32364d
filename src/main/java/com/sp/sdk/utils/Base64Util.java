/*
 * Decodes Base64 text into a string in the given charset, using UTF-8 when the charset is null or
 * empty.
 */
package com.sp.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64解码
 */
public class Base64Util {

    /**
     * @param base64  Base64文本
     * @param charset 字符集,空串为UTF-8
     */
    public static String decode(String base64, String charset) {
        // Android's decoder throws IllegalArgumentException on malformed input; this method does
        // not catch it.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        try {
            return new String(bytes, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unknown charset name gives the empty string instead of an exception.
            return "";
        }
    }
}
