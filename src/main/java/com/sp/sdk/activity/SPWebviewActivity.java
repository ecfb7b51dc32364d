/*
 * Hosts an H5 game in the WebView inherited from WebViewActivity and exposes a JSMethod bridge to
 * the page under a name passed in the Intent. Broadcasts drive the rest. "cancel_play" reports
 * failure 202 to the login callback and closes the page. "h5_result_register" first saves a
 * screenshot of the account screen, then posts the registration result to a JavaScript function
 * named in the broadcast. A back press on a URL that contains both Constant.LOGIN and
 * Constant.BASE_URL also reports 202.
 */
package com.sp.sdk.activity;

import android.annotation.SuppressLint;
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

/**
 * SPSDK提供的webview页，用来显示H5游戏 这个webview页面的基本作用就是提供一个H5游戏和用户交互的地方。
 * H5游戏架在这个webview上，默认支持SP提供的H5适配方法接口，接口名称由Intent传入。
 */
@SuppressLint("SetJavaScriptEnabled")
public class SPWebviewActivity extends WebViewActivity {

	
	/**
	 * Draws the sp_webvew_background view into a bitmap and writes it as a PNG. Success or failure
	 * is reported only through a Toast; the caller gets nothing back.
	 */
	private void saveAccountPic(String username){
		WindowManager wm = (WindowManager) this.getSystemService( Context.WINDOW_SERVICE );
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        /*截取账号信息,并保存。*/
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date(System.currentTimeMillis());
        String path = FileManagerUtils.IMG_FILE_PATH;
        File file = new File(path);
        if (!file.exists()) {
        	file.mkdir();
        }
        // For username "abc" the name is "sp_abc_" plus a 14-digit yyyyMMddHHmmss stamp plus
        // ".png". The stamp has one-second resolution, so two saves for the same user within one
        // second write the same file.
        String imagFileName = "sp_" + username + "_" + sdf.format(currentTime) + ".png";
    	// If mkdir could not create the directory, exists() is still false and the image goes to
    	// the root of external storage instead.
    	String imageFile = file.exists() ? path+"/"+imagFileName : Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+imagFileName;
        
        View view = this.findViewById(XResourceUtil.getId(this,  "sp_webvew_background"));
        // The bitmap takes the full display size, not the view's size, and the view draws from the
        // bitmap's top-left corner.
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        //压缩保存到本地-------- 
        FileOutputStream out = null;
        File file_out = new File(imageFile);
        // If the file cannot be opened, the method shows a Toast and returns before anything is
        // compressed or written.
        try {
            out = new FileOutputStream(file_out);
        } catch (FileNotFoundException e) { 
            e.printStackTrace();
            Toast.makeText(SPWebviewActivity.this, "注册成功,但是账号图片保存失败！无法找到该路径,请确认手机中是否有插入SD卡!", Toast.LENGTH_SHORT).show();
            return;
        }
        // PNG is lossless, so the quality value of 100 has no effect here.
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
        	Toast.makeText(SPWebviewActivity.this, "注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(SPWebviewActivity.this, "注册成功,但是账号图片保存失败！请在设置里面检查是否允许本游戏获取存储权限!", Toast.LENGTH_SHORT).show();
		}
		// The stream is closed after both the success and the failure branch.
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    @Override
    public void finish() {
        super.finish();
        // The custom enter and exit animations are applied right after finishing, in place of the
        // default transition.
        overridePendingTransition(XResourceUtil.getAnimId(this, "sp_activity_anim_enter"),
                XResourceUtil.getAnimId(this, "sp_activity_anim_exit"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView(XResourceUtil.getLayoutId(SPWebviewActivity.this, "sp_webview_common"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // getUrl() can be null or empty before any page loads, so it is checked before contains()
        // is called.
        if(!TextUtils.isEmpty(mWebView.getUrl())){
            if(mWebView.getUrl().contains(Constant.LOGIN) && mWebView.getUrl().contains(Constant.BASE_URL) ){
                if(MasterAPI.getInstance().getLoginCallback() != null){
                    MasterAPI.getInstance().getLoginCallback().onFailure(202);
                }
            }
        }
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if("cancel_play".equals(type)){
                if(MasterAPI.getInstance().getLoginCallback() != null){
                    MasterAPI.getInstance().getLoginCallback().onFailure(202);
                }
                finish();
            }else if("h5_result_register".equals(type)){//如果H5页面注册成功
            	final String methodName = intent.getStringExtra("methodName");
            	final String resultStr = intent.getStringExtra("resultStr");
            	String username = intent.getStringExtra("username");
            	// The screenshot is taken synchronously, before the script call is queued, so it
            	// shows the page as it was when the broadcast arrived.
            	saveAccountPic(username);
            	// loadUrl has to run on the WebView's own thread, so the script call is posted to
            	// it.
            	mWebView.post(new Runnable() {
					@Override
					public void run() {
						// JSONObject.quote escapes the result into a JavaScript string literal.
						// For example, methodName "onReg" with resultStr {"a":1} becomes
						// javascript:onReg("{\"a\":1}"). A null resultStr is passed as "null".
						String loadUrlWithMethod = "javascript:" + methodName + "(" + JSONObject.quote(String.valueOf(resultStr)) + ")";
						mWebView.loadUrl(loadUrlWithMethod);
					}
				});
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setJSMethod() {
    	// A transparent WebView lets the layout behind it show through.
    	mWebView.setBackgroundColor(Color.TRANSPARENT);
        // The page reaches JSMethod through the object name given in the "Javascript_Interface"
        // extra.
        String javascriptInterface = getIntent().getStringExtra("Javascript_Interface");
        mWebView.addJavascriptInterface(new JSMethod(this), javascriptInterface);
    }
}
