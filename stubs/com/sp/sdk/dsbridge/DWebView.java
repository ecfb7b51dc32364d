/*
 * Stand-in for DSBridge-Android's DWebView (wendux/DSBridge-Android, X5 flavour, repackaged as
 * com.sp.sdk.dsbridge), which is not served. Only the JS -> Java part the project uses: pages call
 * window._dsbridge.call(method, JSON.stringify({data: arg[, _dscbstub: callbackName]})) and reach the
 * @JavascriptInterface methods of the objects given to addJavascriptObject, synchronously
 * (method(Object)) or through a CompletionHandler (method(Object, CompletionHandler)).
 */
package com.sp.sdk.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the page-to-Java half of DSBridge is imitated: there is no callHandler for Java-to-page
 * calls, and replies lack the JSON wrapper with code and data that dsbridge.js parses.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<String, Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /**
     * @param namespace null or "" for the default namespace (plain "method" names)
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    /** The object pages reach as window._dsbridge. */
    public class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            String namespace = "";
            int dot = methodName.lastIndexOf('.');
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                methodName = methodName.substring(dot + 1);
            }
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            if (target == null) {
                Log.e(TAG, "no object for namespace \"" + namespace + "\"");
                return "";
            }
            Object arg = null;
            String callbackName = null;
            try {
                JSONObject args = new JSONObject(argStr);
                callbackName = args.optString("_dscbstub", null);
                arg = args.opt("data");
                if (arg == JSONObject.NULL) {
                    arg = null;
                } else if (arg instanceof JSONObject || arg instanceof JSONArray) {
                    arg = arg.toString();
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad arguments for " + methodName + ": " + argStr);
            }
            Class<?> cls = target.getClass();
            try {
                // with a callback stub the page calls asynchronously, as DSBridge does
                Method async = callbackName == null ? null : findMethod(cls, methodName, Object.class, CompletionHandler.class);
                if (async != null) {
                    async.invoke(target, arg, new JsCompletionHandler(callbackName));
                    return "";
                }
                Method sync = findMethod(cls, methodName, Object.class);
                if (sync != null) {
                    Object result = sync.invoke(target, arg);
                    // The synchronous result returns as plain String.valueOf text, where DSBridge
                    // returns a JSON string holding it in its data field.
                    return result == null ? "" : String.valueOf(result);
                }
                Log.e(TAG, "no @JavascriptInterface method " + methodName + " on " + cls.getName());
            } catch (Exception e) {
                Log.e(TAG, "call of " + methodName + " failed", e);
            }
            return "";
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... types) {
        try {
            Method method = cls.getMethod(name, types);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Sends complete(value) back to the page as callbackName("value") on the main thread. */
    private class JsCompletionHandler implements CompletionHandler<Object> {
        private final String callbackName;

        JsCompletionHandler(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void complete(Object retValue) {
            // The callback receives only the quoted string, once; DSBridge passes a JSON object
            // and also offers progress updates through setProgressData.
            final String script = "javascript:" + callbackName + "(" + JSONObject.quote(String.valueOf(retValue)) + ")";
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loadUrl(script);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(script);
                    }
                });
            }
        }
    }
}
