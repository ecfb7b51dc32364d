/*
 * Handles this SDK's server requests and the in-app update download for a host Activity. Each
 * request builds its payload with a ParamsGenerate, puts the encoded string under the single form
 * field "data", and posts it to the prefix URL built from Constant.BASE_URL. Results go into
 * MasterAPI singleton fields, saved preferences, or the caller's callback. requestConfig leads to
 * requestVersionInfo, which may show an update dialog and call downApk. downApk streams the APK
 * into the external Download folder and turns listener events into messages for mHandler, which
 * shows progress and calls installApk on success. mActivity and isDownloading are instance state
 * shared by these steps; mActivity is assigned only in active, so the handler depends on active
 * having run on the same instance.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import okhttp3.Call;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import okhttp3.Response;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;
import com.ss.android.common.lib.EventUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainModel{

    /**
     * Host activity, assigned only in active; mHandler uses it for the progress dialog, toasts and
     * installApk.
     */
    private Activity mActivity;
    /**
     * Kept across requestVersionInfo calls, so the same dialog object is reconfigured and shown
     * instead of a new one being created each time.
     */
    private MainDialog mUpdateDialog;
    /**
     * Set when mHandler handles the start message and cleared on success or failure; while it is
     * true, downApk returns at once so a second download is not started.
     */
    private boolean isDownloading = false;
    /**
     * Created lazily on the first start message and reused afterwards; after success or failure it
     * is hidden rather than dismissed, so the next download shows the same instance.
     */
    private MainLoadingDialog loadingDialog;
    /**
     * Message codes that the download listener in downApk sends and mHandler switches on; the only
     * requirement is that the four values differ.
     */
    private final int downloadStart = 2;//开始下载
    private final int downloading = 7;//下载中
    private final int downloadSuccess = 0;//下载成功
    private final int downloadFail = -1;//下载失败
    /**
     * Receives download events from the listener and does the UI work for them. Start shows the
     * progress dialog, progress updates its text to a value such as "下载中 3m/20m", success installs
     * the file named in msg.obj, and failure shows a toast.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case downloadStart://开始下载,显示下载进度提示
                    // update_switch is read when the message is handled. The progress dialog is
                    // shown only when it is 1; with 0 the download runs with no dialog, which
                    // matches the background-download toast shown in requestVersionInfo.
                    int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
                    if(loadingDialog == null){
                        loadingDialog = new MainLoadingDialog(mActivity,"下载中 "+"0m/"+"0m");
                    }
                    if(update_switch == 1){
                        loadingDialog.show();
                    }
                    // This is the only place the flag is set, so it turns true once the server
                    // response has arrived and start() has run, not at the moment downApk is
                    // called.
                    isDownloading = true;
                    break;
                case downloading://下载中,更新进度
                    if (loadingDialog != null){
                        loadingDialog.setLoadingText("下载中 "+msg.obj);
                    }
                    break;
                case downloadSuccess://下载成功,安装应用
                    // msg.obj is the bare file name given to complete(); installApk resolves it
                    // inside the external Download folder.
                    installApk(mActivity,(String)msg.obj);
                    if(loadingDialog != null){
                        loadingDialog.hide();
                    }
                    isDownloading = false;
                    break;
                case downloadFail://下载失败
                    if(loadingDialog != null){
                        loadingDialog.hide();
                    }
                    int apnType = XNetworkUtil.getAPNType(mActivity);
                    // getAPNType returning -1 is treated as no connection, so the localized
                    // no_network string is shown instead of the raw failure reason.
                    if(apnType == -1){
                        ToastUtils.toastShort(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "no_network")));
                    }else{
                        ToastUtils.toastShort(mActivity, "下载失败["+msg.obj+"]");
                    }
                    isDownloading = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取服务器配置
     */
    public void requestConfig(final Context context){

        // The config request adds only the app version name. getHttpParams is called with flag 0
        // here, as in paySys, thirdPay and requestObtainedStatus, while activation, login, pay,
        // role data and pay status queries use 1.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("ver", XDeviceManager.getVersionName(context));
        String method = Constant.SDK_CONFIG;
        String httpParams = paramsGenerate.getHttpParams(method, 0);

        OkHttpParams params = new OkHttpParams();
        params.put("data",httpParams);
        // Every request in this class posts to this same prefix URL; they differ only in the
        // method constant handed to getHttpParams and in the fields put before it.
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(context).post(url, params, true,new OKHttpCallback() {
            @Override
            public void onSuccess(String str, Object obj){
                try {
                    JSONObject result = new JSONObject(str);
                    JSONObject config = result.optJSONObject("config");
                    String login_swift = config.optString("login_swift");
                    MasterAPI.getInstance().gameurl = config.optString("enter_url");
                    try {
                        // adult_verify falls back to 0 when it is missing or not numeric:
                        // optString yields an empty string, parseInt throws, and the catch stores
                        // 0.
                        MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(config.optString("adult_verify"));
                    } catch (Exception e) {
                        MasterAPI.getInstance().mIsIdcardVerify = 0;
                    }
                    int loginSys = 0;
                    //解析登录模式
                    try {
                        // A missing or non-numeric login_swift leaves loginSys at 0; that value is
                        // what gets written to the login file below.
                        loginSys = Integer.parseInt(login_swift);
                    } catch (NumberFormatException e) {
                    }
                    //解析悬浮球是否显示
                    if(!TextUtils.isEmpty(config.optString("buoy"))){
                        MasterAPI.getInstance().buoy = Integer.parseInt(config.optString("buoy"));
                    }
                    //解析原生h5登陆
                    if(MasterAPI.getInstance().isSupportH5()){
                        if(!TextUtils.isEmpty(config.optString("native"))){
                            MasterAPI.getInstance().nativeStatus = Integer.parseInt(config.optString("native"));
                        }
                    }else {
                        // 不支持H5登陆
                        MasterAPI.getInstance().nativeStatus = 1;
                    }
                    // 渠道下架开关

                    MasterAPI.getInstance().obtainedStatus = config.optInt("channel_offline");
                    //保存登录开关
                    String loginSysPath = FileManagerUtils.BASE_FILE_PATH + "/sp_" + MasterAPI.getInstance().getGameParams().getGameId() + "_login_sys.json";
                    // The login switch file is written only when it does not already exist, so the
                    // first value received for a game stays on disk. mLoginSys is also assigned
                    // only in this branch, so later launches leave it untouched here.
                    if(!FileManagerUtils.exists(loginSysPath)) {
                        JSONObject loginSysJson = new JSONObject();
                        loginSysJson.put("status", loginSys);
                        loginSysJson.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        MasterAPI.getInstance().mLoginSys = loginSys;
                        FileManagerUtils.writeFile(loginSysPath, loginSysJson.toString());
                    }
                    //设置配置对象
                    MasterAPI.getInstance().setConfigInfo(new Gson().fromJson(config.toString(), ConfigInfo.class));

                    //检查更新
                    String download_url = config.optString("download_url");
                    // An empty download_url is not saved, so the preference keeps the earlier
                    // address. A non-empty one is saved before requestVersionInfo runs, so that
                    // call reads this same address as the last one.
                    if (!TextUtils.isEmpty(download_url)) {
                        XPreferenceUtil.savePreference(context, "last_download_url", download_url);
                    }
                    // The context is cast to Activity here, so requestConfig must be given an
                    // Activity or this line throws ClassCastException.
                    requestVersionInfo((Activity) context, config.optInt("version_code"),download_url);

                }catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if(MasterAPI.getInstance().getConfigInfo() == null){
                        MasterAPI.getInstance().setConfigInfo(new ConfigInfo());
                    }
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 发起设备激活
     * @param context
     */
    public void active(Context context) {
        // This is the only assignment of mActivity, which mHandler and the download flow depend
        // on.
        mActivity = (Activity) context;
        // Activation is sent until it succeeds once. The data_active flag is saved only in
        // onSuccess, so a failed request is sent again on the next call.
        boolean isActived = (boolean) XPreferenceUtil.getPreference(mActivity, "data_active", false);
        if(!isActived){
            //创建参数创建器
            ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
            String method = Constant.DEVICE_ACTIVE;
            String httpParams = paramsGenerate.getHttpParams(method, 1);
            OkHttpParams params = new OkHttpParams();
            params.put("data",httpParams);
            String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
            OkHttp.getInstance(mActivity).post(url, params, true,new OKHttpCallback() {
                @Override
                public void onSuccess(String str, Object obj){

                    try {
                        XPreferenceUtil.savePreference(mActivity, "data_active", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 登录验证接走下单接口组装,统一并对外提供
     * @param activity
     * @param amount
     * @param extra
     * @param productid
     * @param productname
     * @param params
     * @param cp
     * @param data
     * @param username
     * @param _sid
     * @param payCallback 支付请求结果回调
     */
    public void channelPay(final Activity activity, final String amount, final String extra,
                         final String productid, final String productname,
                         CPParams params, String cp, JSONObject data,
                         String username, String _sid, final PayCallback payCallback){
        // 登录成功支付
        final ParamsGenerate mGenerate = new ParamsGenerate(activity);
        // Every key of the channel's CP data is copied in as a string before the fixed fields
        // below are put. If a JSONException occurs, copying stops at that key, but the pay request
        // is still sent with the keys already added.
        if(params != null){
            try {
                JSONObject oldData = params.getCPData();
                for(Iterator it = oldData.keys(); it.hasNext();){
                    String key = (String) it.next();
                    String value = oldData.getString(key);
                    mGenerate.put(key, value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final OkHttpParams _params = new OkHttpParams();
        mGenerate.put("cp", cp);
        mGenerate.put("data", data);
        mGenerate.put("username", username);
        mGenerate.put("amount", amount);
        mGenerate.put("extra",extra);
        mGenerate.put("_sid",_sid);

        String method = Constant.COMBINE_SDK_PAY;
        String httpParams = mGenerate.getHttpParams(method, 1);
        _params.put("data", httpParams);
        String url = mGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, _params, true, new OKHttpCallback() {

            public void onSuccess(final String str, Object obj) {
                // Result handling is moved onto the UI thread, so the PayCallback call and the
                // order stored in MasterAPI both happen there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = null;
                        PayOrder order = new PayOrder();
                        String msg = "";
                        try {
                            object = new JSONObject(str);
                            int status = object.optInt("status");
                            msg = object.optString("msg");
                            // Status 0 means an order was created. The callback gets status 7,
                            // order_id as both order id and extend info, and the amount through
                            // optDouble, so 6 becomes "6.0" and a missing amount becomes "NaN".
                            // Any other status gives 404 with the server msg.
                            if(status == 0){
                                // getString throws when order_id is missing, which sends the reply
                                // to the parse-error branch below with status 404.
                                String order_id = object.getString("order_id");
                                order.setMoney(String.valueOf(object.optDouble("amount")));
                                order.setOrderid(order_id);
                                order.setExtendInfo(order_id);
                                order.setProductid(productid);
                                order.setProductname(productname);
                                order.setProductdesc("用于购买"+productname);
                                order.setStatus(7);
                                order.setMsg("获取支付信息成功,启动渠道支付");
                                order.setResult(str);
                                if(payCallback != null){
                                    payCallback.onResult(order);
                                }
                            }else{
                                order.setStatus(404);
                                // The order keeps the raw server msg even when it is empty; the
                                // fallback text replaces it only for the log line and the
                                // broadcast.
                                order.setMsg(msg);
                                if(TextUtils.isEmpty(msg)){
                                    msg="数据解析错误,服务器返回的信息有误";
                                }
                                Log.e(Constant.TAG+"_ERROR", msg);
                                XCommUtil.sendBroadcast(activity, "支付请求失败: "+msg);
                                if(payCallback != null){
                                    payCallback.onResult(order);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(Constant.TAG+"_ERROR", "错误提示,支付信息数据解析异常");
                            msg = "支付信息数据解析异常";
                            order.setStatus(404);
                            order.setMsg(msg);
                            if(payCallback != null){
                                payCallback.onResult(order);
                            }
                            XCommUtil.sendBroadcast(activity, "错误提示,支付信息数据解析异常");
                        }
                        // The order is stored in MasterAPI on every path handled here, success or
                        // error, but not in onFailure below.
                        MasterAPI.getInstance().setPayOrder(order);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                e.printStackTrace();
                Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败"+e.getMessage());
                Toast.makeText(activity, "支付请求失败: "+e.getMessage(), Toast.LENGTH_LONG).show();
                final PayOrder order = new PayOrder();
                order.setStatus(404);
                order.setMsg("无法连接服务器,检查网络是否连接");
                if(payCallback != null){
                    payCallback.onResult(order);
                }
                XCommUtil.sendBroadcast(activity, e.getMessage());
            }
        });
    }

    /**
     * 上报角色数据
     * @param context
     * @param gameData
     * @param username
     */
    public void enterdata(Context context, GameData gameData, String username){
        ParamsGenerate mParamsGenerate = new ParamsGenerate(context);
        mParamsGenerate.put("username", username);
        mParamsGenerate.put("_sid",gameData.getServerid());
        mParamsGenerate.put("role",gameData.getRoleName());
        // Data type 1 always reports role level "0"; every other type sends the level from
        // GameData.
        if(gameData.getDataType() == 1){
            mParamsGenerate.put("role_level", "0");
        }else{
            mParamsGenerate.put("role_level",gameData.getLevel());
        }
        String enterGame = mParamsGenerate.getHttpParams(Constant.ENTER_GAME, 1);
        OkHttpParams params =  new OkHttpParams();
        params.put("data", enterGame);
        String url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        // Fire-and-forget: success and failure are only logged, and no state changes.
        OkHttp.getInstance(context).post(url,params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String str, Object obj) {
                LogUtil.e(Constant.TAG,"进入游戏发送成功: "+str);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG,"进入游戏发送失败: "+e.getMessage());
            }
        });
    }

    /**
     * 查询本SDK支付选项
     * @param activity
     */
    public void paySys(final Activity activity, final MasterAPI.PaySysResult callback){
        final ParamsGenerate mParamsGenerate = new ParamsGenerate(activity);
        mParamsGenerate.put("page","game");
        mParamsGenerate.put("postfix", "sdk_android_pay");
        mParamsGenerate.put("name","sdk_安卓支付");
        mParamsGenerate.put("ver", XDeviceManager.getVersionName(activity));
        String method = Constant.SDK_PAY_SWITCH;
        String httpParams = mParamsGenerate.getHttpParams(method, 0);

        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {

            // Starts at 0 and becomes 1 only when the reply has status 0 and bool true. A parse
            // error or network failure reports 0.
            private int status = 0;

            @Override
            public void onSuccess(String str, Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("status");
                    boolean isOpen = jsonObject.optBoolean("bool");
                    if(code == 0 && isOpen){
                        status = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Constant.TAG + "_ERROR", "错误提示,支付选项解析异常");
                }
                // A successful reply is delivered on the UI thread; onFailure calls the callback
                // directly on the callback's own thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }

            @Override
            public void onFailure( Exception e) {
                Log.e(Constant.TAG + "_ERROR", "支付选项请求失败"+e.getMessage());
                callback.onResult(status);
            }
        });
    }

    /**
     * 第三方支付
     * @param context
     * @param gameData
     * @param username
     */
    public void thirdPay(Context context, GameData gameData, String username,
                         String money, String product_name, String product_desc){

        // This payload is not posted from here. It uses the two-argument ParamsGenerate
        // constructor and flag 0, and it is handed on to SPWebviewActivity.
        ParamsGenerate generate = new ParamsGenerate(context,false);
        generate.put("username", username);
        generate.put("_sid",gameData.getServerid());
        generate.put("amount", money);
        generate.put("product", product_name);
        generate.put("extra", product_desc);
        generate.put("sdk",3);
        generate.put("plf",3);
        generate.put("device_info", XDevicesUtil.getIMEI(context));
        generate.put("mch_app_name", CommonUtil.getAppName(context));
        generate.put("mch_app_id",context.getPackageName());

        // The encoded string is wrapped as a JSON object {"data": ...} and passed with the prefix
        // URL to startWebViewActivity. Any exception is only printed, so no web view opens.
        String mchant = generate.getHttpParams(Constant.PAY_SUBMIT, 0);
        try {
            JSONObject params = new JSONObject();
            params.put("data",mchant);
            XCommUtil.startWebViewActivity(context,
                    generate.getPrefixURL(Constant.BASE_URL),params.toString(),
                    "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询支付回调
     * @param context
     */
    public void queryPayStatus(Context context){
        ParamsGenerate generate = new ParamsGenerate(context);
        String mchant = generate.getHttpParams(Constant.PAY_STATUS_QUERY, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", mchant);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String str, Object obj) {
                LogUtil.e(Constant.TAG, "支付回调开始上报: " + str);
                try {
                    JSONObject object = new JSONObject(str);
                    int status = object.optInt("status");
                    // Only a status 0 reply with an amount of at least 1 is reported. The amount
                    // is truncated toward zero, so "12.9" is reported as 12, while "0.5" is
                    // skipped.
                    if(status == 0){
                        double amount = Double.parseDouble(object.optString("amount"));
                        if(amount >= 1){
                            int num = (int)amount;
                            boolean isSuccess = false;
                            // A result of 1 marks the purchase successful and any other number
                            // marks it failed. A missing or non-numeric result throws
                            // NumberFormatException, which the catch below handles, so nothing is
                            // reported.
                            int backstatus = Integer.parseInt(object.optString("result"));
                            if(backstatus == 1){
                                LogUtil.e(Constant.TAG, "支付回调已上报: " + str);
                                isSuccess = true;
                            }
                            // Only the success flag and the whole amount carry data; the other
                            // arguments are empty strings or 0.
                            EventUtils.setPurchase("", "", "", 0, "", "", isSuccess, num);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG, "支付回调上报失败: " + e.getMessage());
            }
        });
    }

    /**
     * 登录验证接口封装
     * @param context
     * @param cp
     * @param referer
     */
    public void verificationLogin(final Context context, CPParams cp, final String referer, final LoginCallback callBack){

        final ParamsGenerate mGenerate = new ParamsGenerate(context);
        // cp must not be null; its name and CP data are sent as the cp and data fields.
        mGenerate.put("cp", cp.getCpName());
        mGenerate.put("data", cp.getCPData());
        String method = Constant.COMBINE_SDK_LOGIN;
        final String httpParams = mGenerate.getHttpParams(method, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String url = mGenerate.getPrefixURL(Constant.BASE_URL);
        // The callback is typed to LoginResult, so besides the raw string, onSuccess receives a
        // parsed object, which may be null.
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback<LoginResult>() {

            @Override
            public void onSuccess(String resultStr,LoginResult result){
                // On status 0 the username goes to MasterAPI, and token, timestamp and the whole
                // result are saved to preferences. Status is then rewritten to 1 for the callback.
                // Because loginInfo is serialized before setStatus(1), the saved copy still has
                // status 0 and includes resultStr.
                if(result != null && result.getStatus() == 0){
                    MasterAPI.getInstance().setUsername(result.getUsername());
                    result.setResultStr(resultStr);
                    String token = result.getToken();
                    long timestamp = result.getTimestamp();
                    XPreferenceUtil.savePreference(context,"token",token);
                    XPreferenceUtil.savePreference(context,"timestamp", timestamp+"");
                    XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(result));
                    result.setStatus(1);
                    try {
                        JSONObject responseData = new JSONObject(resultStr);
                        boolean is_register = responseData.optBoolean("is_register");
                        // referer must not be null here. The block runs only for a new
                        // registration whose referer contains "gdt", and it builds a JSON object
                        // with the timestamp and username.
                        if(is_register && referer.contains("gdt")){//判断是否开启广点通渠道
                            JSONObject gdtJSONObject = new JSONObject();
                            gdtJSONObject.put("timestamp", timestamp);
                            gdtJSONObject.put("username", result.getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // A null result gets a fresh LoginResult so the error path can still report.
                    // The server status is appended to the message, giving for example "msg[错误码:
                    // 3]", and the status becomes 404.
                    if(result == null) result = new LoginResult();
                    String msg = result.getMsg();
                    msg+="[错误码: "+result.getStatus()+"]";
                    Log.e(Constant.TAG+"_ERROR", msg);
                    result.setMsg(msg);
                    result.setStatus(404);
                    XCommUtil.sendBroadcast(context, msg);
                }
                // The callback is reached on every onSuccess path, with 1 for success or 404 for
                // failure.
                callBack.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure yields status 404 and uses the exception message both as the
                // result message and as the broadcast text.
                LoginResult result = new LoginResult();
                Log.e(Constant.TAG+"_ERROR", e.getMessage());
                result.setStatus(404);
                result.setMsg(e.getMessage());
                callBack.onResult(result);
                XCommUtil.sendBroadcast(context, e.getMessage());
            }
        });
    }

    /**
     * 获取版本信息
     * @param activity
     */
    public void requestVersionInfo(final Activity activity, final int versionCode, final String download_url){

        //保存的升级包
        String last_download_url = (String) XPreferenceUtil.getPreference(activity, "last_download_url", "");
        File lastApk = null;
        if (!TextUtils.isEmpty(last_download_url)) {
            // The saved file name is everything after the last '/', so a URL ending in
            // /a/game_v2.apk maps to Download/game_v2.apk; downApk uses the same rule.
            String savedFileName = last_download_url.substring(last_download_url.lastIndexOf("/") + 1);
            lastApk = new File(Environment.getExternalStorageDirectory() + "/Download", savedFileName);
        }
        //如果未提供下载地址,则尝试删除当前路径的更新包
        if (TextUtils.isEmpty(download_url)) {
            // With no download URL, no dialog is shown and no download is started.
            if (lastApk != null && lastApk.exists()) lastApk.delete();
            return;
        }
        //如果缓存路径和当前获取的路径不同,说明有新的版本,则删除历史版本
        if (!download_url.equals(last_download_url) && lastApk != null && lastApk.exists()) {
            lastApk.delete();
        }
        //判断新的存储路径是否存在,如果存在直接提示安装
        String fileName = download_url.substring(download_url.lastIndexOf("/") + 1);
        File downApk = new File(Environment.getExternalStorageDirectory()+"/Download", fileName);
        // An existing file skips the dialog and goes straight to downApk, which resumes from the
        // file's current length instead of downloading again.
        if (downApk.exists()) {
            downApk(activity, download_url);
            return;
        }

        // One dialog object is reused; its texts and listeners are set again on every call, so the
        // latest download_url is used.
        if (mUpdateDialog == null) {
            mUpdateDialog = new MainDialog(activity);
        }
        mUpdateDialog.setCancelIsGone(true);
        final int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
        // With update_switch 1 the other button is hidden, the dialog is made non-cancelable and
        // outside touches are ignored, and every key except search is consumed. With 0 all three
        // buttons stay visible.
        if (update_switch == 1) {
            mUpdateDialog.setOhterIsGone(true);
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //除搜索键外拦截所有按键
                    return keyCode != KeyEvent.KEYCODE_SEARCH;
                }
            });
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
        mUpdateDialog.setTipText("发现新版本,是否安装?");
        mUpdateDialog.setCancelText("继续游玩");
        mUpdateDialog.setOtherText("下次再说");
        mUpdateDialog.setConfimText("立即安装");
        mUpdateDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any network type other than 1, including -1 for no network, first shows a
                // confirmation about mobile data; type 1 starts the download at once.
                int apnType = XNetworkUtil.getAPNType(activity);
                if(apnType != 1){//由于用户升级,请确认是否要启用数据流量进行更新？
                    final MainDialog mobileDataDialog = new MainDialog(activity);
                    mobileDataDialog.setCancelIsGone(true);
                    mobileDataDialog.setTipText("当前为使用数据流量,是否安装?");
                    mobileDataDialog.setCancelText("继续游玩");
                    mobileDataDialog.setOtherText("稍后下载");
                    mobileDataDialog.setConfimText("立即安装");
                    mobileDataDialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mobileDataDialog.dismiss();
                        }
                    });
                    mobileDataDialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With update_switch 0 mHandler shows no progress dialog, so this
                            // toast is the only sign that a download has started.
                            if(update_switch == 0){
                                ToastUtils.toastShort(activity, "将在后台下载,请稍后...");
                            }
                            downApk(activity, download_url);
                            mobileDataDialog.dismiss();
                        }
                    });
                    mobileDataDialog.show();
                }else{//WIFI网络
                    if(update_switch == 0){
                        ToastUtils.toastShort(activity, "将在后台下载,请稍后...");
                    }
                    downApk(activity, download_url);
                }
                // The update dialog closes in both branches, even before the mobile-data dialog
                // has been answered.
                mUpdateDialog.dismiss();
            }
        });
        // This runs after the update_switch branch, so it overrides the setCancelable(false) set
        // there; with update_switch 1 the key listener still consumes back presses.
        mUpdateDialog.setCancelable(true);
        // show() is called only when the dialog is not already visible, so repeated config replies
        // do not show it twice.
        if(!mUpdateDialog.isShowing()){
            mUpdateDialog.show();
        }
    }

    /**
     * 获取下架状态
     * @param context
     * @param title
     */
    public void requestObtainedStatus(Context context, String title){
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("page","game");
        paramsGenerate.put("postfix","sdk_android_channel_obtained");
        paramsGenerate.put("name","sdk_安卓渠道下架切换");
        // The title is sent inside a nested map object rather than as a top-level field.
        JSONObject extra = new JSONObject();
        try {
            extra.put("title", title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramsGenerate.put("map", extra);
        String method = Constant.SDK_FILTER_SWITCH;
        String httpParams = paramsGenerate.getHttpParams(method, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String str, Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    JSONArray items = jsonObject.optJSONArray("items");
                    // Only the first item's ext1 is used, and it replaces the channel_offline
                    // value stored by requestConfig. A missing items array or a non-numeric ext1
                    // throws, is caught, and leaves obtainedStatus unchanged.
                    if(items.length() > 0){
                        JSONObject item = items.getJSONObject(0);
                        MasterAPI.getInstance().obtainedStatus = Integer.parseInt(item.optString("ext1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 更新升级包
     * @param url
     */
    private void downApk(final Activity activity, final String url) {
        // URLs that contain neither "http" nor ".apk" anywhere, and any call made while a download
        // is marked active, are ignored without feedback.
        if (!url.contains("http"))
            return;
        if (!url.contains(".apk"))
            return;
        if (isDownloading) {
            return;
        }
        // The file name and folder match the path requestVersionInfo checks, so a partly
        // downloaded file there is resumed.
        final String appNameStr = url.substring(url.lastIndexOf("/")+1);
        String baseFilePath=Environment.getExternalStorageDirectory() + "/Download";
        final File fileDir = new File(baseFilePath);
        // mkdir creates only the last level, which is enough when external storage itself exists.
        if(!fileDir.exists()){
            fileDir.mkdir();
        }
        final File file = new File(baseFilePath, appNameStr);
        final DownloadListener downloadListener = new DownloadListener() {

            // Total expected bytes reported by start(); used only to build the progress label.
            private long maxProgress;

            @Override
            public void start(long max) {
                maxProgress = max;
                mHandler.sendEmptyMessage(downloadStart);
            }

            @Override
            public void loading(int progress) {
                // Sizes are shown in whole MiB by integer division, so 5,500,000 of 20,971,520
                // bytes reads "5m/20m".
                String max = maxProgress/1024/1024+"m";
                String current = progress/1024/1024+"m";
                Message msg = new Message();
                msg.what = downloading;
                msg.obj = current+"/"+max;
                mHandler.sendMessage(msg);
            }

            @Override
            public void complete(String saveFileName) {
                Message msg = new Message();
                msg.what = downloadSuccess;
                msg.obj = saveFileName;
                mHandler.sendMessage(msg);
            }

            @Override
            public void fail(int status, String reason) {
                Message msg = new Message();
                msg.what = downloadFail;
                msg.obj = reason;
                mHandler.sendMessage(msg);
            }

            @Override
            public void loadfail(String reason) {
                Message msg = new Message();
                msg.what = downloadFail;
                msg.obj = reason;
                mHandler.sendMessage(msg);
            }
        };
        // Resumes one byte before the current end: a 1000-byte file passes 999 as the start point
        // and rewrites its last byte. A missing or empty file starts at 0.
        final long startsPoint = file.length()>0?file.length()-1:file.length();
        OkHttp.getInstance(activity).download(url, downloadListener,startsPoint, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // contentLength is the length of this response body only. A length of 0 is treated
                // as already complete and goes to install without writing anything.
                long maxLength = response.body().contentLength();
                if(maxLength==0){
                    response.close();
                    downloadListener.complete(appNameStr);
                    return;
                }
                //服务器不支持断点续传(非206)时返回的是整个文件,从头写起
                long begin = response.code() == 206 ? startsPoint : 0;
                // The total is the body length plus the resume offset. A 206 reply of 5000 bytes
                // resumed at 999 gives 5999; a 200 reply of 5000 bytes starts at 0 with a total of
                // 5000.
                long max = maxLength + begin;
                downloadListener.start(max);

                InputStream is = null;
                BufferedInputStream bis = null;
                RandomAccessFile randomAccessFile = null;
                byte[] buf = new byte[2048];
                int len;

                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);
                    // In "rwd" mode content is written to the device synchronously.
                    // setLength(begin) cuts off everything after the write position, which is the
                    // whole old file for a full 200 reply, before writing starts there.
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.setLength(begin);
                    randomAccessFile.seek(begin);
                    while ((len=bis.read(buf)) != -1) {
                        randomAccessFile.write(buf, 0, len);
                    }
                    // Success reports just the file name; mHandler then installs it from the
                    // Download folder on its own thread.
                    downloadListener.complete(appNameStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error while streaming becomes a downloadFail message with the exception
                    // text. The partial file stays on disk, so the next attempt resumes from it.
                    downloadListener.loadfail(e.getMessage());
                }finally {
                    try {
                        if (is != null) is.close();
                        if (bis != null) bis.close();
                        if (randomAccessFile != null) randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 更新应用
     * @param url
     * @param activity
     */
    private void installApk(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 the file is exposed through a FileProvider content URI with read permission
        // granted. The authority is the package name plus ".fileprovider", which must match a
        // provider declared by the app, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            Log.d("SPSDK", "版本 :" + Build.VERSION.SDK_INT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File apkFile = new File(Environment.getExternalStorageDirectory() + "/Download", url);
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions pass a plain file URI and start the installer in a new task; the API
            // 24 branch sets only the read-permission flag.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download", url)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
