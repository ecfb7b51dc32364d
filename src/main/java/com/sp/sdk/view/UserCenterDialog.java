/*
 * Shows the account centre: the username, bound phone and real-name status, with entries that open
 * password-change, phone-binding and real-name dialogs. Initial values come from MasterAPI and the
 * SDK preferences "phone" and "id_card". Later updates arrive as local broadcasts on
 * "com.sp.userpage", keyed by the "type" extra, while the dialog is started. Child dialogs are
 * shown on top without closing this one.
 */
package com.sp.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

/**
 * 用户中心：修改密码、绑定手机、实名认证
 */
public class UserCenterDialog extends BaseDialog {
    private Context mContext;
    private TextView mTvUsername;
    private TextView mTvPhone;
    private TextView mTvIdCard;

    /**
     * 接收账号安全各页面的结果广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("idcard".equals(type)) {
                // Only the status label changes; the ID number itself is never displayed.
                mTvIdCard.setText("已认证");
            } else if ("bd_phone".equals(type)) {
                // The phone extra is displayed as received, so any masking must already be in the
                // broadcast.
                mTvPhone.setText(intent.getStringExtra("phone"));
            } else if ("dismiss".equals(type)) {
                // Lets a broadcast sender close the centre.
                dismiss();
            }
        }
    };

    public UserCenterDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_user_center");
    }

    @Override
    protected void findViewById() {
        mTvUsername = (TextView) findViewById("uc_tv_username");
        mTvPhone = (TextView) findViewById("uc_tv_phone");
        mTvIdCard = (TextView) findViewById("uc_tv_idcard");
    }

    @Override
    protected void setListener() {
        String[] ids = {"uc_iv_back", "uc_tv_modify_password", "uc_tv_bind_phone", "uc_tv_real_name"};
        for (String id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void processLogic() {
        mTvUsername.setText(MasterAPI.getInstance().getUsername());
        // The empty-string default selects the string getter and makes an unbound account show the
        // unbound label.
        String phone = (String) XPreferenceUtil.getPreference(mContext, "phone", "");
        mTvPhone.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);
        String idCard = (String) XPreferenceUtil.getPreference(mContext, "id_card", "");
        // Only whether a saved ID card exists matters here; its value is not shown.
        mTvIdCard.setText(TextUtils.isEmpty(idCard) ? "未认证" : "已认证");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates are received only between onStart and onStop, so changes broadcast while the
        // dialog is stopped are missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter("com.sp.userpage"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its ID by name; a click on any other view does nothing.
        if (v.getId() == XResourceUtil.getId(mContext, "uc_iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(mContext, "uc_tv_modify_password")) {
            new ModifyPasswordDialog(mContext).show();
        } else if (v.getId() == XResourceUtil.getId(mContext, "uc_tv_bind_phone")) {
            new BindMobileDialog(mContext).show();
        } else if (v.getId() == XResourceUtil.getId(mContext, "uc_tv_real_name")) {
            new AccSecurityDialog(mContext).show();
        }
    }
}
