/*
 * Adds game-specific behaviour to the base WebViewDialog. setJSMethod registers a JSMethod object
 * under the interface name taken from the bundle. Pressing back on the login page, or a
 * "cancel_play" broadcast, reports failure 202 to the SDK login callback. An "h5_result_register"
 * broadcast saves a screenshot of the account and then passes the result string to a page function
 * named in the broadcast.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SPWebViewDialog extends WebViewDialog {
    public SPWebViewDialog(Context context, Bundle bundle) {
        super(context, bundle);
    }


    /**
     * Tries to save into FileManagerUtils.IMG_FILE_PATH first. mkdir creates only the last folder
     * level, so if the folder still does not exist the file goes to the external storage root
     * instead. Each outcome shows its own toast.
     */
    private void saveAccountPic(String userName) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String folderPath = FileManagerUtils.IMG_FILE_PATH;
        File fileFolder = new File(folderPath);
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }
        String imagePath = "";
        if (fileFolder.exists()) {
            imagePath = folderPath + "/sp_" + userName + "_" + dateFormat.format(date) + ".png";
        } else {
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp_" + userName + "_" + dateFormat.format(date) + ".png";
        }
        // Draws the view with id "sp_webvew_background", spelled exactly as written here, so a
        // renamed resource breaks the capture.
        View view = findViewById(XResourceUtil.getId(mContext, "sp_webvew_background"));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File file = new File(imagePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "注册成功,但是账号图片保存失败！无法找到该路径,请确认手机中是否有插入SD卡!", Toast.LENGTH_SHORT).show();
            return;
        }
        // This result alone decides whether the success or the permission-failure toast is shown.
        boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isSuccess) {
            Toast.makeText(mContext, "注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "注册成功,但是账号图片保存失败！请在设置里面检查是否允许本游戏获取存储权限!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The base behaviour runs first. The failure report goes out only when the current URL
        // contains both Constant.LOGIN and Constant.BASE_URL.
        super.onBackPressed();
        if (!TextUtils.isEmpty(mWebView.getUrl()) && mWebView.getUrl().contains(Constant.LOGIN)) {
            if (mWebView.getUrl().contains(Constant.BASE_URL)) {
                if (MasterAPI.getInstance().getLoginCallback() != null) {
                    MasterAPI.getInstance().getLoginCallback().onFailure(202);
                }
            }
        }
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // A null intent and any type other than the two below are ignored.
        if (intent != null) {
            String messageType = intent.getStringExtra("type");
            if ("cancel_play".equals(messageType)) {
                if (MasterAPI.getInstance().getLoginCallback() != null) {
                    MasterAPI.getInstance().getLoginCallback().onFailure(202);
                }
                dismiss();
            } else if ("h5_result_register".equals(messageType)) {
                final String methodName = intent.getStringExtra("methodName");
                final String loginInfoJson = intent.getStringExtra("resultStr");
                String account = intent.getStringExtra("username");
                // The screenshot is taken right away, before the page callback is posted.
                saveAccountPic(account);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote escapes the result into a JavaScript string literal.
                        // For example, methodName "cb" with resultStr {"a":1} becomes
                        // javascript:cb("{\"a\":1}"). methodName is inserted unescaped, and a null
                        // resultStr becomes the text "null" through String.valueOf.
                        mWebView.loadUrl("javascript:" + methodName + "(" + JSONObject.quote(String.valueOf(loginInfoJson)) + ")");
                    }
                });
            }
        }
    }

    @Override
    public void setJSMethod() {
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        String jsApiName = mBundle.getString("Javascript_Interface");
        // mContext is cast to Activity, so the dialog must be built with an Activity context or a
        // ClassCastException follows.
        mWebView.addJavascriptInterface(new JSMethod((Activity) mContext), jsApiName);
    }
}
