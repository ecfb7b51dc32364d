/*
 * Popup offering three login-help links; each click opens the matching dialog and then closes the
 * popup. processLogic measures the content at the end of construction, so showUpOnCenter can use
 * the measured size to place the popup above an anchor view.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 无法登陆的PopupWindows
 */

public class CanNotLoginPopupWindow extends BasePopupWindow {
    private TextView mTvForgetPassword;
    private TextView mTvForgetAccount;
    private TextView mTvContactUs;

    /**
     * @param width   用户登陆框的宽度
     */
    public CanNotLoginPopupWindow(Context context, int width) {
        // width becomes the popup width and, through processLogic, the exact measure width.
        super(context, width);
    }

    /**
     * Turns a popup dimension into a measure spec. WRAP_CONTENT becomes UNSPECIFIED, and any other
     * value becomes EXACTLY that size, e.g. 600 gives EXACTLY 600.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode = 0;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    @Override
    public void findViewById() {
        mTvForgetPassword = (TextView) findViewById(XResourceUtil.getId(mContext,"tv_forget_password"));
        mTvForgetAccount = (TextView) findViewById(XResourceUtil.getId(mContext,"tv_forget_account"));
        mTvContactUs = (TextView)findViewById(XResourceUtil.getId(mContext,"tv_contact_us"));
    }

    @Override
    public void loadViewLayout() {
        setContentView("sp_can_not_login_pop");
        // Replaces the base class's empty ColorDrawable with an explicit transparent color.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(mContext,"tv_forget_password")) {
            ForgetPasswordDialog verPhoneDialog = new ForgetPasswordDialog(mContext);
            verPhoneDialog.show();
            // The new dialog is shown before the popup closes, so it opens while the login view is
            // still covered.
            this.dismissAnimation();
        } else if (v.getId() == XResourceUtil.getId(mContext,"tv_contact_us")) {
            CustomerDialog customerDialog = new CustomerDialog(mContext);
            customerDialog.show();
            this.dismissAnimation();
        } else if (v.getId() == XResourceUtil.getId(mContext,"tv_forget_account")) {
            ForgetAccountDialog forgetAccountDialog = new ForgetAccountDialog(mContext);
            forgetAccountDialog.show();
            this.dismissAnimation();
        }
    }

    @Override
    public void processLogic() {
        // Runs after setWidth and setHeight, so the height spec is UNSPECIFIED (WRAP_CONTENT) and
        // the width spec is EXACTLY the constructor width.
        mContentView.measure(makeDropDownMeasureSpec(getWidth()),
                makeDropDownMeasureSpec(getHeight()));
    }

    @Override
    public void setListener() {
        // 设置控件监听
        mTvForgetPassword.setOnClickListener(this);
        mTvForgetAccount.setOnClickListener(this);
        mTvContactUs.setOnClickListener(this);
    }

    /**
     * 在锚点视图上方显示popupwindows
     */
    public void showUpOnCenter(View v) {
        // Offsets by minus the measured width and minus (measured height + 7 anchor heights). For
        // an anchor 100 high and content 300 high, the y offset is -1000.
        PopupWindowCompat.showAsDropDown(this,v,
                -getContentView().getMeasuredWidth(),
                -(getContentView().getMeasuredHeight() + 7 * v.getHeight()),
                Gravity.START);
    }
}
