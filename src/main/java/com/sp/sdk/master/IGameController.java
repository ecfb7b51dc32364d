/*
 * Surface the game calls into. It mirrors IChannelAPI's lifecycle, login, logout, exit and pay
 * methods with two differences: onCreate takes a screen orientation int instead of ConfigParams,
 * and setGameData takes an extra action code. Every lifecycle method receives the Activity as its
 * first argument.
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
import com.sp.sdk.entity.GameData;

/**
 * 提供给游戏调用的SDK接口
 */
public interface IGameController {
    void exit(ExitListener exitListener);

    void login(LoginCallback loginCallback);

    void logout();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    /**
     * Takes the orientation as a plain int instead of a ConfigParams object; initialisation
     * reports its outcome through the InitCallback.
     */
    void onCreate(Activity activity, Bundle savedInstanceState, int screenOrientation, InitCallback callback);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void pay(String productId, String amount, String extendInfo, String vipLevel, PayCallback callBack);

    /**
     * action is an int passed alongside the data; this interface gives it no fixed set of values.
     */
    void setGameData(GameData data, int action);

    void setLogoutListener(LogoutCallback callback);
}
