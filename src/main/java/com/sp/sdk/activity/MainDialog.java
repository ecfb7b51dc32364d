/*
 * Shows a fixed confirm dialog with a title, a tip text and confirm, cancel and "other" buttons,
 * all looked up by resource name through XResourceUtil. The back key and touches outside do not
 * close it, so callers must attach listeners that dismiss it. saveAccountPic renders the dialog
 * view into a PNG on external storage.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainDialog extends Dialog {

	private TextView mTipText, mTvTitle, mConfimText, mCancelText,
            mOther;
    private LinearLayout mLlOtt;

    /**
     * Uses the inner "dialog_view" layout, not the inflated root, as the dialog's content.
     */
    public MainDialog(Context context) {
		super(context,XResourceUtil.getStyleId(context,"edit_dialog"));
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				XResourceUtil.getLayoutId(context,"sp_select_confirm_dialog"), null);
		LinearLayout dialog_layout = (LinearLayout) view
				.findViewById(XResourceUtil.getId(context,"dialog_view"));
		mTipText = (TextView) view.findViewById(XResourceUtil.getId(context,"tip_text"));
		mCancelText = (TextView) view.findViewById(XResourceUtil.getId(context,"cancel"));
		mConfimText = (TextView) view.findViewById(XResourceUtil.getId(context,"sure"));
		mOther = (TextView) view.findViewById(XResourceUtil.getId(context,"other"));
		mTvTitle = (TextView) view.findViewById(XResourceUtil.getId(context,"tv_title"));
        mLlOtt = (LinearLayout) view.findViewById(XResourceUtil.getId(context,"ll_ott"));
		// Together with the next line, this leaves the dialog's own buttons as the only way to
		// close it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

        this.setContentView(dialog_layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Builds the same dialog as the one-argument constructor, with the same "edit_dialog" style.
	 */
	public MainDialog(Context context, int defStyle) {
		super(context,XResourceUtil.getStyleId(context,"edit_dialog"));
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				XResourceUtil.getLayoutId(getContext(),"sp_select_confirm_dialog"), null);
		LinearLayout dialog_layout = (LinearLayout) view
				.findViewById(XResourceUtil.getId(getContext(),"dialog_view"));
		mTipText = (TextView) view.findViewById(XResourceUtil.getId(getContext(),"tip_text"));
		mCancelText = (TextView) view.findViewById(XResourceUtil.getId(getContext(),"cancel"));
		mConfimText = (TextView) view.findViewById(XResourceUtil.getId(getContext(),"sure"));
		mOther = (TextView) view.findViewById(XResourceUtil.getId(getContext(),"other"));
		mTvTitle = (TextView) view.findViewById(XResourceUtil.getId(context,"tv_title"));
        mLlOtt = (LinearLayout) view.findViewById(XResourceUtil.getId(getContext(),"ll_ott"));
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		this.setContentView(dialog_layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Inflates nothing, so the view fields stay null. The setters below need one of the other two
	 * constructors.
	 */
	public MainDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setTipText(String text) {
		mTipText.setText(text);
	}
	public void setTitleText(String text) {
		mTvTitle.setText(text);
	}

	public void setCancelText(String text) {
		mCancelText.setText(text);
	}
	public void setConfimText(String text) {
		mConfimText.setText(text);
	}
	public void setOnConfirmListener(View.OnClickListener onClickListener) {
		mConfimText.setOnClickListener(onClickListener);
	}
	public void setOnCancelListener(View.OnClickListener onClickListener) {
		mCancelText.setOnClickListener(onClickListener);
	}

	/**
	 * true hides both the cancel button and the ll_ott container; false shows both again.
	 */
	public void setCancelIsGone(boolean right){
		if(right){
            mCancelText.setVisibility(View.GONE);
            mLlOtt.setVisibility(View.GONE);
        }else {
            mCancelText.setVisibility(View.VISIBLE);
            mLlOtt.setVisibility(View.VISIBLE);
			
		}
		
		
	}
	
	/**
	 * Toggles only the "other" button and leaves ll_ott alone.
	 */
	public void setOhterIsGone(boolean right){
		if(right){
			mOther.setVisibility(View.GONE);
		}else {
			mOther.setVisibility(View.VISIBLE);
			
		}
		
		
	}
	public void setOtherText(String text){
		
		mOther.setText(text);
		
	}
	public void setOnOhterListener(View.OnClickListener onClickListener){
		
		mOther.setOnClickListener(onClickListener);
	}

	/**
	 * The bitmap has the full display size rather than the view's size, so any area the view does
	 * not cover stays transparent. The file is named sp_<account>_<yyyyMMddHHmmss>.png in the
	 * external storage root.
	 */
	public void saveAccountPic(String account) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/sp_"+account+"_"+dateFormat.format(date)+".png";
		View view  = findViewById(XResourceUtil.getId(getContext(),"dialog_view"));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		File file = new File(imagePath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, the method returns without notice and no picture is
			// written.
			return;
		}
		// PNG is lossless, so the quality value 100 has no effect, and the compress result is not
		// checked here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100,out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
