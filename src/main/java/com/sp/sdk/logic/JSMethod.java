package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.sp.sdk.entity.ParamsGenerate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面调用的JS接口（接口名 spsdk），各方法转给 LoginModel，结果以 action_js_callback_result 广播返回
 */
public class JSMethod {
    private Activity mActivity;

    public JSMethod(Activity activity) {
        this.mActivity = activity;
    }

    private interface Action {
        void run(LoginModel model, JSONObject json);
    }

    /**
     * JS线程进来的调用转到主线程执行（登出、加载框等会操作界面）
     */
    private void call(final String json, final Action action) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run(new LoginModel(mActivity), new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendResult(String type) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", type);
        mActivity.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void login(String json) {
        call(json, (model, obj) -> model.login(obj, new ParamsGenerate(mActivity)));
    }

    @JavascriptInterface
    public void register(String json) {
        call(json, (model, obj) -> model.register(obj, new ParamsGenerate(mActivity)));
    }

    @JavascriptInterface
    public void quickRegister(String json) {
        call(json, (model, obj) -> model.quickRegister(obj, new ParamsGenerate(mActivity)));
    }

    @JavascriptInterface
    public void phoneLogin(String json) {
        call(json, (model, obj) -> model.phoneLogin(obj, new ParamsGenerate(mActivity)));
    }

    @JavascriptInterface
    public void getCode(String json) {
        call(json, (model, obj) -> model.getCode(obj, new ParamsGenerate(mActivity)));
    }

    @JavascriptInterface
    public void getCode2(String json) {
        call(json, (model, obj) -> model.getCode2(obj, null));
    }

    @JavascriptInterface
    public void getPassword(String json) {
        call(json, (model, obj) -> model.getPassword(obj, new ParamsGenerate(mActivity), null));
    }

    @JavascriptInterface
    public void modifyPassword(String json) {
        call(json, (model, obj) -> model.modifyPassword(obj, null));
    }

    @JavascriptInterface
    public void bdIDCard(String json) {
        call(json, (model, obj) -> model.bdIDCard(obj, null));
    }

    @JavascriptInterface
    public void bindingPhone(String json) {
        call(json, (model, obj) -> model.bindingPhone(obj, null));
    }

    @JavascriptInterface
    public void getAccount(String json) {
        call(json, (model, obj) -> model.getAccount(obj));
    }

    @JavascriptInterface
    public void deleteAccount(String json) {
        call(json, (model, obj) -> model.deleteAccount(obj));
    }

    @JavascriptInterface
    public void logout(String json) {
        call(json, (model, obj) -> model.logout(obj));
    }

    @JavascriptInterface
    public void close(String json) {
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
