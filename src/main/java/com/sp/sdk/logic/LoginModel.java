/*
 * Connects account actions requested by an H5 page or the native login screen to the server. Each
 * public method reads its inputs and a callback method name from a JSONObject, posts a request
 * built by ParamsGenerate through OkHttp, and reports the outcome as a local broadcast. That
 * broadcast uses action action_js_callback_result and carries a type, the method name and the
 * result string. When the method name is Native, a second broadcast with action com.sp.loginpage
 * carries an event name for the native page. Successful logins and registrations go through
 * loginComplete or registerComplete, which save the account through CommonUtil and preferences,
 * and a login may first pass through idCardVerify when MasterAPI requires real-name checks. The
 * fields mCallbackMethodName and mResponseStr carry the method name and response text from a
 * request to errorTip and the completion helpers.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AccSecurityDialog;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to the Activity passed in, which serves as the context for
 * LocalBroadcastManager, OkHttp, preferences and UI-thread work.
 */
public class LoginModel {
	
	private Activity mActivity;
	/**
	 * Response text that loginComplete and registerComplete broadcast as resultStr. login,
	 * phoneLogin, register and quickRegister store the raw server result here before calling them,
	 * and errorTip and logout overwrite it with JSON of their own.
	 */
	private String mResponseStr;
	/**
	 * Callback name taken from method_name and read by errorTip, loginComplete and
	 * registerComplete. The value Native also triggers com.sp.loginpage broadcasts, and the field
	 * holds the name from the most recent call that set it.
	 */
	private String mCallbackMethodName;

