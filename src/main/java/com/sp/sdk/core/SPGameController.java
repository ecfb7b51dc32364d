/*
 * Exposes the game-facing SDK entry points through a single process-wide instance. Each
 * IGameController call is forwarded, with the same arguments in the same order, to
 * MainController.getInstance(), so this class holds no state of its own beyond the singleton.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.master.IGameController;

public class SPGameController implements IGameController {

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE only when getInstance first
     * touches this nested class, and class initialization is thread-safe, so exactly one
     * controller is built without any locking.
     */
    private static class SPGameControllerHolder {
        private static final SPGameController INSTANCE = new SPGameController();
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private SPGameController() {
    }

    /**
     * Returns the same object on every call; the first call triggers the holder's class
     * initialization.
     */
    public static SPGameController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }

    /**
     * MainController is looked up on each call rather than kept in a field, so every method defers
     * to whatever its getInstance returns at that moment.
     */
    @Override
    public void exit(ExitListener exitListener) {
        MainController.getInstance().exit(exitListener);
    }

    @Override
    public void login(LoginCallback loginCallback) {
        MainController.getInstance().login(loginCallback);
    }

    @Override
    public void logout() {
        MainController.getInstance().logout();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        MainController.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
        MainController.getInstance().onBackPressed(activity);
    }

    /**
     * No argument is checked here; null or out-of-range values such as the screen orientation
     * reach MainController exactly as given.
     */
    @Override
    public void onCreate(Activity activity, Bundle bundle, int screenOrientation, InitCallback initCallback) {
        MainController.getInstance().onCreate(activity, bundle, screenOrientation, initCallback);
    }

    @Override
    public void onDestroy(Activity activity) {
        MainController.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MainController.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        MainController.getInstance().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MainController.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        MainController.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MainController.getInstance().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        MainController.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        MainController.getInstance().onStop(activity);
    }

    /**
     * Amount and VIP level arrive as strings and are passed on without parsing or validation in
     * this class.
     */
    @Override
    public void pay(String productId, String amount, String extendInfo, String vipLevel, PayCallback payCallback) {
        MainController.getInstance().pay(productId, amount, extendInfo, vipLevel, payCallback);
    }

    @Override
    public void setGameData(GameData gameData, int dataType) {
        MainController.getInstance().setGameData(gameData, dataType);
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutCallback) {
        MainController.getInstance().setLogoutListener(logoutCallback);
    }
}
