/*
 * Real-name verification dialog. It reads a name and an ID number, rejects either one if empty,
 * and sends both through LoginModel.bdIDCard. On status 0 it stores the ID number in preferences,
 * sends a local "com.sp.userpage" broadcast with type "idcard", and closes. BaseDialog.onCreate
 * runs loadLayout, findViewById and setListener in that order, so the views exist before listeners
 * are attached to them.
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

import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号安全中的绑定认证对话框
 */
public class AccSecurityDialog extends BaseDialog {

    /**
     * Kept so onClick can cast it to Activity for LoginModel; a dialog built with any other
     * Context type throws ClassCastException at that cast.
     */
    private Context mContext;
    private EditText mName;
    private EditText mIdCard;
    private Button mBtnVerification;
    private ImageView mIvBack;
    private TextView mTvTitle;

    /**
     * Held as fields so the asynchronous callback can read the ID number that was actually
     * submitted, even if the text box changes later.
     */
    private String bd_name;
    private String bd_idcard;

    public AccSecurityDialog(Context context) {
        // Passing true makes BaseDialog.onCreate size the window to the full display metrics
        // instead of using the scaled sizes.
        super(context, true);
        mContext = context;
    }

    @Override
    protected void findViewById() {
        mName = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_name"));
        mIdCard = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_id_card"));
        mBtnVerification = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_identity_verification"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText("实名认证");
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_idcard");
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name through XResourceUtil on every click, not read
        // from generated constants.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            this.dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_identity_verification")) {//实名验证
            bd_name = mName.getText().toString();
            bd_idcard = mIdCard.getText().toString();

            // Only emptiness is checked here; the content of both fields is left to the server to
            // validate.
            if (TextUtils.isEmpty(bd_name)) {
                ToastUtils.toastShort(mContext, "请输入您的姓名");
                return;
            }
            if (TextUtils.isEmpty(bd_idcard)) {
                ToastUtils.toastShort(mContext, "您还没输入身份证号码");
                return;
            }

            LoginModel loginModel = new LoginModel((Activity) mContext);

            JSONObject request = new JSONObject();
            try {
                request.put("bd_name", bd_name);
                request.put("bd_idcard", bd_idcard);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loginModel.bdIDCard(request, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String tag, Response response) {
                    // Status 0 counts as success; any other status leaves the dialog open so the
                    // user can edit and retry.
                    if (response.getStatus() == 0) {
                        XPreferenceUtil.savePreference(mContext, "id_card", bd_idcard);
                        Intent intent = new Intent();
                        intent.setAction("com.sp.userpage");
                        intent.putExtra("type", "idcard");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                        dismiss();
                    }
                    // Runs for both outcomes, so the server message is shown whether the binding
                    // succeeded or not.
                    ToastUtils.toastLong(mContext, response.getMsg());
                }
            });
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnVerification.setOnClickListener(this);
    }
}
