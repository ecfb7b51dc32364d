/*
 * Three kinds of helpers: a local broadcast carrying a message for MsgBroadcastReceiver, GET URLs
 * built from OkHttpParams, and overloads that open a web page. Every overload funnels into
 * startWebView. That method packs title, URL, optional form header, JavaScript interface name and
 * cache flag into one Bundle under WebViewActivity's keys. The bundle goes either to an
 * SPWebViewDialog shown in place or, when a class is given, to a new activity of that class.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sp.sdk.activity.SPWebViewDialog;
import com.sp.sdk.activity.WebViewActivity;
import com.sp.sdk.http.OkHttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 公共操作: 提示消息广播、带参数的URL、打开网页
 */
public class XCommUtil {

    /**
     * 发送提示消息,由MsgBroadcastReceiver(action com.sp.msg)显示
     */
    public static void sendBroadcast(Context context, String msg) {
        Intent intent = new Intent("com.sp.msg");
        intent.putExtra("msg", msg);
        // Because the broadcast is local, only receivers registered with LocalBroadcastManager in
        // this process see it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * GET请求地址: url?key=value&...(值做URL编码)
     */
    public static String getUrlWithParams(String url, OkHttpParams params) {
        // Null or empty params return the URL untouched, with no trailing "?".
        if (params == null || params.getParams().isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            if (!first) {
                builder.append("&");
            }
            first = false;
            try {
                // Only values are encoded; keys are appended as given, and URLEncoder turns spaces
                // into "+".
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required charset on Java, so this branch is not expected to run.
                throw new RuntimeException(e);
            }
        }
        return builder.toString();
    }

    public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
        // Opens with no form header, no JavaScript interface and caching off.
        startWebView(context, title, url, null, null, false, cls);
    }

    public static void startWebViewActivity(Context context, String title, String url, String jsInterface, Class<?> cls) {
        startWebView(context, title, url, null, jsInterface, false, cls);
    }

    /**
     * @param loadCache 网页是否使用缓存
     */
    public static void startWebViewActivity(Context context, String title, String url, String jsInterface,
                                            boolean loadCache, Class<?> cls) {
        startWebView(context, title, url, null, jsInterface, loadCache, cls);
    }

    /**
     * 支付页: 以POST方式打开url, header为要提交的表单字段(JSON)
     *
     * @param payType 1 支付页(标题"pay"), 其它为代金券页(标题"sp_title_vouchers");
     *                WebViewActivity按这两个标题给支付跳转带上Referer
     */
    public static void startWebViewActivity(Context context, String url, String header, String jsInterface,
                                            int payType, Class<?> cls) {
        // payType 1 picks the "pay" string resource as the title and any other value picks the
        // vouchers title; caching is always off for these pages.
        String title = context.getString(XResourceUtil.getStringId(context, payType == 1 ? "pay" : "sp_title_vouchers"));
        startWebView(context, title, url, header, jsInterface, false, cls);
    }

    /**
     * cls为null时在SPWebViewDialog中打开,否则启动cls(WebViewActivity的子类)
     */
    private static void startWebView(Context context, String title, String url, String header, String jsInterface,
                                     boolean loadCache, Class<?> cls) {
        Bundle bundle = new Bundle();
        bundle.putString(WebViewActivity.TITLE_TEXT_TAG, title);
        bundle.putString(WebViewActivity.URL_TAG, url);
        // Keys are written even when their values are null; getString on the receiving side
        // returns null for both a null and an absent value.
        bundle.putString(WebViewActivity.HEADER, header);
        bundle.putString(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, jsInterface);
        bundle.putBoolean(WebViewActivity.LOAD_CACHE, loadCache);
        if (cls == null) {
            new SPWebViewDialog(context, bundle).show();
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
