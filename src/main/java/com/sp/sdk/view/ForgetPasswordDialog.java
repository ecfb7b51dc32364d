/*
 * Runs a three-step password reset against the server through LoginModel, using the step field in
 * each JSON request to tell the steps apart. Step 0 checks the username and the image captcha.
 * When it succeeds, getCode sends step 1, which asks for a verification code and locks the code
 * button for a 60-second countdown. Step 2 submits that code with the new password. A failure in
 * step 0 or step 1 reloads the captcha through getImage, which fetches the image with OkHttp and
 * hands the bytes, or a failure, to mHandler. mHandler is created in processLogic, so getImage
 * must not run before it.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.Response;
import okhttp3.Call;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialog {
	/**
	 * Message codes for mHandler: SUCCESS carries the image bytes in obj, while FALL carries
	 * nothing and swaps the image for the retry text.
	 */
	private static final int SUCCESS = 1;
	private static final int FALL = 2;

	/**
	 * Holds the username captured when the code button is pressed; getCode sends this value, and
	 * the submit branch overwrites it before looking up the saved account.
	 */
	private String username;
	private String captcha;

	private EditText mEtUserName;
	private EditText mEtAnswer;
	private EditText mEtCode;
	private EditText mEtPassWord;
	private EditText mEtPsAgain;

	private ImageView mImAnswer;

	private Context mContext;
	private TextView mBtnCode;
	private Button mBtnForgetPassWord;
	private ImageView mIvBack;
	private TextView mTvAnswer;
	private LoginModel model;
	private TextView mTvTitle;
	private TextView mTvContactService;
	private Handler mHandler;


	public ForgetPasswordDialog(Context context) {
		super(context, true);
		this.mContext = context;
		// The context is cast to Activity here, so building this dialog with any other Context
		// throws ClassCastException.
		model = new LoginModel((Activity) mContext);
	}

	@Override
	protected void findViewById() {
		mEtUserName = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_account"));
		mEtAnswer = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_answer"));
		mEtCode = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_code"));
		mEtPassWord = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password"));
		mEtPsAgain = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
		mImAnswer = (ImageView) findViewById(XResourceUtil.getId(getContext(), "img_answer"));
		mTvAnswer = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_answer"));
		mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
		mTvContactService = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
		mBtnCode = (TextView) findViewById(XResourceUtil.getId(getContext(), "btn_code"));
		mBtnForgetPassWord = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_forget_password"));
		mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));

		mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_forget_password")));
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_forget_password");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		} else if (view.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
			// Both inputs are read again on each tap, so the user can retry with a new captcha
			// answer without reopening the dialog.
			username = mEtUserName.getText().toString();
			captcha = mEtAnswer.getText().toString();
			if (TextUtils.isEmpty(username)) {
				ToastUtils.toastShort(mContext, "请输入您的账号");
				return;
			}
			if (TextUtils.isEmpty(captcha)) {
				ToastUtils.toastShort(mContext, "您还没输入图片中的答案");
				return;
			}

			JSONObject json = new JSONObject();
			try {
				json.put("captcha", captcha);
				json.put("username", username);
				json.put("step", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			model.getCode2(json, new DefNativeCallback<Response>() {
				@Override
				public void onResult(String type, Response data) {
					// Status 0 means the captcha and username were accepted, so the code request
					// follows at once. Otherwise a fresh image replaces the old captcha before the
					// server message is shown.
					if (data.getStatus() == 0) {
						getCode();
					} else {
						getImage();
						ToastUtils.toastLong(mContext, data.getMsg());
					}

				}
			});
		} else if (view.getId() == XResourceUtil.getId(getContext(), "btn_forget_password")) {
			//检验输入格式
			String code = mEtCode.getText().toString();          //验证码
			String password = mEtPassWord.getText().toString();   //密码
			String psAgain = mEtPsAgain.getText().toString();     //再次输入密码
			// The username is read again so that the saved-account update below uses the name that
			// was submitted.
			username = mEtUserName.getText().toString();

			if (TextUtils.isEmpty(username)) {
				ToastUtils.toastShort(mContext, "请输入您的账号");
				return;
			}

			if (TextUtils.isEmpty(code)) {
				ToastUtils.toastShort(mContext, "您还没输入验证码");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtils.toastShort(mContext, "请输入新密码");
				return;
			}
			if (!password.equals(psAgain)) {
				ToastUtils.toastLong(mContext, "两次密码不一致");
				return;
			}

			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("step", "2");
				json.put("code", code);
				json.put("password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			model.getPassword(json, new ParamsGenerate(mContext), new DefNativeCallback<Response>() {
				@Override
				public void onResult(String type, Response data) {
					if (data.getStatus() == 0) {
						ToastUtils.toastShort(mContext, "密码修改成功");
						// Only an account stored locally under this name is touched: its saved
						// password is cleared and the login page is told through a local
						// broadcast. dismiss runs whether or not that account exists.
						Account account = CommonUtil.getLoginAccount(username);
						if (account != null) {
							account.setPassword("");
							CommonUtil.saveLoginAccount(account);

							Intent intent = new Intent();
							intent.setAction("com.sp.loginpage");
							intent.putExtra("Native", "register");
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
						}

						dismiss();
					}
					// This toast also runs on success, so a successful reset shows the local
					// message first and then the server's.
					ToastUtils.toastLong(mContext, data.getMsg());
				}
			});
		} else if (view.getId() == XResourceUtil.getId(getContext(), "img_answer")) {
			getImage();
		} else if (view.getId() == XResourceUtil.getId(getContext(), "tv_answer")) {
			getImage();
		} else if (view.getId() == XResourceUtil.getId(getContext(), "tv_contact_service")) {
			CustomerDialog customerDialog = new CustomerDialog(mContext);
			customerDialog.show();
		}
	}


	@Override
	protected void processLogic() {

		// The no-argument Handler binds to the looper of the thread running processLogic, so the
		// OkHttp callbacks reach the views only through messages posted to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SUCCESS:
						byte[] image = (byte[]) msg.obj;
						// decodeByteArray returns null for bytes it cannot decode, which would
						// leave the image view blank but visible.
						Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
						mImAnswer.setImageBitmap(bitmap);
						mImAnswer.setVisibility(View.VISIBLE);
						mTvAnswer.setVisibility(View.GONE);
						break;
					case FALL:
						mTvAnswer.setVisibility(View.VISIBLE);
						mImAnswer.setVisibility(View.GONE);
						break;
				}
			}
		};
		getImage();
	}

	@Override
	protected void setListener() {
		mImAnswer.setOnClickListener(this);
		mBtnCode.setOnClickListener(this);
		mBtnForgetPassWord.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvAnswer.setOnClickListener(this);
		mImAnswer.setOnClickListener(this);
		mTvContactService.setOnClickListener(this);
	}

	//获取验证码
	private void getCode() {
		// The button stays disabled until the countdown ends or the step-1 request fails, which
		// blocks repeat sends while a code is pending.
		if (mBtnCode.isEnabled()) {
			mBtnCode.setEnabled(false);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("step", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		model.getCode2(json, new DefNativeCallback<Response>() {
			@Override
			public void onResult(String type, Response data) {
				if (data.getStatus() == 0) {
					ToastUtils.toastShort(mContext, "验证码发送成功，请注意查收");
					// Counts down 60 seconds in 1-second ticks, and integer division drops the
					// fraction, so 42,700 ms left shows as "42s".
					CountDownTimer timer = new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {

							mBtnCode.setText(millisUntilFinished / 1000 + "s");
						}

						@Override
						public void onFinish() {
							mBtnCode.setEnabled(true);
							// Restores the button label from the btn_validatecode string after the
							// countdown replaced it with seconds.
							mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
						}
					};
					timer.start();
				} else {
					// A failed send reloads the captcha and re-enables the button at once, since
					// no countdown was started.
					getImage();
					mBtnCode.setEnabled(true);
					ToastUtils.toastLong(mContext, data.getMsg());
				}
			}
		});
	}

	//获取图片验证码
	private void getImage() {
		// OkHttp runs these callbacks on its own thread, so they only post messages and never
		// touch views directly.
		OkHttp.getInstance(mContext).get(Constant.IMG_CODE_URL, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = mHandler.obtainMessage();
				message.what = FALL;
				mHandler.sendMessage(message);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) {
				if (response.isSuccessful()) {
					try {
						// bytes() reads the whole body into memory and closes it; an unsuccessful
						// response is closed explicitly below instead.
						byte[] image = response.body().bytes();
						Message message = mHandler.obtainMessage();
						message.obj = image;
						message.what = SUCCESS;
						mHandler.sendMessage(message);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(FALL);
					}
				} else {
					response.close();
					mHandler.sendEmptyMessage(FALL);
				}
			}
		});
	}
}
