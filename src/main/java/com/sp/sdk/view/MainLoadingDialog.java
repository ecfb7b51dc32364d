/*
 * Shows a dialog with a single line of text that the user cannot cancel. Its style, layout and
 * text view are resolved by name through XResourceUtil.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 加载中对话框（下载进度等）
 */
public class MainLoadingDialog extends Dialog {
    private TextView mTvLoadingText;

    public MainLoadingDialog(Context context, String text) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        setContentView(XResourceUtil.getLayoutId(context, "sp_main_loading"));
        // The layout must contain main_loading_text, because setText is called on the result
        // straight away.
        mTvLoadingText = (TextView) findViewById(XResourceUtil.getId(context, "main_loading_text"));
        mTvLoadingText.setText(text);
        // Neither back nor a tap outside closes it, so whoever shows it must also dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String text) {
        mTvLoadingText.setText(text);
    }
}