	public LoginModel(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 错误提示
	 * @param err
	 */
	private void errorTip(String err) {
		// status stays -1 unless a JSON error body supplies its own value below.
		int status = -1;
		if (null == err) {
			err = "操作失败";
		}
		try {
			// A string starting with { is treated as a server JSON body and forwarded unchanged.
			// Any other text is wrapped, so timeout becomes {"status":-1,"msg":"timeout"}.
			if (err.startsWith("{")) {
				mResponseStr = err;
			} else {
				JSONObject object = new JSONObject();
				object.put("status", -1);
				object.put("msg", err);
				mResponseStr = object.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "h5_result");
		intent.putExtra("methodName", mCallbackMethodName);
		intent.putExtra("resultStr", mResponseStr);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		
		// For the native page the message and status are pulled back out and joined, so
		// {"status":3,"msg":"x"} becomes x[错误码: 3]. Unparsable JSON gives 操作失败 with status -1,
		// because the parser throws before optInt runs.
		if ("Native".equals(mCallbackMethodName)) {
			if (err.startsWith("{")) {
				try {
					JSONObject jsonObject = new JSONObject(err);
					err = jsonObject.optString("msg");
					status = jsonObject.optInt("status");
				} catch (JSONException e) {
					err = "操作失败";
				}
			}
			String msg = err + "[错误码: " + status + "]";
			intent = new Intent();
			intent.setAction("com.sp.loginpage");
			intent.putExtra("Native", "error_tip");
			intent.putExtra("msg", msg);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		}
	}

	/**
	 * 实名认证
	 * @param jsonObject
	 * @param nativeCallback
	 */
	public void bdIDCard(JSONObject jsonObject, final NativeCallback nativeCallback) {
		// optString turns missing keys into empty strings, so the request is still sent with an
		// empty name or id_card.
		final String bdName = jsonObject.optString("bd_name");
		final String bdIDCard = jsonObject.optString("bd_idcard");

		mCallbackMethodName = jsonObject.optString("method_name");

		ParamsGenerate params = new ParamsGenerate(mActivity);
		params.put("name", bdName);
		params.put("id_card", bdIDCard);
		String data = params.getHttpParams(Constant.REAL_NAME_AUTHENTICATION, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback("认证中...") {
			@Override
			public void onFailure(Exception e) {
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				// No status check is made here. The server result goes to nativeCallback and to
				// the H5 broadcast whatever its status, and only transport failures reach
				// errorTip.
				if (null != nativeCallback) {
					nativeCallback.onResult(result);
				}
				Intent intent = new Intent();
				intent.setAction("action_js_callback_result");
				intent.putExtra("type", "h5_result");
				intent.putExtra("methodName", mCallbackMethodName);
				intent.putExtra("resultStr", result);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * 绑定手机号
	 * @param jsonObject
	 * @param nativeCallback
	 */
	public void bindingPhone(JSONObject jsonObject, final NativeCallback nativeCallback) {
		final String username = jsonObject.optString("binding_phone");
		String code = jsonObject.optString("binding_code");
		String step = jsonObject.optString("step");
		// This name is used only by the success broadcast. The failure path goes through errorTip,
		// which reports under mCallbackMethodName.
		final String methodName = jsonObject.optString("method_name");
		
		ParamsGenerate params = new ParamsGenerate(mActivity);
		params.put("phone", username);
		params.put("captcha", code);
		params.put("step", step);
		String data = params.getHttpParams(Constant.BINDING_PHONE, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback() {
			@Override
			public void onFailure(Exception e) {
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				// As in bdIDCard, every server reply is forwarded whatever its status.
				if (null != nativeCallback) {
					nativeCallback.onResult(result);
				}
				Intent intent = new Intent();
				intent.setAction("action_js_callback_result");
				intent.putExtra("type", "h5_result");
				intent.putExtra("methodName", methodName);
				intent.putExtra("resultStr", result);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * 删除登录账号
	 * @param jsonObject
	 */
	public void deleteAccount(JSONObject jsonObject) {
		final String methodName = jsonObject.optString("method_name");
		String username = jsonObject.optString("username");
		// The account is removed first, so the list read back afterwards no longer contains it.
		// The page receives the remaining accounts in the same format that getAccount uses.
		CommonUtil.deleteLoginAccount(username);
		List<Account> accountList = CommonUtil.getNotDeleteAccounts();
		JSONArray jsonArray = new JSONArray();
		try {
			if (accountList.size() > 0) {
				for (Account account : accountList) {
					// Each Account is turned into JSON by Gson and back into a JSONObject so it
					// can go into a JSONArray. An empty list yields [], and a JSONException stops
					// the loop, so only the accounts converted so far are sent.
					String json = new Gson().toJson(account);
					jsonArray.put(new JSONObject(json));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "h5_result");
		intent.putExtra("methodName", methodName);
		intent.putExtra("resultStr", jsonArray.toString());
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
	
	/**
	 * 获取本地所有未被删除过的登陆过账号
	 * @param jsonObject
	 */
	public void getAccount(JSONObject jsonObject) {
		final String methodName = jsonObject.optString("method_name");
		// Uses the same serialization as deleteAccount but removes nothing first.
		List<Account> accountList = CommonUtil.getNotDeleteAccounts();
		JSONArray jsonArray = new JSONArray();
		try {
			if (accountList.size() > 0) {
				for (Account account : accountList) {
					String json = new Gson().toJson(account);
					jsonArray.put(new JSONObject(json));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "h5_result");
		intent.putExtra("methodName", methodName);
		intent.putExtra("resultStr", jsonArray.toString());
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
	
	/**
	 * 获取验证码
	 * @param jsonObject
	 * @param params
	 */
	public void getCode(JSONObject jsonObject, ParamsGenerate params) {
		// Fills the caller's ParamsGenerate in place. send_captcha set to 1 separates this request
		// from phoneLogin, which posts to the same PHONE_LOGIN endpoint with a captcha instead.
		String phone = jsonObject.optString("phone");
		mCallbackMethodName = jsonObject.optString("method_name");

		params.put("username", phone);
		params.put("send_captcha", 1);
		String data = params.getHttpParams(Constant.PHONE_LOGIN, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback() {
			@Override
			public void onFailure(Exception e) {
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				Log.i("SPH5", "resultStr : " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only status 0 is forwarded as a result. Any other status goes to errorTip as
					// the raw JSON body, so the page sees the server's own msg and status.
					if (jsonObject.optInt("status") == 0) {
						Intent intent = new Intent();
						intent.setAction("action_js_callback_result");
						intent.putExtra("type", "h5_result");
						intent.putExtra("methodName", mCallbackMethodName);
						intent.putExtra("resultStr", result);
						LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
						
						// The native page gets a verification_code event with no payload.
						if ("Native".equals(mCallbackMethodName)) {
							intent = new Intent();
							intent.setAction("com.sp.loginpage");
							intent.putExtra("Native", "verification_code");
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
						}
					} else {
						errorTip(result);
					}
				} catch (JSONException e) {
					// Handles a body that is not JSON. An empty body is replaced by the parser's
					// message; anything else goes to errorTip, which wraps it as msg with status
					// -1 unless it starts with {.
					if (TextUtils.isEmpty(result)) {
						errorTip(e.getMessage());
					} else {
						errorTip(result);
					}
				}
			}
		});
	}
	
	/**
	 * 找回密码：按步骤提交手机验证
	 * @param jsonObject
	 * @param nativeCallback
	 */
	public void getCode2(JSONObject jsonObject, final NativeCallback nativeCallback) {
		String step = jsonObject.optString("step");
		mCallbackMethodName = jsonObject.optString("method_name");
		
		ParamsGenerate params = new ParamsGenerate(mActivity);
		params.put("type", "phone");
		params.put("step", step);
		params.put("username", jsonObject.optString("username"));
		// step 0 adds the captcha, while step 1 and any other value send only type, step and
		// username. optString returns an empty string for a missing step, so equals is never
		// called on null.
		if (step.equals("0")) {
			params.put("captcha", jsonObject.optString("captcha"));
		} else if (step.equals("1")) {
		}
		String data = params.getHttpParams(Constant.GET_PASSWORD, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		Log.i("SPH5", "send_url : " + url);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback() {
			@Override
			public void onFailure(Exception e) {
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				Log.i("SPH5", "resultStr : " + result);
				// The reply is forwarded whatever its status; only getCode filters on status 0.
				if (null != nativeCallback) {
					nativeCallback.onResult(result);
				}
				Intent intent = new Intent();
				intent.setAction("action_js_callback_result");
				intent.putExtra("type", "h5_result");
				intent.putExtra("methodName", mCallbackMethodName);
				intent.putExtra("resultStr", result);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * 找回密码
	 * @param jsonObject
	 * @param params
	 * @param nativeCallback
	 */
	public void getPassword(JSONObject jsonObject, ParamsGenerate params, final NativeCallback nativeCallback) {
		String code = jsonObject.optString("code");
		String password = jsonObject.optString("password");
		final String username = jsonObject.optString("username");
		final String methodName = jsonObject.optString("method_name");
		
		// Posts to the same GET_PASSWORD endpoint as getCode2, with step taken from the page and
		// the code and new password added.
		params.put("type", "phone");
		params.put("step", jsonObject.optString("step"));
		params.put("code", code);
		params.put("password", password);
		params.put("username", username);
		String data = params.getHttpParams(Constant.GET_PASSWORD, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback() {
			@Override
			public void onFailure(Exception e) {
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				Log.i("SPH5", "resultStr : " + result);
				Log.i("SPH5", "data : " + data);
				if (null != nativeCallback) {
					nativeCallback.onResult(result);
				}
				Intent intent = new Intent();
				intent.setAction("action_js_callback_result");
				intent.putExtra("type", "h5_result");
				intent.putExtra("methodName", methodName);
				intent.putExtra("resultStr", result);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * 账号登录
	 * @param jsonObject
	 * @param params
	 */
	public void login(JSONObject jsonObject, ParamsGenerate params) {
		final String username = jsonObject.optString("username");
		final String password = jsonObject.optString("password");
		mCallbackMethodName = jsonObject.optString("method_name");
		
		params.put("username", username);
		params.put("password", password);
		String data = params.getHttpParams(Constant.LOGIN, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback<LoginUserInfo>() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				errorTip(e.getMessage());
				// The empty name makes teaLoginUpload skip its report, so a failed login sends
				// nothing to it.
				teaLoginUpload("");
			}

			@Override
			public void onSuccess(String result, LoginUserInfo data) {
				//SDK→H5
				mResponseStr = result;
				// mResponseStr must hold the raw result before loginComplete runs, because
				// loginComplete broadcasts that field. On status 0, when MasterAPI requires ID
				// verification, a locally saved account of type 1 counts as already verified. Any
				// other case, including no saved account, opens the verification dialog first.
				if (data.getStatus() == 0) {
					Account account = CommonUtil.getLoginAccount(data.getUser().getUsername());
					LoginResponse response = new LoginResponse();
					response.setStatus(String.valueOf(data.getStatus()));
					response.setUsername(data.getUser().getUsername());
					response.setSession_id(data.getSession_id());
					response.setToken(data.getUser().getToken());
					response.setMsg(data.getMsg());
					response.setTimestamp(data.getTimestamp());
					
					if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
						//需要 实名验证
						if (null != account && "1".equals(account.getType())) {
							//已经实名认证过
							loginComplete(response, password);
						} else {
							//未实名认证
							idCardVerify(response, password);
						}
					} else {
						loginComplete(response, password);
					}
				} else if (data.getStatus() == -1 || data.getStatus() == -5) {
					String errMsg = "账号信息已过期,请重新输入密码进行登陆";
					errorTip(errMsg);
				} else {
					errorTip(result);
				}
			}
		});
	}
	
	/**
	 * 登出
	 * @param jsonObject
	 */
	public void logout(JSONObject jsonObject) {
		mCallbackMethodName = jsonObject.optString("method_name");
		// The controller logs out before the reply is built, and the page always gets status 0. If
		// building the JSON fails, the page gets {} instead.
		MainController.getInstance().logout();
		try {
			JSONObject responseObject = new JSONObject();
			responseObject.put("status", 0);
			responseObject.put("msg", "登出成功");
			mResponseStr = responseObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			mResponseStr = "{}";
		}
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "h5_result");
		intent.putExtra("methodName", mCallbackMethodName);
		intent.putExtra("resultStr", mResponseStr);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
	
	/**
	 * 修改密码
	 * @param jsonObject
	 * @param nativeCallback
	 */
	public void modifyPassword(JSONObject jsonObject , final NativeCallback nativeCallback) {
		String oldPassword = jsonObject.optString("old_password");
		String password = jsonObject.optString("password");
		final String methodName = jsonObject.optString("method_name");
		
		ParamsGenerate params = new ParamsGenerate(mActivity);
		params.put("password", password);
		params.put("old_password", oldPassword);
		String data = params.getHttpParams(Constant.CHANGE_PASSWORD, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback("修改中...") {
			@Override
			public void onFailure(Exception e) {
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				// nativeCallback receives the raw result before its status is checked.
				if (null != nativeCallback) {
					nativeCallback.onResult(result);
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On status 0 the saved password of the last login account is blanked and
					// stored, then the controller logs out on the UI thread. The H5 reply below is
					// sent for every status, and a body that is not JSON only skips this block.
					if (jsonObject.optInt("status") == 0) {
						Account account = CommonUtil.getLastLoginAccount();
						account.setPassword("");
						CommonUtil.saveLoginAccount(account);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainController.getInstance().logout();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setAction("action_js_callback_result");
				intent.putExtra("type", "h5_result");
				intent.putExtra("methodName", methodName);
				intent.putExtra("resultStr", result);
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * 手机登录
	 * @param jsonObject
	 * @param params
	 */
	public void phoneLogin(JSONObject jsonObject, ParamsGenerate params) {
		final String phone = jsonObject.optString("username");
		final String code = jsonObject.optString("captcha");
		mCallbackMethodName = jsonObject.optString("method_name");

		params.put("username", phone);
		params.put("captcha", code);
		String data = params.getHttpParams(Constant.PHONE_LOGIN, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback<LoginUserInfo>() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				errorTip(e.getMessage());
				teaLoginUpload("");
			}

			@Override
			public void onSuccess(String result, LoginUserInfo data) {
				//SDK→H5
				mResponseStr = result;
				// Unlike login, this uses the server's id_card rather than a saved account type:
				// with the flag at 1, an empty id_card opens the verification dialog.
				if (data.getStatus() == 0) {
					String idCard = data.getUser().getId_card();
					CommonUtil.getLoginAccount(data.getUser().getUsername());
					LoginResponse response = new LoginResponse();
					response.setStatus(String.valueOf(data.getStatus()));
					response.setUsername(data.getUser().getUsername());
					response.setSession_id(data.getSession_id());
					response.setToken(data.getUser().getToken());
					response.setMsg(data.getMsg());
					response.setTimestamp(data.getTimestamp());
					// Phone login has no password, so the credential saved with the account is the
					// device IMEI encrypted by AESEncryptor with ParamsGenerate.ENCRYPT_KEY and a
					// fixed IV.
					String imei = XDeviceManager.getInstance().getImei(mActivity);
					String key = ParamsGenerate.ENCRYPT_KEY;
					String ivParams = "1234567890123456";
					String encryptPwd = AESEncryptor.encrypt(key, ivParams, imei);
					// The user's phone number is kept in preferences under the key phone.
					XPreferenceUtil.savePreference(mActivity, "phone", data.getUser().getPhone());
					
					if (1 == MasterAPI.getInstance().mIsIdcardVerify && TextUtils.isEmpty(idCard)) {
						//需要 实名验证
						idCardVerify(response, encryptPwd);
					} else {
						loginComplete(response, encryptPwd);
					}
				} else {
					// Any non-zero status goes to errorTip as the raw body.
					errorTip(result);
				}
			}
		});
	}
	
	/**
	 * 快速注册
	 * @param jsonObject
	 * @param params
	 */
	public void quickRegister(JSONObject jsonObject, ParamsGenerate params) {
		// The device IMEI, with an empty default, serves as the username when one is available.
		String username = XDeviceManager.getInstance().getImei(mActivity, "");
		String password = "";
		if (TextUtils.isEmpty(username)) {
			// Without an IMEI, the username is Math.random() scaled to 0..999999999, so it may
			// have fewer than nine digits. The password maps nextDouble from [0,1) to [1,10) and
			// multiplies by 100000, giving 100000 to 999999; for example, 0.5 gives 5.5*100000 =
			// 550000.
			int randomUsername = (int) (Math.random() * 1000000000);
			int randomPassword = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
			username = randomUsername + "";
			password = randomPassword + "";
		} else {
			// With an IMEI, the password is the part from length/2 onward, so a 15-character IMEI
			// gives its last 8 characters.
			password = username.substring(username.length() / 2);
		}
		final String finalUsername = username;
		final String finalPassword = password;
		mCallbackMethodName = jsonObject.optString("method_name");
		
		params.put("username", username);
		params.put("password", password);
		String data = params.getHttpParams(Constant.REGISTER, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				boolean isRegisterSuccess = false;
				try {
					//SDK→H5
					mResponseStr = result;
					JSONObject jsonObject = new JSONObject(result);
					// Status 0 and status 1 both save the account and reply through
					// registerComplete. Only status 0 counts as a successful registration in the
					// report below.
					if (jsonObject.optInt("status") == 0) {
						isRegisterSuccess = true;
						registerComplete(true, finalUsername, finalPassword);
					} else if (jsonObject.optInt("status") == 1) {
						registerComplete(true, finalUsername, finalPassword);
					} else {
						errorTip(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorTip(e.getMessage());
				}
				// Runs after every response body, whether it parsed or not, but not after a
				// transport failure.
				teaRegistUpload("quickRegister", isRegisterSuccess);
			}
		});
	}
	
	/**
	 * 注册
	 * @param jsonObject
	 * @param params
	 */
	public void register(JSONObject jsonObject, ParamsGenerate params) {
		final String username = jsonObject.optString("username");
		final String password = jsonObject.optString("password");
		mCallbackMethodName = jsonObject.optString("method_name");
		
		params.put("username", username);
		params.put("password", password);
		String data = params.getHttpParams(Constant.REGISTER, 1);
		OkHttpParams mParams = new OkHttpParams();
		mParams.put("data", data);
		String url = params.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, mParams, true, new OKHttpCallback() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				errorTip(e.getMessage());
			}

			@Override
			public void onSuccess(String result, Object data) {
				boolean isRegisterSuccess = false;
				try {
					//SDK→H5
					mResponseStr = result;
					JSONObject jsonObject = new JSONObject(result);
					// Only status 0 completes registration here; there is no status 1 branch as in
					// quickRegister.
					if (jsonObject.optInt("status") == 0) {
						isRegisterSuccess = true;
						registerComplete(false, username, password);
					} else {
						errorTip(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorTip(e.getMessage());
				}
				// is_success is false whenever the status is not 0 or the body fails to parse.
				teaRegistUpload("register", isRegisterSuccess);
			}
		});
	}
	
	/**
	 * 登录完成
	 * @param userInfo
	 * @param password
	 */
	private void loginComplete(LoginResponse userInfo, String password) {
		// Session id, token, timestamp and the full LoginResponse JSON are saved, and the login
		// callback fires with code 1, only when MasterAPI holds a callback. The account save and
		// broadcasts below run either way.
		SPCallback<LoginResponse> loginCallback = MasterAPI.getInstance().getLoginCallback();
		if (null != loginCallback) {
			String sess = userInfo.getSession_id();
			String token = userInfo.getToken();
			long time = userInfo.getTimestamp();
			userInfo.setSession_id(sess);
			userInfo.setUsername(userInfo.getUsername());
			MasterAPI.getInstance().setUsername(userInfo.getUsername());
			XPreferenceUtil.savePreference(mActivity, "sessionId", sess);
			XPreferenceUtil.savePreference(mActivity, "token", token);
			XPreferenceUtil.savePreference(mActivity, "timestamp", time + "");
			String objJson = new Gson().toJson(userInfo);
			XPreferenceUtil.savePreference(mActivity, "loginInfo", objJson);
			loginCallback.onSuccess(1, userInfo);
		}
		//保存账号
		CommonUtil.saveLoginAccount(mActivity, userInfo.getUsername(), password, "cslogin");
		
		//需要实名认证时,走到这里即已实名,存实名过标识
		Account account = CommonUtil.getLoginAccount(userInfo.getUsername());
		// The account was just saved, so it is read back to set type 1 when verification is
		// required. login's check for type 1 then lets the next login skip the dialog.
		if (null != account && 1 == MasterAPI.getInstance().mIsIdcardVerify) {
			account.setType("1");
			CommonUtil.saveLoginAccount(account, "cslogin");
		}
		
		//头条SDK接入
		teaLoginUpload(userInfo.getUsername());
		
		// The H5 side gets mResponseStr, the raw login result, rather than the LoginResponse built
		// from it.
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "h5_result");
		intent.putExtra("methodName", mCallbackMethodName);
		intent.putExtra("resultStr", mResponseStr);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		
		// Both account login and phone login send the phone_login event to the native page.
		if ("Native".equals(mCallbackMethodName)) {
			//GUI登录
			Intent loginPageIntent = new Intent();
			loginPageIntent.setAction("com.sp.loginpage");
			loginPageIntent.putExtra("Native", "phone_login");
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginPageIntent);
		}
	}
	
	/**
	 * 注册完成
	 * @param isQuickRegister 快速注册为 true，普通注册为 false
	 * @param username
	 * @param password
	 */
	private void registerComplete(boolean isQuickRegister, String username, String password) {
		//保存账号
		CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");
		
		//新注册账号未实名认证,存普通账号标识
		Account account = CommonUtil.getLoginAccount(username);
		// The account just saved with tag csregister is read back, marked Account.JQ_LOGIN and
		// saved again with tag cslogin.
		if (null != account) {
			account.setType(Account.JQ_LOGIN);
			CommonUtil.saveLoginAccount(account, "cslogin");
		}
		
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		// type separates the two callers: quick registration replies as h5_result and normal
		// registration as h5_result_register. Both replies include the username.
		intent.putExtra("type", isQuickRegister ? "h5_result" : "h5_result_register");
		intent.putExtra("methodName", mCallbackMethodName);
		intent.putExtra("resultStr", mResponseStr);
		intent.putExtra("username", username);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		
		if ("Native".equals(mCallbackMethodName)) {
			//GUI登录
			intent = new Intent();
			intent.setAction("com.sp.loginpage");
			intent.putExtra("Native", "quick_register");
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		}
	}
	
	/**
	 * 账号登陆后数据上报
	 * @param username
	 */
	private void teaLoginUpload(String username) {
		// Sent only when MainSDK.getJrttType() is 1 and a username is known. It uses the same
		// action as the H5 replies and is marked by the type tea_agent.
		if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(username)) {
			Intent intent = new Intent();
			intent.setAction("action_js_callback_result");
			intent.putExtra("type", "tea_agent");
			intent.putExtra("username", username);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		}
	}
	
	/**
	 * 账号注册数据上报
	 * @param type
	 * @param is_success
	 */
	private void teaRegistUpload(String type, boolean is_success) {
		// Uses the same gate as teaLoginUpload but without the username check; the registration
		// kind and its outcome travel as extras.
		if (MainSDK.getJrttType() == 1) {
			Intent intent = new Intent();
			intent.setAction("action_js_callback_result");
			intent.putExtra("type", "tea_agent_register");
			intent.putExtra("regist_type", type);
			intent.putExtra("is_success", is_success);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		}
	}
	
	/**
	 * 实名验证
	 * @param userInfo
	 * @param password
	 */
	private void idCardVerify(final LoginResponse userInfo, final String password) {
		// The toast and dialog are posted to the UI thread, because callers reach here from OkHttp
		// callbacks.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.toastShort(mActivity, "必须实名认证，才能正常登录游戏");
				AccSecurityDialog securityDialog = new AccSecurityDialog(mActivity);
				//认证成功时对话框先存下身份证号再关闭,关闭后据此完成登录
				XPreferenceUtil.savePreference(mActivity, "id_card", "");
				// id_card was just cleared, so only a value the dialog writes before it closes
				// completes the login. Closing without verifying leaves it empty, and nothing
				// further is sent to the page.
				securityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!TextUtils.isEmpty((String) XPreferenceUtil.getPreference(mActivity, "id_card", ""))) {
							// This runs when the dialog closes, so it broadcasts whatever
							// mResponseStr and mCallbackMethodName hold at that moment.
							loginComplete(userInfo, password);
						}
					}
				});
				securityDialog.show();
			}
		});
	}
	
	
}
