/*
 * Shows a login dialog with an account/password form and a phone/code form, only one visible at a
 * time. Clicks validate fields locally, toasting on empty input. They then pass a JSON request
 * from nativeJson to a new LoginModel, together with a ParamsGenerate. Results come back as local
 * broadcasts on "com.sp.loginpage", received only between onStart and onStop; they show an error,
 * start the code countdown, close the dialog, or refill the last account. The context must be an
 * Activity, since it is cast for every LoginModel.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏登录界面：账号密码登录、手机验证码登录
 */
public class SPLogin extends BaseDialog {
    /**
     * Used for toasts, broadcast registration and resource lookups, and cast to Activity whenever
     * a LoginModel is created.
     */
    private Context mContext;
    private View mLlAccountForm;
    private View mLlPhoneForm;
    /**
     * Row that anchors the saved-accounts popup and also sets its width.
     */
    private View mLlAccount;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mBtnGetCode;

    /**
     * 接收LoginModel的登录页广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result kind travels in the "Native" extra; any kind not listed here is ignored.
            String type = intent.getStringExtra("Native");
            if ("error_tip".equals(type)) {
                ToastUtils.toastShort(mContext, intent.getStringExtra("msg"));
            } else if ("verification_code".equals(type)) {
                startCountDown();
            } else if ("phone_login".equals(type)) {
                dismiss();
            } else if ("quick_register".equals(type)) {
                // After quick registration the new account is filled in and submitted straight
                // away, so the player does not type it.
                fillLastAccount();
                login();
            } else if ("register".equals(type)) {
                // Plain registration only fills the fields; the player still has to tap login.
                fillLastAccount();
            }
        }
    };

    public SPLogin(Context context) {
        super(context, 1.0f);
        this.mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_login");
    }

    @Override
    protected void findViewById() {
        mLlAccountForm = findViewById("login_ll_account_form");
        mLlPhoneForm = findViewById("login_ll_phone_form");
        mLlAccount = findViewById("login_ll_account");
        mEtAccount = (EditText) findViewById("login_et_account");
        mEtPassword = (EditText) findViewById("login_et_password");
        mEtPhone = (EditText) findViewById("login_et_phone");
        mEtCode = (EditText) findViewById("login_et_code");
        mBtnGetCode = (TextView) findViewById("login_btn_get_code");
    }

    @Override
    protected void setListener() {
        // Every clickable control shares this dialog as listener, and onClick tells them apart by
        // resource name.
        String[] ids = {"login_tv_tab_account", "login_tv_tab_phone", "login_iv_more_account", "login_btn_login",
                "login_btn_get_code", "login_btn_phone_login", "login_tv_register", "login_tv_quick_register",
                "login_tv_can_not_login"};
        for (String id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void processLogic() {
        // When a previous account exists, the dialog opens on the account form with it filled in;
        // otherwise the layout's initial state applies.
        fillLastAccount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means results arrive only while the dialog
        // is started; broadcasts sent while it is stopped are missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter("com.sp.loginpage"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Backing out reports code 202 to the game's login callback when one is set, then closes.
        if (MasterAPI.getInstance().getLoginCallback() != null) {
            MasterAPI.getInstance().getLoginCallback().onFailure(202);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (isView(v, "login_tv_tab_account")) {
            showPhoneForm(false);
        } else if (isView(v, "login_tv_tab_phone")) {
            showPhoneForm(true);
        } else if (isView(v, "login_btn_login")) {
            login();
        } else if (isView(v, "login_btn_get_code")) {
            // Only emptiness is checked here; the countdown starts when the "verification_code"
            // broadcast arrives, not on the tap itself.
            String phone = mEtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(mContext, "请输入手机号");
                return;
            }
            new LoginModel((Activity) mContext).getCode(nativeJson("phone", phone), new ParamsGenerate(mContext));
        } else if (isView(v, "login_btn_phone_login")) {
            String phone = mEtPhone.getText().toString().trim();
            String code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(mContext, "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShort(mContext, "请输入验证码");
                return;
            }
            // Phone login sends the phone number as username and the code as captcha.
            new LoginModel((Activity) mContext).phoneLogin(nativeJson("username", phone, "captcha", code),
                    new ParamsGenerate(mContext));
        } else if (isView(v, "login_tv_register")) {
            // This dialog is closed before the register dialog opens, so only one of them is
            // shown.
            dismiss();
            new SPRegister(mContext).show();
        } else if (isView(v, "login_tv_quick_register")) {
            // Quick register sends only method_name; the "quick_register" broadcast then fills the
            // fields and logs in.
            new LoginModel((Activity) mContext).quickRegister(nativeJson(), new ParamsGenerate(mContext));
        } else if (isView(v, "login_iv_more_account")) {
            // The popup is as wide as the account row, so it lines up directly beneath it.
            MultiAccountPopupWindow popupWindow = new MultiAccountPopupWindow(mContext, mLlAccount.getWidth());
            popupWindow.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(Account account) {
                    // Choosing a saved account fills both fields but does not log in.
                    mEtAccount.setText(account.getUserName());
                    mEtPassword.setText(account.getPassword());
                }
            });
            popupWindow.showAsDropDown(mLlAccount);
        } else if (isView(v, "login_tv_can_not_login")) {
            // The popup width is taken from the whole dialog window's decor view.
            new CanNotLoginPopupWindow(mContext, getWindow().getDecorView().getWidth()).showUpOnCenter(v);
        }
    }

    /**
     * 账号密码登录
     */
    private void login() {
        // Input is trimmed, so entries made only of spaces count as empty.
        String name = mEtAccount.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toastShort(mContext, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShort(mContext, "请输入密码");
            return;
        }
        new LoginModel((Activity) mContext).login(nativeJson("username", name, "password", password),
                new ParamsGenerate(mContext));
    }

    /**
     * 填入最后登录（注册）的账号
     */
    private void fillLastAccount() {
        // A null result means nothing was saved, and the fields are left unchanged.
        Account account = CommonUtil.getLastLoginAccount();
        if (account != null) {
            // Forces the account form visible so the filled fields can be seen.
            showPhoneForm(false);
            mEtAccount.setText(account.getUserName());
            mEtPassword.setText(account.getPassword());
        }
    }

    private void showPhoneForm(boolean phone) {
        mLlAccountForm.setVisibility(phone ? View.GONE : View.VISIBLE);
        mLlPhoneForm.setVisibility(phone ? View.VISIBLE : View.GONE);
    }

    /**
     * 验证码已发送：按钮倒计时60秒
     */
    private void startCountDown() {
        // Disabling the button prevents another code request while counting down.
        mBtnGetCode.setEnabled(false);
        // Runs 60 one-second ticks, each showing the remaining seconds such as "59s"; onFinish
        // re-enables the button and restores its btn_validatecode label.
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnGetCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                mBtnGetCode.setEnabled(true);
                mBtnGetCode.setText(mContext.getString(XResourceUtil.getStringId(mContext, "btn_validatecode")));
            }
        }.start();
    }

    private boolean isView(View v, String id) {
        // Resolves the ID by name on every comparison instead of using generated constants.
        return v.getId() == XResourceUtil.getId(mContext, id);
    }

    /**
     * 原生界面的请求参数，method_name 为 Native
     */
    private JSONObject nativeJson(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("method_name", "Native");
            // Arguments are read as key/value pairs, and an odd trailing key is dropped. Example:
            // ("username", "u", "password", "p") gives
            // {"method_name":"Native","username":"u","password":"p"}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
