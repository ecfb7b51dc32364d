/*
 * Implements IChannelAPI for builds that have no third-party channel. onCreate and login answer
 * synchronously on the calling thread, and every other method has an empty body.
 */
package com.sp.h5_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.master.IChannelAPI;

/**
 * 纯SP渠道(SDK_CHANNEL=0): 没有第三方渠道SDK, 登录、支付、退出都由SP SDK自己完成。
 */
public class SPChannelAPI implements IChannelAPI {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams params, InitCallback callback) {
        // Reports 1 before onCreate returns; 1 is the value MainActivity's init callback treats as
        // success.
        callback.onResult(1, "初始化成功");
    }

    @Override
    public void login(LoginCallback callback) {
        // 状态8: 切换到SP登录
        LoginResult result = new LoginResult();
        result.setStatus(8);
        // Only status is set, so username, session_id and token stay null and timestamp and money
        // stay 0.
        callback.onResult(result);
    }

    @Override
    public void exit(ExitListener listener) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void pay(String productId, String amount, String extendInfo, String vipLevel, PayCallback callback) {
    }

    @Override
    public void setGameData(GameData data) {
    }

    @Override
    public void setLogoutListener(LogoutCallback callback) {
    }

    /**
     * Lifecycle hooks required by IChannelAPI; each one has an empty body.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
