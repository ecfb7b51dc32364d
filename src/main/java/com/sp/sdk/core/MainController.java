/*
 * Routes a game's SDK calls either to MasterAPI or to a channel implementation of IChannelAPI, and
 * keeps the shared state both paths need. The game calls setChannelAPI first and then onCreate,
 * which runs init and initChannel. initChannel asks for permissions, sets up MasterAPI and then
 * the channel; the channel's init callback sets isInit, which login and pay require. After that,
 * SDK_CHANNEL and MasterAPI.getLoginSys() decide which side handles login, logout, pay and exit.
 * Lifecycle events are forwarded to the channel and mostly to MasterAPI too, and results usually
 * reach the game's callbacks on the UI thread.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainController implements IGameController {
	/**
	 * Stays null until init copies DEBUG_TAG from the SDK config, so the first log line in
	 * onCreate runs before it is set.
	 */
	private String TAG;
	private Activity mGameActivity;
	private InitCallback mSPInitCallback;
	private ConfigParams mConfigParams;
	private Bundle mSavedInstanceState;
	private IChannelAPI mIChannelAPI;
	private MsgBroadcastReceiver mMsgBroadcastReceiver;
	private SensorManagerHelper mSensorHelper;
	/**
	 * Set by setLogoutListener, which also hands it to the channel; logout invokes it before any
	 * logout call is made.
	 */
	private LogoutCallback mLogoutListener;
	/**
	 * Never reset, so the splash activity is started at most once for the lifetime of the
	 * singleton, however often onCreate runs.
	 */
	private boolean isRunSplash=false;
	private int mScreenOrientation = 0;
	/**
	 * Becomes true in the channel's init callback whatever status that callback reports; login and
	 * pay return status 404 until then.
	 */
	private boolean isInit = false;
	
	/**
	 * Overwritten in initChannel from the game config. A value of 0 sends login, logout, pay and
	 * exit to MasterAPI only; any other value lets MasterAPI.getLoginSys() choose between the
	 * channel and MasterAPI.
	 */
	private int SDK_CHANNEL=1;

	private MainController() {
	}


	public static MainController getInstance() {
		return MainControllerHolder.INSTANCE;
	}


	/**
	 * The holder class is loaded on the first getInstance call, so INSTANCE is created lazily, and
	 * the JVM's class initialization creates it only once.
	 */
	private static class MainControllerHolder {

		private static final MainController INSTANCE = new MainController();
	}

	/**
	 * 初始化
	 *
	 * @param activity
	 * @param callback
	 */
	private void init(Activity activity,int screenOrientation,InitCallback callback) {
		this.mGameActivity = activity;
		this.mSPInitCallback = callback;
		this.mScreenOrientation = screenOrientation;
		// Both config maps come from MainSDK; if either is null, init fails fast with a
		// RuntimeException that names the package.
		if (MainSDK.getSdkBaseConfig() == null) {
			throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'plugin_config.properties'是否在Assets目录下");
		}
		if (MainSDK.getGameConfig() == null) {
			throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'game_config.properties'是否在Assets目录下");
		} else {
			mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
			// The tag is also copied into the global Constant.TAG, so other SDK classes log under
			// the same tag.
			Constant.TAG = mConfigParams.getString("DEBUG_TAG");
			TAG = mConfigParams.getString("DEBUG_TAG");
			Log.i(TAG, "start sp init...");
			initChannel();
		}
	}
	/*
	* 初始化主SDK,同时初始化第三方渠道
	* */
	private void initChannel() {
		Log.i(TAG, "start sp initChannel...");
		// Returns when READ_PHONE_STATE is not yet granted. The request uses code 107, and
		// onRequestPermissionsResult calls initChannel again after a grant, so this method is
		// re-entered once per granted permission step.
		if (!PermissionUtils.cheackPermissionAndRequest(mGameActivity, Manifest.permission.READ_PHONE_STATE, 107)) {
			return;
		}
		String[] permissionList;
		// Below API 16 only the write permission is requested; the read permission is included
		// from API 16 on.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			permissionList = new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
		}else{
			permissionList = new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
		// Storage permissions use request code 102, which onRequestPermissionsResult handles the
		// same way as 107.
		if (!PermissionUtils.cheackMorePermissionAndRequest(mGameActivity, permissionList, 102))
			return;

		String gameID = MainSDK.getGameConfig().get("game_id");
		String spChannel = MainSDK.getGameConfig().get("sp_channel");
		String baseUrl = mConfigParams.getString("SDK_URL");
		Map<String, String> pupuParams = new HashMap<String, String>();
		pupuParams.put("game_id", gameID);
		// Integer.parseInt throws NumberFormatException if SDK_CHANNEL is missing from the game
		// config or is not numeric.
		SDK_CHANNEL = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
		pupuParams.put("sp_channel", spChannel);
		Constant.BASE_URL = baseUrl;
		// CommonUtil.DB_NAME is set to the host of the configured base URL only when that host
		// differs from the built-in one; otherwise DB_NAME keeps whatever value CommonUtil gives
		// it.
		if (!CommonUtil.getHost("http://i.playhub.example/").equals(CommonUtil.getHost(baseUrl))) {
			CommonUtil.DB_NAME = CommonUtil.getHost(baseUrl);
		}
		// This resource string becomes the AES key that the login callbacks use when they create
		// stored account passwords.
		ParamsGenerate.ENCRYPT_KEY = mGameActivity.getResources().getString(XResourceUtil.getStringId(mGameActivity, "pupu_client_id"));

		// MasterAPI is set up before the channel's onCreate, so the game parameters that login and
		// pay check are in place before isInit can become true.
		MasterAPI.getInstance().init(mGameActivity, pupuParams,mScreenOrientation, true);
		// Passes on the Bundle saved in onCreate, which is why onCreate stores it before calling
		// init.
		mIChannelAPI.onCreate(mGameActivity,mSavedInstanceState, mConfigParams, new InitCallback() {
			@Override
			public void onResult(int status, String msg) {
				isInit = true;
				if (mSPInitCallback != null) {
					mGameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSPInitCallback.onResult(status,msg);
						}
					});
				}
			}
		});
	}

	/**
	 * 用户登陆功能
	 *
	 * @param callBack
	 */
	private void ppLogin(final LoginCallback callBack) {
		// Logs in through MasterAPI. A failure with state 8 switches the login system and falls
		// back to the channel's login; any other failure is reported as status 404.
		MasterAPI.getInstance().setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));
		MasterAPI.getInstance().login(mGameActivity, new SPCallback<LoginResponse>() {
			@Override
			public void onFailure(int state) {
				if (state==8){
					MasterAPI.getInstance().updateLoginSys();
					// The floating view is removed before the channel's own login UI is shown.
					FloatManager.getInstance(mGameActivity).removeView();
					mIChannelAPI.login(new LoginCallback() {
						@Override
						public void onResult(final LoginResult response) {
							MasterAPI.getInstance().setUsername(response.getUsername());
							if (callBack != null) {
								mGameActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int game_id = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
										// If the channel also answers 8, every stored account of
										// this game with an empty password gets one made by
										// AES-encrypting the device IMEI. All accounts are written
										// back in one transaction, and ppLogin runs again with the
										// same callback.
										if (response.getStatus()==8){
											MasterAPI.getInstance().updateLoginSys();
											List<Account> allAccount = CommonUtil.getGameAllAccount(game_id);
											for (Account account: allAccount){
												if (TextUtils.isEmpty(account.getPassword())){
													account.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity)));
												}
											}
											CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(allAccount);
											ppLogin(callBack);
										}else{
											// Copies the channel's fields into a new LoginResult
											// and keeps the channel's status code unchanged.
											LoginResult loginResult = new LoginResult();
											loginResult.setUsername(response.getUsername());
											loginResult.setSession_id(response.getSession_id());
											loginResult.setToken(response.getToken());
											loginResult.setMoney(response.getMoney());
											loginResult.setTimestamp(response.getTimestamp());
											loginResult.setMsg(response.getMsg());
											loginResult.setStatus(response.getStatus());
											callBack.onResult(loginResult);
										}
										// On status 1 the account is saved for this game; an
										// existing stored password is reused, and only a new
										// account gets a newly encrypted one.
										if (response.getStatus() == 1) {
											Account account = CommonUtil.getLoginAccount(response.getUsername());
											if (account==null){
												String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
												CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), password, game_id);
											}else{
												CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), account.getPassword(), game_id);
											}
										}
									}
								});
							}


						}
					});
				}else{
					// State 202 gets a "user cancelled" message; every other state is reported as
					// "SDK not initialized", always with status 404.
					if (callBack != null) {
						LoginResult loginResult = new LoginResult();
						loginResult.setStatus(404);
						loginResult.setMsg(state == 202 ? "用户取消登陆" : "登陆失败--SDK未初始化");
						callBack.onResult(loginResult);
					}
				}

			}

			@Override
			public void onStartLogin(int status, String msg) {

			}

			@Override
			public void onSuccess(int status, final LoginResponse loginResponse) {
				// On success the username is recorded and scrolling text starts even when no
				// callback was given; the result always carries money 0.0.
				MasterAPI.getInstance().setUsername(loginResponse.getUsername());
				MasterAPI.getInstance().startScrollText();
				if (callBack != null) {
					LoginResult result = new LoginResult();
					result.setStatus(1);
					result.setMsg("登陆成功");
					result.setMoney(0.0);
					result.setSession_id(loginResponse.getSession_id());
					result.setTimestamp(loginResponse.getTimestamp());
					result.setToken(loginResponse.getToken());
					result.setUsername(loginResponse.getUsername());
					// The game callback runs on the thread that delivered onSuccess; only the
					// floating view and shake setup are posted to the UI thread.
					callBack.onResult(result);
					mGameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FloatManager.getInstance(mGameActivity).createView();
							// Stopping the previous helper before making a new one leaves only one
							// shake listener active after repeated logins.
							if (mSensorHelper != null) {
								mSensorHelper.stop();
							}
							mSensorHelper = new SensorManagerHelper(mGameActivity);
							mSensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
								public void onShake() {
									// A shake brings the floating view back only while MasterAPI
									// holds a non-empty username.
									if (!TextUtils.isEmpty(MasterAPI.getInstance().getUsername())) {
										FloatManager.getInstance(mGameActivity).createView();
									}
								}
							});
						}
					});
				}

			}
		});
	}

	@Override
	public void exit(final ExitListener exitListener) {
		Log.i(TAG,"start sp exit...");
		// With SDK_CHANNEL 0, MasterAPI always handles exit. Otherwise login system 0 uses the
		// channel's exit dialog, and every other value goes to MasterAPI.
		if (SDK_CHANNEL ==0){
			MasterAPI.getInstance().exit(exitListener);
		}else{
			switch (MasterAPI.getInstance().getLoginSys()){
				case 0:
					mIChannelAPI.exit(new ExitListener() {
						@Override
						public void onExit(int status, String msg) {
							if (exitListener!=null)
								exitListener.onExit(status,msg);
						}
					});
					break;
				default:
					MasterAPI.getInstance().exit(exitListener);
					break;
			}
		}
	}

	public LogoutCallback getLogoutListener() {
		return this.mLogoutListener;
	}

	@Override
	public void login(final LoginCallback callBack) {
		Log.i(TAG, "start sp doLogin...");
		// Rejects the call with status 404 until the channel's init callback has run and MasterAPI
		// has game parameters.
		if (!isInit || MasterAPI.getInstance().getGameParams() ==null){
			if (callBack != null) {
				LoginResult loginResult = new LoginResult();
				loginResult.setMsg("SDK未能正常初始化,请重启游戏");
				loginResult.setStatus(404);
				callBack.onResult(loginResult);
			}
			Log.i(TAG, "Login error: SDK未能初始化");
			return;
		}
		int apkUpDate = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
		// A forced update happens only when a download URL is present and the update switch is 1;
		// the APK update starts and login is refused with status 404.
		if (!TextUtils.isEmpty(MasterAPI.getInstance().getConfigInfo().getDownload_url())&&apkUpDate==1){
			MasterAPI.getInstance().updataApk();
			if (callBack != null) {
				LoginResult loginResult = new LoginResult();
				loginResult.setMsg("游戏版本过低需要更新才能游玩");
				loginResult.setStatus(404);
				callBack.onResult(loginResult);
			}
			return;
		}
		if (SDK_CHANNEL ==0){
			ppLogin(callBack);
		}else{
			// Shared by the login-system cases that use the channel. It follows the same status
			// rules as the fallback inside ppLogin: 8 retries through MasterAPI, 1 saves the
			// account, and any other status is passed on as is.
			final LoginCallback channelLoginCallback = new LoginCallback() {
				@Override
				public void onResult(final LoginResult response) {
					MasterAPI.getInstance().setUsername(response.getUsername());
					// Unlike ppLogin's success path, scrolling text starts here only for status 1,
					// because this callback also receives failures.
					if (response.getStatus() == 1) {
						MasterAPI.getInstance().startScrollText();
					}
					if (callBack != null) {
						mGameActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int game_id = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
								if (response.getStatus()==8){
									MasterAPI.getInstance().updateLoginSys();
									List<Account> allAccount = CommonUtil.getGameAllAccount(game_id);
									for (Account account: allAccount){
										if (TextUtils.isEmpty(account.getPassword())){
											account.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity)));
										}
									}
									CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(allAccount);
									ppLogin(callBack);
								}else{
									LoginResult loginResult = new LoginResult();
									loginResult.setUsername(response.getUsername());
									loginResult.setSession_id(response.getSession_id());
									loginResult.setToken(response.getToken());
									loginResult.setMoney(response.getMoney());
									loginResult.setTimestamp(response.getTimestamp());
									loginResult.setMsg(response.getMsg());
									loginResult.setStatus(response.getStatus());
									callBack.onResult(loginResult);
								}

								if (response.getStatus() == 1) {
									Account account = CommonUtil.getLoginAccount(response.getUsername());
									if (account==null){
										String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
										CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), password, game_id);
									}else{
										CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), account.getPassword(), game_id);
									}
								}

							}
						});
					}
				}
			};
			// Login systems 1 and 2 go to MasterAPI; 0 and every other value go to the channel.
			// For example, if getLoginSys() returns 2, the call goes to ppLogin.
			switch (MasterAPI.getInstance().getLoginSys()){
				case 1:
					ppLogin(callBack);
					break;
				case 2:
					ppLogin(callBack);
					break;
				case 0:
					mIChannelAPI.login(channelLoginCallback);
					break;
				default:
					mIChannelAPI.login(channelLoginCallback);
					break;
			}
		}

	}

	/**
	 * 注销接口
	 */
	@Override
	public void logout() {
		Log.i(TAG, "start sp doLogout...");
		// The game's logout listener is called first, before MasterAPI or the channel has logged
		// out.
		if (mLogoutListener != null) {
			mLogoutListener.onResult();
		}
		if (SDK_CHANNEL == 0) {
			MasterAPI.getInstance().logout();
		} else {
			// Only login system 0 logs out of the channel as well as MasterAPI.
			switch (MasterAPI.getInstance().getLoginSys()) {
				case 0:
					MasterAPI.getInstance().logout();
					mIChannelAPI.logout();
					break;
				default:
					MasterAPI.getInstance().logout();
					break;
			}
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "start sp onActivityResult");
		// The channel receives activity results before MasterAPI.
		mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
		MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed(Activity activity) {
		Log.i(TAG, "start sp onBackPressed");
		// Back presses go to the channel only; MasterAPI is not told.
		mIChannelAPI.onBackPressed(activity);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState,int screenOrientation, InitCallback callback) {
		Log.i(TAG, "start sp onCreate");
		mSavedInstanceState = savedInstanceState;
		init(activity,screenOrientation,callback);
		// The splash starts only when SDK_SPLASH is present, non-zero and the splash has not run
		// yet; for example, a value of 0 skips it.
		Integer isSplash = mConfigParams.getInt("SDK_SPLASH");
		if (!(isRunSplash||isSplash==null||isSplash==0)) {
			isRunSplash = true;
			Intent intent = new Intent();
			intent.setClass(mGameActivity, SplashActivity.class);
			intent.putExtra("splashImgName", "sp_splash_img");
			intent.putExtra("orientation", screenOrientation);
			mGameActivity.startActivity(intent);
		}
		// The receiver object is reused across onCreate calls, but it is registered again for the
		// local "com.sp.msg" action on each call.
		if (mMsgBroadcastReceiver == null) {
			mMsgBroadcastReceiver = new MsgBroadcastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sp.msg");
		LocalBroadcastManager.getInstance(activity).registerReceiver(mMsgBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i(TAG, "start sp onDestroy");
		mIChannelAPI.onDestroy(activity);
		MasterAPI.getInstance().onDestroy(activity);
		// Unregisters the receiver registered in onCreate and stops the shake helper, so no shake
		// listener stays active after destroy.
		if (mMsgBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMsgBroadcastReceiver);
		}
		if (mSensorHelper != null) {
			mSensorHelper.stop();
			mSensorHelper = null;
		}

	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "start sp onNewIntent");
		// New intents go to the channel only.
		mIChannelAPI.onNewIntent(activity, intent);
	}

	@Override
	public void onPause(Activity activity) {
		Log.i(TAG, "start sp onPause");
		mIChannelAPI.onPause(activity);
		MasterAPI.getInstance().onPause(activity);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG,"start sp onRequestPermissionsResult");
		// The channel always sees the permission result first, even for request codes that this
		// controller handles itself.
		mIChannelAPI.onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
		switch (requestCode){
			case 107:
				// Only the first grant result is checked. A grant restarts initChannel, which then
				// goes on to the storage check; a denial reports 404 through the init callback on
				// the calling thread.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initChannel();
				} else {
					if (mSPInitCallback!=null) {
						mSPInitCallback.onResult(404, "无法初始化SDK,请在设置里启用读取手机权限");
					}
				}
				break;
			case 102:
				// For code 102 the first entry is WRITE_EXTERNAL_STORAGE, because it comes first
				// in both permission lists built in initChannel.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initChannel();
				} else {
					if (mSPInitCallback!=null) {
						mSPInitCallback.onResult(404, "无法自动登陆,若要自动登陆请在设置中开启读写权限");
					}
				}
				break;
		}
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i(TAG, "start sp onRestart");
		mIChannelAPI.onRestart(activity);
		MasterAPI.getInstance().onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Log.i(TAG, "start sp onResume");
		mIChannelAPI.onResume(activity);
		MasterAPI.getInstance().onResume(activity);
	}

	@Override
	public void onStart(Activity activity) {
		Log.i(TAG, "start sp onStart");
		mIChannelAPI.onStart(activity);
		MasterAPI.getInstance().onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.i(TAG, "start sp onStop");
		mIChannelAPI.onStop(activity);
		MasterAPI.getInstance().onStop(activity);
	}

	@Override
	public void pay(final String productId, String amount, final String extendInfo, final String vipLevel, final PayCallback callBack) {
		Log.i(TAG, "start sp doPay...");
		// Uses the same init guard as login and reports failure as a PayOrder with status 404.
		if (!isInit || MasterAPI.getInstance().getGameParams() ==null){
			if (callBack != null) {
				PayOrder result = new PayOrder();
				result.setMsg("SDK未能正常初始化,请重启游戏");
				result.setStatus(404);
				callBack.onResult(result);
			}
			Log.i(TAG, "Pay error: SDK未能初始化");
			return;
		}
		// Used only by the channel path. It copies the channel's order into a new PayOrder and
		// delivers it on the UI thread.
		PayCallback channelPayCallback = new PayCallback() {
			@Override
			public void onResult(final PayOrder order) {
				if (callBack != null) {
					mGameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PayOrder result = new PayOrder();
							result.setMoney(order.getMoney());
							result.setExtendInfo(order.getExtendInfo());
							result.setAccount(order.getAccount());
							result.setAccountname(order.getAccountname());
							result.setOrderid(order.getOrderid());
							result.setProcessing(order.isProcessing());
							result.setProductid(order.getProductid());
							result.setProductname(order.getProductname());
							result.setProductdesc(order.getProductdesc());
							result.setStatus(order.getStatus());
							callBack.onResult(result);
						}
					});
				}
			}
		};
		if (SDK_CHANNEL ==0){
			// The MasterAPI path reports status 7 right after thirdPay returns, without an order
			// id or amount and without waiting for a payment outcome.
			MasterAPI.getInstance().thirdPay(productId,vipLevel,amount);
			PayOrder result = new PayOrder();
			result.setStatus(7);
			if (callBack != null) {
				callBack.onResult(result);
			}
		}else{
			// Login system 0 pays through the channel; any other value uses the MasterAPI path
			// with the same immediate status 7.
			switch (MasterAPI.getInstance().getLoginSys()){
				case 0:
					mIChannelAPI.pay(productId, amount, extendInfo, vipLevel, channelPayCallback);
					break;
				default:
					MasterAPI.getInstance().thirdPay(productId,vipLevel,amount);
					PayOrder result = new PayOrder();
					result.setStatus(7);
					if (callBack != null) {
						callBack.onResult(result);
					}
					break;
			}
		}

	}

	/**
	 * Must be called before onCreate, because initChannel and every lifecycle forwarder
	 * dereference mIChannelAPI without a null check.
	 */
	public void setChannelAPI(IChannelAPI channelAPI) {
		this.mIChannelAPI = channelAPI;
	}

	@Override
	public void setGameData(GameData data,int action) {
		Log.i(TAG, "start sp set gameData...");
		// Stores the action as the data type and fills in the configured game name; mConfigParams
		// is set in init, so this needs onCreate to have run. MasterAPI always receives the data,
		// and the channel receives it only when SDK_CHANNEL is non-zero.
		data.setDataType(action);
		data.setGameName(mConfigParams.getString("game_name"));
		MasterAPI.getInstance().setGameData(data);
		if (SDK_CHANNEL !=0){
			mIChannelAPI.setGameData(data);
		}
	}

	@Override
	public void setLogoutListener(LogoutCallback callback) {
		mLogoutListener = callback;
		mIChannelAPI.setLogoutListener(callback);
	}

}
