/*
 * Hosts an H5 game in a DWebView. onCreate adds a DSBridgeApi object to the page, initialises
 * MainSDK with SPChannelAPI, and starts SPGameController with an init callback. When init reports
 * status 1, loadGame reads MasterAPI's gameurl every 500 ms until it is non-empty and then loads
 * it. A logout reported by the controller calls a JavaScript function in the page. Lifecycle,
 * activity-result, permission, intent and back-press events are all forwarded to the
 * SPGameController singleton; onDestroy forwards before super.onDestroy, the others after the
 * framework call where there is one.
 */
package com.sp.h5_game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sp.h5_game.utils.DSBridgeApi;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

/**
 * H5游戏壳的启动页: 初始化SP SDK, 用DWebView加载游戏页面, 页面脚本通过DSBridgeApi调用SDK。
 */
public class MainActivity extends Activity {
    public static final String TAG = "SPH5Game";
    /**
     * Set once in onCreate and used later by loadGame and the logout callback.
     */
    private DWebView mWebView;
    /**
     * Created with the activity on the main thread, so the loadGame retries it posts also run on
     * the main thread, where WebView calls must happen.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through XResourceUtil, so the sp_h5_main
        // layout must contain a DWebView with id h5_webview for the cast below to work.
        setContentView(XResourceUtil.getLayoutId(this, "sp_h5_main"));
        mWebView = (DWebView) findViewById(XResourceUtil.getId(this, "h5_webview"));
        // The bridge object added next can only be reached by page scripts while JavaScript is
        // enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered with a null namespace; the SPCallback here only toasts the status on failure
        // and logs the start and the success of a login.
        mWebView.addJavascriptObject(new DSBridgeApi(this, new SPCallback<LoginResult>() {
            @Override
            public void onFailure(int status) {
                ToastUtils.toastShort(MainActivity.this, "登录失败[" + status + "]");
            }

            @Override
            public void onStartLogin(int status, String msg) {
                Log.i(TAG, "页面请求登录: " + msg);
            }

            @Override
            public void onSuccess(int status, LoginResult result) {
                Log.i(TAG, "登录成功: " + result.getUsername());
            }
        }), null);

        // Initialises MainSDK with SPChannelAPI as the channel implementation before the
        // controller's onCreate is called.
        MainSDK.init(this, new SPChannelAPI(), false);
        SPGameController.getInstance().onCreate(this, savedInstanceState, 0, new InitCallback() {
            @Override
            public void onResult(int status, String msg) {
                Log.i(TAG, "初始化结果: " + status + " " + msg);
                // Status 1 is success; any other status shows the message as a toast, and loadGame
                // is not called.
                if (status == 1) {
                    loadGame();
                } else {
                    ToastUtils.toastShort(MainActivity.this, msg);
                }
            }
        });
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                // Calls the global JavaScript function named by DSBridgeApi.METHOD_NAME, with no
                // arguments, in the current page.
                mWebView.loadUrl("javascript:" + DSBridgeApi.METHOD_NAME + "()");
            }
        });
    }

    /**
     * 游戏地址由后台配置(enter_url)下发, 取到后加载
     */
    private void loadGame() {
        // gameurl may still be empty right after init. Each empty read schedules another attempt
        // 500 ms later with no retry limit, and onDestroy clears any pending attempt.
        String url = MasterAPI.getInstance().gameurl;
        if (TextUtils.isEmpty(url)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGame();
                }
            }, 500);
            return;
        }
        Log.i(TAG, "加载游戏: " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the activity directly; the
        // exit listener below decides.
        SPGameController.getInstance().onBackPressed(this);
        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int status, String msg) {
                if (status == 1) {
                    // Only status 1 finishes the activity; any other status leaves the game
                    // running.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SPGameController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPGameController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SPGameController.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SPGameController.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPGameController.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SPGameController.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPGameController.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPGameController.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so a pending loadGame retry cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        SPGameController.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
