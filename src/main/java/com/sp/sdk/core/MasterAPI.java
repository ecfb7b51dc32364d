/*
 * Holds the SDK's runtime state as a process-wide singleton and exposes the entry points a game
 * calls: init, login, pay, game-data reporting, notices, exit and lifecycle hooks. Most network
 * and storage work goes to a MainModel instance, while this class keeps the shared state those
 * calls need: the logged-in username, the CP parameters, the game parameters with the current
 * server, and the pay mode. The expected order is init, then login and verificationLogin, then
 * setGameData with type 1 or 2 to fix the server, and only then reqPayOrder. Each pay step checks
 * for what the earlier steps provide.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewDialog;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAPI
{
    /**
     * 登陆监听
     */
    private SPCallback<LoginResponse> mLoginListener;

    /**
     * 保存一次完整购买请求
     */
    private PayOrder mPayOrder;
    /**
     * Set by verificationLogin or setCpParams and cleared by logout; paySys refuses to pay while
     * it is null or its CP name is empty.
     */
    private CPParams mCpParams;
    /**
     * Created in init with placeholder values; its server stays "-1" until setGameData reports a
     * type 1 or 2 record, and paySys blocks payment until then.
     */
    private GameParams mGameParams;
    private GameData mGameData;
    private ConfigInfo mConfigInfo;
    /**
     * Empty means not logged in; updatePayInfo and thirdPay check it before paying, and logout
     * resets it to empty.
     */
    private String username = "";
    private Activity mActivity;
    private SPLogin mSPLoginDialog;

    private MainModel mMainModel = new MainModel();

    /**
     * Raised through setIsPay and consumed once in onResume to start a pay status query.
     */
    private boolean isPay = false;
    /**
     * Written by the background WebView check started in init, so it reads false until that check
     * finishes.
     */
    private boolean isSupportH5 = false;
    private WindowManager mManager;

    public String gameurl = "";
    public int vouchersStatus = 0;
    public int mIsIdcardVerify = 0;
    public int buoy = 0;
    /**
     * Login mode read from the cached login_sys file by updateLoginSys; getLoginSys uses it only
     * when obtainedStatus is 0 and isReview is off.
     */
    public int mLoginSys = 0;
    public int obtainedStatus = 0;
    public static int SCREEN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
    /**
     * In login, 1 selects the native login dialog and 0 the H5 login page; init forces 1 when
     * WebView H5 support is missing.
     */
    public int nativeStatus = 1;
    /**
     * 版本
     */
    public static final int SDK_VERSION = 3;
    private boolean isVirtualDevices = false;

    /**
     * Holder idiom: the JVM creates INSTANCE when this holder class is first loaded, on the first
     * getInstance call, which gives lazy, thread-safe construction without locking.
     */
    private static class SPMasterAPIHolder {
        private static final MasterAPI INSTANCE = new MasterAPI();
    }

    private MasterAPI() {
        mConfigInfo = new ConfigInfo();
    }

    /**
     * 单例模式
     */
    public static MasterAPI getInstance() {
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * Keeps both server fields of the game parameters in step; it does nothing before init has
     * created them.
     */
    private void setServerID(String serverID) {
        if (this.mGameParams != null) {
            this.mGameParams.setDeveloperServer(serverID);
            this.mGameParams.set_server(serverID);
        }
    }

    /**
     * 刷新支付请模式的数据,如果没有登陆则提示
     *
     * @param productName 商品名字
     * @param money 商品价格或者ID
     * @param extend 扩展透传参数
     * @param productId 商品的id
     */
    private void updatePayInfo(String money, String extend, String productId, String productName, CPParams cpParams, PayCallback payCallback) {
        // Routes a payment by the pay mode fetched just before in reqPayOrder. Mode 0 goes to
        // channel pay with the stored CP name, CP data, username and current server; any other
        // value goes to thirdPay. Without a username only a broadcast message is sent.
        if (!TextUtils.isEmpty(username)) {

            if (payStatus == 0) {
                // 渠道支付
                mMainModel.channelPay(this.mActivity, money, extend, productId, productName, cpParams, this.mCpParams.getCpName(), this.mCpParams.getCPData(),
                        this.username, this.mGameParams.get_server(), payCallback);
            } else {
                // 三方模式支付
                thirdPay(money, productName, extend);
            }

        } else {
            XCommUtil.sendBroadcast(this.mActivity, "您还没登陆,请登陆后支付");
        }
    }

    /**
     * 退出游戏确认弹窗
     */
    public void exit(final ExitListener exitListener) {
        // The cancel and the other button both report code 404 to keep playing. Only confirm
        // clears the floating view and reports 1, and the listener carries out the actual exit.
        final MainDialog dialog = new MainDialog(this.mActivity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("退出");
        dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        dialog.setCancelText("继续游玩");
        dialog.setOtherText("继续游玩");
        dialog.setConfimText("休息一下");
        dialog.setOnCancelListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FloatManager.getInstance(mActivity).clean();
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(1, "游戏正在退出");
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    public ConfigInfo getConfigInfo() {
        return this.mConfigInfo;
    }

    public GameData getGameData() {
        return this.mGameData;
    }

    public GameParams getGameParams() {
        return this.mGameParams;
    }

    public SPCallback<LoginResponse> getLoginCallback() {
        return this.mLoginListener;
    }

    public SPLogin getLoginDialog() {
        return this.mSPLoginDialog;
    }

    /**
     * When isReview is set, obtainedStatus is returned as is; otherwise a non-zero obtainedStatus
     * wins. Example: obtainedStatus 0 with mLoginSys 2 gives 2, and obtainedStatus 3 gives 3.
     */
    public int getLoginSys() {
        if (MainSDK.isReview) {
            return this.obtainedStatus;
        } else if (this.obtainedStatus == 0) {
            return this.mLoginSys;
        }
        return this.obtainedStatus;
    }

    public int getNativeStatus() {
        return this.nativeStatus;
    }

    public int getObtainedStatus() {
        return this.obtainedStatus;
    }

    public PayOrder getPayOrder() {
        // Created lazily so that callers never receive null; setPayOrder may replace it.
        if (this.mPayOrder == null) {
            this.mPayOrder = new PayOrder();
        }
        return this.mPayOrder;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Needs MainSDK.init to have run first, since it reads the base config and the channel flag.
     * mGameParams must be built before updateLoginSys, which reads its game id. A
     * screenOrientation of 0 means the activity's current orientation is used.
     */
    public void init(Activity ac, Map<String, String> config, int screenOrientation, boolean isLog)
    {
        this.mActivity = ac;
        LogUtil.isDebug = isLog;

        // Any one of the three device checks marks the device as virtual; the result is only
        // logged and exposed through isVirtualDevices.
        if (XDevicesUtil.notHasLightSensorManager(mActivity) || XDevicesUtil.isFeatures()
                || XDevicesUtil.checkIsNotRealPhone()) {
            isVirtualDevices = true;
        }

        // Installed WebView packages are checked off the main thread. The newer package alone is
        // enough; the older one counts only at or above a fixed version code.
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                InstallAppInfo oldsys = XDeviceManager.getInstallAppInfo(mActivity, "com.android.webview");
                InstallAppInfo newsys = XDeviceManager.getInstallAppInfo(mActivity, "com.google.android.webview");
                if (newsys.isInstall()) {
                    isSupportH5 = true;
                } else if (oldsys.isInstall() && oldsys.getVersionCode() >= 266108650) {
                    isSupportH5 = true;
                } else {
                    isSupportH5 = false;
                }

                if (!isSupportH5) {
                    nativeStatus = 1;
                }

                LogUtil.i(Constant.TAG, "WebView是否支持H5: " + isSupportH5);

                return null;
            }
        }.execute();
        LogUtil.i(Constant.TAG, "是否为模拟器: " + isVirtualDevices);

        this.mGameParams = new GameParams();

        String game_id = config.get("game_id");
        String sp_channel = config.get("sp_channel");
        String imei = XDeviceManager.getInstance().getImei(mActivity);

        this.mGameParams.setGameId(game_id);
        this.mGameParams.setReferer(sp_channel);
        // Placeholder values; paySys treats a server of "-1" as not yet known.
        this.mGameParams.setUnion("0");
        this.mGameParams.setDeveloperServer("-1");
        this.mGameParams.setAd_param("test");
        this.mGameParams.setPlatform(3);
        this.mGameParams.set_server("-1");
        this.mGameParams.setServer("-1");
        this.mGameParams.setDevice_imei(imei);

        if (screenOrientation == 0) {
            this.mGameParams.setScreenOrientation(this.mActivity.getResources().getConfiguration().orientation);
        } else {
            this.mGameParams.setScreenOrientation(screenOrientation);
        }

        Log.w(Constant.TAG + "_CHANNEL", this.mGameParams.toString());

        // SDK_IDCARD_VERIFY must be a numeric entry in plugin_config.properties, or parseInt
        // throws.
        this.mIsIdcardVerify = Integer.parseInt(MainSDK.getSdkBaseConfig().get("SDK_IDCARD_VERIFY"));

        CommonUtil.initDaoSession(this.mActivity);
        initUrl();
        this.mMainModel.requestConfig(this.mActivity);
        this.mMainModel.active(this.mActivity);
        updateLoginSys();

        // Channel analytics start only when MainSDK has flagged a jrtt channel; teaagent_appid
        // must also be numeric.
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.setUserUniqueID(imei);
            TeaAgent.init(TeaConfigBuilder.create(ac)
                    .setAppName(CommonUtil.getAppName(ac))
                    .setChannel(MainSDK.getSdkBaseConfig().get("teaagent_channel"))
                    .setAid(Integer.parseInt(MainSDK.getSdkBaseConfig().get("teaagent_appid")))
                    .createTeaConfig());
        }
    }

    /**
     * Sets the base H5 address chosen by SDK_VERSION, then calls Constant.updataUrl, which has to
     * come after that assignment.
     */
    public void initUrl() {
        switch (SDK_VERSION) {
            case 0:
                Constant.BASE_H5_URL = "https://h5.gamesdk.example";
                break;
            case 1:
                Constant.BASE_H5_URL = "https://h5.gamesdk.example";
                break;
            case 2:
                Constant.BASE_H5_URL = "https://h5.gamesdk.example";
                break;
            case 3:
                Constant.BASE_H5_URL = "https://h5.gamesdk.example";
                break;
            default:
                Constant.BASE_H5_URL = "https://h5.gamesdk.example";
                break;
        }
        Constant.updataUrl();
    }

    public boolean isSupportH5() {
        return this.isSupportH5;
    }

    public boolean isVirtualDevices() {
        return isVirtualDevices;
    }

    /**
     * 登陆操作
     */
    public void login(Activity ac, SPCallback<LoginResponse> callback) {
        // A null callback keeps the previously registered login listener rather than clearing it.
        this.mActivity = ac;
        if (callback != null) {
            this.mLoginListener = callback;
        }
        if (this.nativeStatus == 0) {
            XCommUtil.startWebViewActivity(this.mActivity, "", Constant.LOGIN_H5, "spsdk", true, null);
        } else {
            this.mSPLoginDialog = new SPLogin(ac);
            this.mSPLoginDialog.show();
        }
    }

    /**
     * 注销
     */
    public void logout() {
        // Clearing username and CP parameters makes later pay requests stop at their login checks
        // until the user logs in again. Cookies and the floating view are dropped as well.
        this.mCpParams = null;
        this.username = "";
        OkHttp.cleanCookie();
        FloatManager.getInstance(this.mActivity).removeView();
        FloatManager.getInstance(this.mActivity).clean();
    }

    /**
     * 将文件选择结果以广播转发.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only file-picker results are relayed, as a local broadcast with action
        // action_js_callback_result and type file_select; any other request code is ignored.
        if (requestCode == WebViewDialog.REQUEST_CODE_FILE_PICKER) {
            Intent intent = new Intent();
            intent.setAction("action_js_callback_result");
            intent.putExtra("type", "file_select");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("data", data);
            LocalBroadcastManager.getInstance(this.mActivity).sendBroadcast(intent);
        }
    }

    public void onDestroy(Activity ac)
    {
    }

    public void onPause(Activity ac) {
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.onPause(ac);
        }
    }

    public void onRestart(Activity ac)
    {
    }

    /**
     * The pending pay check runs only on jrtt channels. isPay is cleared before the query, so each
     * setIsPay(true) leads to at most one query.
     */
    public void onResume(Activity ac) {
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.onResume(ac);
            if (this.isPay) {
                this.isPay = false;
                this.mMainModel.queryPayStatus(this.mActivity);
            }
        }
    }

    public void onStart(Activity ac)
    {
    }

    public void onStop(Activity ac)
    {
    }

    /**
     * 支付方式查询结果回调
     */
    public static interface PaySysResult {
        public void onResult(int status);
    }

    /**
     * 支付类型 0 渠道模式 1 三方模式
     */
    public static int payStatus = 0;

    /**
     * 请求支付方式
     */
    public void paySys(PaySysResult pr) {
        // The checks run in order. Missing game parameters show a toast and throw; a missing CP
        // name or an unset server (empty or "-1") only shows a toast and returns without invoking
        // the callback.
        if (this.mGameParams == null) {
            Toast.makeText(this.mActivity, "[错误码: 1002]游戏未能正常初始化,请重启游戏", Toast.LENGTH_SHORT).show();
            throw new RuntimeException("请初始化SDK");
        }

        if (this.mCpParams == null || TextUtils.isEmpty(this.mCpParams.getCpName())) {
            Toast.makeText(this.mActivity, "[错误码: 1004]无法获取渠道信息,请确认是否登陆", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(this.mGameParams.get_server()) || "-1".equals(this.mGameParams.get_server())) {
            Toast.makeText(this.mActivity, "[错误码: 1001]无法获取服务器信息,请重新登陆游戏", Toast.LENGTH_SHORT).show();
            return;
        }

        this.mMainModel.paySys(this.mActivity, pr);
    }

    public void reqPayOrder(String money, String extend, final String productId, String productName, PayCallback payCallback) {
        reqPayOrder(money, extend, productId, productName, null, payCallback);
    }

    /**
     * 请求支付订单
     * @param money 商品价格或者ID
     * @param extend 扩展透传参数
     * @param productId 商品的id
     * @param productName 商品Name
     * @param cpParams CP支付,需要填写对应参数
     */
    public void reqPayOrder(final String money, final String extend, final String productId, final String productName, final CPParams cpParams, final PayCallback payCallback) {
        // The pay mode is fetched fresh for every order and stored in the static payStatus before
        // updatePayInfo reads it.
        paySys(new PaySysResult()
        {
            public void onResult(int status)
            {
                MasterAPI.payStatus = status;
                updatePayInfo(money, extend, productId, productName, cpParams, payCallback);
            }
        });

    }

    public void setConfigInfo(ConfigInfo info) {
        this.mConfigInfo = info;
    }

    /**
     * 设置扩展CP的一些信息
     * @param params
     */
    public void setCpParams(CPParams params) {
        this.mCpParams = params;
    }

    /**
     * 上报游戏数据,仅类型1和2会上报
     * @param data 游戏数据
     */
    public void setGameData(GameData data) {
        this.mGameData = data;
        // The data is stored even when it is not reported. Only types 1 and 2 update the server ID
        // and are sent; thirdPay needs only the stored data, but paySys needs the server ID set
        // here.
        if (data == null || (data.getDataType() != 1 && data.getDataType() != 2)) {
            return;
        }
        setServerID(data.getServerid());
        this.mMainModel.enterdata(this.mActivity, data, this.username);
    }

    public void setGameParams(GameParams mGameParams) {
        this.mGameParams = mGameParams;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public void setPayOrder(PayOrder payOrder) {
        this.mPayOrder = payOrder;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 显示跑马灯公告
     *
     * @param data 资源信息
     */
    public void showScrollText(final Notice data) {
        // Times are in seconds. Example: start 100, end 160 and now 130 pass the window check and
        // leave endtime 30, so the marquee timer runs 30000 ms; at now 160 nothing is shown.
        long nowTime = System.currentTimeMillis() / 1000L;
        long endtime = data.getEnd_time() - nowTime;
        if (nowTime < data.getStart_time() || nowTime >= data.getEnd_time()) {
            return;
        }

        // Type 2 shows a dialog, type 1 an overlay marquee, and any other type is ignored.
        switch (data.getType()) {
            //弹窗公告
            case 2: {
                final MainDialog dialog = new MainDialog(mActivity);
                dialog.setCancelIsGone(true);
                dialog.setOhterIsGone(true);
                dialog.setTipText(data.getNotice());
                dialog.setTitleText("公告");
                dialog.setConfimText("查看详情");
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity,"title_bulletin")), data.getLink(), SPWebviewActivity.class);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
                break;
            }
            //滚动文本
            case 1: {
                final View layout = View.inflate(this.mActivity,  XResourceUtil.getLayoutId(this.mActivity,"sp_marquee_text_layout"), null);
                final MarqueeTextView mtv = (MarqueeTextView)layout.findViewById(XResourceUtil.getId(this.mActivity,"auto_scroll_text"));

                final LinearLayout gotoWebview = (LinearLayout)layout.findViewById(XResourceUtil.getId(this.mActivity,"goto_webview"));

                ImageView closeView = (ImageView)layout.findViewById(XResourceUtil.getId(this.mActivity,"close_marquee"));

                // The detail link is hidden once scrolling stops.
                mtv.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
                    @Override
                    public void onScrollStatus(boolean scrolling) {
                        if (!scrolling) {
                            gotoWebview.setVisibility(View.GONE);
                        }
                    }
                });

                mtv.setText(data.getNotice());
                mtv.setCircleTimes(5);
                mtv.setSpeed(80);

                mtv.startScrollShow();
                mtv.run();

                gotoWebview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = data.getLink();
                        XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity,"title_bulletin")), url, SPWebviewActivity.class);
                    }
                });

                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoWebview.setVisibility(View.GONE);
                        // Because the layout can be removed here first, the timer's onFinish
                        // checks for a parent before removing it again.
                        mManager.removeView(layout);
                    }
                });

                // The overlay is added through this activity's window manager as a non-focusable,
                // non-modal translucent strip at the top, so touches outside it still reach the
                // game.
                this.mManager = (WindowManager) this.mActivity.getSystemService(Context.WINDOW_SERVICE);
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
                this.mManager.addView(layout, params);

                // The countdown lasts until the notice's end time and acts only in onFinish.
                CountDownTimer countDownTimer =  new CountDownTimer(endtime*1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        gotoWebview.setVisibility(View.GONE);
                        // 用户可能已手动关闭
                        if (layout.getParent() != null) {
                            mManager.removeView(layout);
                        }
                    }
                };

                countDownTimer.start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 启动跑马灯公告
     */
    public void startScrollText() {
        OkHttpParams params = new OkHttpParams();
        params.put("game_id", this.mGameParams.getGameId());
        params.put("version", XDeviceManager.getVersionName(this.mActivity));
        params.put("json", 1);
        // Failures are ignored, and a notice whose status is not 1 is dropped. Display is posted
        // to the UI thread because it creates dialogs and windows.
        OkHttp.getInstance(this.mActivity).post(Constant.SCROLL_TEXT_URL, params, new OKHttpCallback<Notice>() {
            public void onFailure(Exception e) {
            }
            public void onSuccess(String msg, final Notice data) {
                if (data == null || data.getStatus() != 1) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showScrollText(data);
                    }
                });
            }
        });

    }

    /**
     * 第三方支付请求.
     */
    public void thirdPay(String money, String productName, String extendInfo) {
        // Checks game data, then init, then login, and on failure reports a numbered error through
        // a broadcast instead of handing off to MainModel.
        if (this.mGameData == null) {
            XCommUtil.sendBroadcast(this.mActivity, "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
            return;
        }
        if (this.mGameParams == null) {
            XCommUtil.sendBroadcast(this.mActivity, "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
            return;
        }
        if (TextUtils.isEmpty(this.username)) {
            XCommUtil.sendBroadcast(this.mActivity, "您还没登陆,请登陆之后再支付[错误码: 1003]");
            return;
        }
        this.mMainModel.thirdPay(this.mActivity, this.mGameData, this.username, money, productName, extendInfo);
    }

    /**
     * 请求更新APK
     */
    public void updataApk() {
        if (this.mMainModel == null) {
            return;
        }
        // Passes the version code and download URL from the current config info, which
        // setConfigInfo may have replaced.
        this.mMainModel.requestVersionInfo(this.mActivity, this.mConfigInfo.getVersion_code(), this.mConfigInfo.getDownload_url());
    }

    /**
     * 更新登陆配置
     */
    public void updateLoginSys() {
        // The cache file is named per game id. If it is missing, mLoginSys keeps its value; a
        // parse error is only printed, and optInt gives 0 when status is absent.
        String path = FileManagerUtils.BASE_FILE_PATH + "/" + "sp_" + this.mGameParams.getGameId() + "_login_sys.json";
        if (!FileManagerUtils.exists(path)) {
            return;
        }
        String jsonstr = FileManagerUtils.readFile(path);
        try {
            JSONObject jsonobj = new JSONObject(jsonstr);
            this.mLoginSys = jsonobj.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验登陆.
     *
     * @param cpParams CP信息
     */
    public void verificationLogin(CPParams cpParams, LoginCallback callback) {
        // Stores the CP parameters before verifying so that paySys can later check the CP name;
        // the referer is the sp_channel value set in init.
        this.mCpParams = cpParams;
        this.mMainModel.verificationLogin(this.mActivity, cpParams, this.mGameParams.getReferer(), callback);
    }
}
