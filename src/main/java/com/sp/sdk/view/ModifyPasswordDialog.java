/*
 * Changes the signed-in user's password. onClick checks the old, new and repeated entries, sends
 * old_password and password through LoginModel.modifyPassword, and on success closes itself and
 * broadcasts a dismiss event to the user page. processLogic hides the old-password field when the
 * username is the device IMEI and the saved password is the second half of that IMEI. In that case
 * it pre-fills the field so the checks still pass. processLogic and setListener use views found in
 * findViewById, so that hook must run first.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDialog extends BaseDialog {


    private Context mContext;
    private EditText mEtAnswer;
    private EditText mEtCode;
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private EditText mEtOldPassword;
    private View mView_oldPassword;
    private Button mBtnCode;
    private Button mBtnModifyPassWord;
    private ImageView mIvBack;
    private TextView mTvAnswer;
    private TextView mTvTitle;

    public ModifyPasswordDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mBtnModifyPassWord = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_modify_password"));
        mEtPassWord = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password"));
        mEtPsAgain = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        mEtOldPassword=(EditText)findViewById(XResourceUtil.getId(getContext(), "et_old_password"));
        mView_oldPassword=findViewById(XResourceUtil.getId(getContext(), "v_old_password"));
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_modify_password");
    }

    @Override
    public void onClick(View view) {
        // The two id checks are separate ifs, but a view has a single id, so at most one branch
        // runs.
        if(view.getId()==XResourceUtil.getId(getContext(), "iv_back")){
            dismiss();
        }
        if(view.getId()==XResourceUtil.getId(getContext(), "btn_modify_password")){


                String oldPaswword=mEtOldPassword.getText().toString();
                String password = mEtPassWord.getText().toString();   //密码
                String psAgain = mEtPsAgain.getText().toString();     //再次输入密码
                // The checks run in order and stop at the first failure: empty old password, empty
                // new password, mismatch with the repeat, then new equal to old.
                if(TextUtils.isEmpty(oldPaswword)){
                    ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_old_password")));
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_new_password")));
                    return;
                }
                if (!password.equals(psAgain)) {
                    ToastUtils.toastLong(mContext, "两次密码不一致");
                    return;
                }
                if(oldPaswword.equals(password)){
                    ToastUtils.toastLong(mContext, "新密码不能与旧密码相同");
                    return;
                }
            // Casting the context means the dialog must be built from an Activity, or this throws
            // ClassCastException.
            LoginModel loginModel = new LoginModel((Activity)mContext);
            JSONObject json = new JSONObject();
            try {
                json.put("old_password", oldPaswword);
                json.put("password", password);
                // The request is sent inside the try, so a JSONException from either put skips the
                // call and only prints the trace.
                loginModel.modifyPassword(json, new DefNativeCallback<Response>() {
                    @Override
                    public void onResult(String type, Response data) {
                        // On status 0 the dialog closes and the user page gets a dismiss
                        // broadcast; the server message is shown either way.
                        if (data.getStatus() == 0) {
                            dismiss();
                            Intent intent = new Intent();
                            intent.setAction("com.sp.userpage");
                            intent.putExtra("type", "dismiss");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        ToastUtils.toastLong(mContext, data.getMsg());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "txt_modifypwd")));
        String imei= XDeviceManager.getInstance().getImei(mContext);
        String password=CommonUtil.getLoginAccount(MasterAPI.getInstance().getUsername()).getPassword();
        // The second half of the IMEI starts at length/2, so a 15-character IMEI gives index 7 and
        // keeps its last 8 characters.
        String imeiPassword=imei.substring(imei.length()/2);
        // Both values must be non-empty and the username must equal the IMEI before the field is
        // hidden; for any other account the user must type the old password.
        if(!TextUtils.isEmpty(imei)&&!TextUtils.isEmpty(password)){
        if(MasterAPI.getInstance().getUsername().equals(imei)&&imeiPassword.equals(password)) {
            mEtOldPassword.setVisibility(View.GONE);
            // Pre-filling the hidden field lets the empty-old-password check in onClick pass
            // without user input.
            mEtOldPassword.setText(imeiPassword);
            mView_oldPassword.setVisibility(View.GONE);
        }
        }
    }

    @Override
    protected void setListener() {
        // Only the back and submit views get the click listener.
        mIvBack.setOnClickListener(this);
        mBtnModifyPassWord.setOnClickListener(this);
    }

}
