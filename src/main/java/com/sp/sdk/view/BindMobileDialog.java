/*
 * Two-step phone binding dialog, both steps using LoginModel.bindingPhone. Step "1" asks for an
 * SMS code and locks the code button through a 60-second countdown, or until a failed reply. Step
 * "2" sends the phone and code. On success it stores a masked number, broadcasts it locally to
 * "com.sp.userpage" with type "bd_phone", and closes.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileDialog extends BaseDialog {

    private Context mContext;
    private TextView mTvAnswer;
    private TextView mTvTitle;

    public BindMobileDialog(Context context) {
        // true selects full-display sizing in BaseDialog.onCreate.
        super(context, true);
        mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_binding_phone");
    }

    /**
     * Assigned in findViewById, which BaseDialog.onCreate calls before setListener uses them.
     */
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mBtnCode;
    private Button mBtnBindingPhone;
    private ImageView mIvBack;

    @Override
    protected void findViewById() {
        mEtPhone = (EditText) findViewById("et_phone");
        mEtCode = (EditText) findViewById("et_code");
        mBtnCode = (TextView) findViewById("btn_code");
        mBtnBindingPhone = (Button) findViewById("btn_binding_phone");
        mIvBack = (ImageView) findViewById("iv_back");
        // Uses the int overload with a resolved id, which gives the same result as the name-based
        // overload above.
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(),"tv_title"));
        mTvTitle.setText("账号安全方式");
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnBindingPhone.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(final View v) {

        // Built on every click, including back; the context must be an Activity or the cast
        // throws.
        final LoginModel loginModel = new LoginModel((Activity) mContext);

        // Separate if blocks rather than else-if; the three ids differ, so at most one branch does
        // any work per click.
        if (v.getId() == XResourceUtil.getId(getContext(),"iv_back")) {
            this.dismiss();
        }

        if (v.getId() == XResourceUtil.getId(getContext(),"btn_code")) {//验证码
            final String phone = mEtPhone.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(),"请输入手机号");
                return;
            }

            // Disabling blocks repeat code requests until the failure branch or the countdown's
            // onFinish enables the button again.
            if (mBtnCode.isEnabled()) {
                mBtnCode.setEnabled(false);
            }

            JSONObject request = new JSONObject();
            try {
                request.put("binding_phone",phone);
                // Step "1" requests the code; the binding branch below sends step "2" with the
                // code.
                request.put("step","1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loginModel.bindingPhone(request, new DefNativeCallback<Response>(){
                @Override
                public void onResult(String tag, Response response) {
                    if (response.getStatus() == 0) {
                        ToastUtils.toastShort(mContext, "验证码发送成功，请注意查收");
                        // Counts down 60 seconds with one tick per second, showing whole seconds
                        // remaining such as "59s".
                        new CountDownTimer(1000 * 60, 1000) {
                            public void onTick(long millisUntilFinished) {
                                mBtnCode.setText((millisUntilFinished / 1000) + "s");
                            }

                            public void onFinish() {
                                mBtnCode.setEnabled(true);
                                // Restores the original label from the "btn_validatecode" string
                                // resource.
                                mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(),"btn_validatecode")));
                            }
                        }.start();
                    } else {//如果出现异常 点击发送验证码按钮可以继续进行请求
                        // Failure restores the button at once so the user can request another
                        // code.
                        mBtnCode.setEnabled(true);
                        mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(),"btn_validatecode")));
                        ToastUtils.toastLong(mContext, response.getMsg());
                    }
                }
            });
        }

        if (v.getId() == XResourceUtil.getId(getContext(),"btn_binding_phone")) {//绑定手机
            final String phone = mEtPhone.getText().toString().trim();
            String code = mEtCode.getText().toString().trim();
            //输入合法性判断
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(),"请输入手机号");
                return;
            }

            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShort(getContext(),"请输入验证码");
                return;
            }

            JSONObject request = new JSONObject();
            try {
                request.put("binding_phone", phone);
                request.put("binding_code", code);
                // Step "2" pairs the phone with the received code for the actual binding.
                request.put("step","2");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loginModel.bindingPhone(request, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String tag, Response response) {
                    if (response.getStatus() == 0) {
                        // Keeps the first three characters and everything from index 7, e.g.
                        // 13812345678 becomes 138****5678. A phone shorter than 7 characters makes
                        // substring throw.
                        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
                        XPreferenceUtil.savePreference(mContext,"phone", maskedPhone);
                        Intent intent = new Intent();
                        intent.setAction("com.sp.userpage");
                        // The masked number, not the raw input, is both stored and broadcast.
                        intent.putExtra("phone", maskedPhone);
                        intent.putExtra("type","bd_phone");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                        dismiss();
                    }
                    // Shown for both outcomes, with the server's message.
                    ToastUtils.toastLong(mContext,response.getMsg());
                }
            });
        }
    }
}
