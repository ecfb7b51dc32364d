/*
 * Bridges a WebView page to the SDK. Each JavascriptInterface method hands a method name and its
 * JSON string to call(String, String). That method moves to the UI thread, parses the JSON, and
 * dispatches through a switch either to a new LoginModel or to a local broadcast. Every broadcast
 * built here carries action "action_js_callback_result" and a "type" extra naming the event, so
 * one receiver can tell results apart. close, back and cancel skip parsing and the UI-thread hop,
 * and only broadcast a type.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.sp.sdk.entity.ParamsGenerate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面调用的JS接口（接口名 spsdk），各方法转给 LoginModel，结果以 action_js_callback_result 广播返回
 */
public class JSMethod {
    /**
     * Host activity: its main thread runs every model call, and it is the context for each
     * ParamsGenerate and for the LocalBroadcastManager instance.
     */
    private Activity mActivity;

    public JSMethod(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * JS线程进来的调用转到主线程执行（登出、加载框等会操作界面）
     */
    private void call(final String method, final String json) {
        // JavascriptInterface methods are called on a WebView background thread, so the work is
        // posted to the activity's main thread and runs after this method has returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Malformed JSON throws here; the stack trace is printed, no model method runs and
                // the page gets no callback.
                try {
                    // A new LoginModel is built for each call, so no model state carries over
                    // between calls from the page.
                    call(method, new LoginModel(mActivity), new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void call(String method, LoginModel model, JSONObject obj) {
        // A name with no matching case does nothing. Some cases pass null where others pass a
        // ParamsGenerate; what null means is decided by the model methods.
        switch (method) {
            case "login": model.login(obj, new ParamsGenerate(mActivity)); break;
            case "register": model.register(obj, new ParamsGenerate(mActivity)); break;
            case "quickRegister": model.quickRegister(obj, new ParamsGenerate(mActivity)); break;
            case "phoneLogin": model.phoneLogin(obj, new ParamsGenerate(mActivity)); break;
            case "getCode": model.getCode(obj, new ParamsGenerate(mActivity)); break;
            case "getCode2": model.getCode2(obj, null); break;
            case "getPassword": model.getPassword(obj, new ParamsGenerate(mActivity), null); break;
            case "modifyPassword": model.modifyPassword(obj, null); break;
            case "bdIDCard": model.bdIDCard(obj, null); break;
            case "bindingPhone": model.bindingPhone(obj, null); break;
            case "getAccount": model.getAccount(obj); break;
            case "deleteAccount": model.deleteAccount(obj); break;
            case "logout": model.logout(obj); break;
            case "idcardVerify":
                // A missing "status" becomes 1 and a missing "msg" becomes the empty string
                // through optString, so the receiver always gets both extras.
                sendResult(new Intent().putExtra("status", obj.optInt("status", 1)).putExtra("msg", obj.optString("msg")), "idcard_verify");
                break;
            case "wxReferer": sendResult(new Intent().putExtra("referer", obj.optString("referer")), "wx_referer"); break;
            // A missing "inputType" defaults to 1.
            case "syncCookies": sendResult(new Intent().putExtra("inputType", obj.optInt("inputType", 1)), "syncCookies"); break;
        }
    }

    /**
     * Sends a broadcast carrying only the action and the type, for events where the page's data is
     * not forwarded.
     */
    private void sendResult(String type) {
        sendResult(new Intent(), type);
    }

    private void sendResult(Intent intent, String type) {
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", type);
        // A local broadcast stays inside this app process; receivers must register with
        // LocalBroadcastManager for this action to see it.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    @JavascriptInterface
    public void login(String json) {
        call("login", json);
    }

    @JavascriptInterface
    public void register(String json) {
        call("register", json);
    }

    @JavascriptInterface
    public void quickRegister(String json) {
        call("quickRegister", json);
    }

    @JavascriptInterface
    public void phoneLogin(String json) {
        call("phoneLogin", json);
    }

    @JavascriptInterface
    public void getCode(String json) {
        call("getCode", json);
    }

    @JavascriptInterface
    public void getCode2(String json) {
        call("getCode2", json);
    }

    @JavascriptInterface
    public void getPassword(String json) {
        call("getPassword", json);
    }

    @JavascriptInterface
    public void modifyPassword(String json) {
        call("modifyPassword", json);
    }

    @JavascriptInterface
    public void bdIDCard(String json) {
        call("bdIDCard", json);
    }

    @JavascriptInterface
    public void bindingPhone(String json) {
        call("bindingPhone", json);
    }

    @JavascriptInterface
    public void getAccount(String json) {
        call("getAccount", json);
    }

    @JavascriptInterface
    public void deleteAccount(String json) {
        call("deleteAccount", json);
    }

    @JavascriptInterface
    public void logout(String json) {
        call("logout", json);
    }

    @JavascriptInterface
    public void idcardVerify(String json) {
        call("idcardVerify", json);
    }

    @JavascriptInterface
    public void wxReferer(String json) {
        call("wxReferer", json);
    }

    @JavascriptInterface
    public void syncCookies(String json) {
        call("syncCookies", json);
    }

    @JavascriptInterface
    public void close(String json) {
        // The json argument is ignored, and the broadcast is sent directly from the calling
        // WebView thread without a UI-thread hop.
        sendResult("close_page");
    }

    @JavascriptInterface
    public void back(String json) {
        sendResult("back_page");
    }

    @JavascriptInterface
    public void cancel(String json) {
        sendResult("cancel_play");
    }
}
