/*
 * Contract for a channel implementation. It covers an onCreate that receives ConfigParams and
 * reports through InitCallback, and account operations: login, logout and a logout listener. It
 * also covers payment, game data and exit. There is one method for each Activity lifecycle and
 * result callback, and each takes the Activity as its first argument.
 */
package com.sp.sdk.master;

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

/**
 * 渠道SDK接口,由游戏在MainSDK.init时传入
 */
public interface IChannelAPI {
    void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback callback);

    void login(LoginCallback callback);

    void exit(ExitListener exitListener);

    void logout();

    /**
     * Every payment value, including amount and vipLevel, is passed as a string; the outcome comes
     * back through the PayCallback.
     */
    void pay(String productId, String amount, String extendInfo, String vipLevel, PayCallback callback);

    void setGameData(GameData data);

    void setLogoutListener(LogoutCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    /**
     * permissions and grantResults line up index for index, as in
     * Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
