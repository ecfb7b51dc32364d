/*
 * Shows a full-screen splash image and closes once a single fade-in has finished. onCreate builds
 * the view tree in code with the image container hidden and reads the image name from the Intent.
 * onResume switches to the landscape image in landscape orientation, then calls appendAnimation.
 * appendAnimation loads the image through XResourceUtil, makes the container visible and fades it
 * from transparent to opaque over three seconds, then finishes the activity.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 用来加载游戏开始的启动图，启动图由游戏内自行提供。
 */
public class SplashActivity extends Activity {

	
	/**
	 *游戏启动图文件名称的Tag值
	 */
	public static final String IMG_NAME_TAG="splashImgName";
	/**
	 *游戏屏幕方向的Tag值 
	 */
	public static final String ORIENTATION_TAG="orientation";
	/**
	 * Mipmap resource name from the Intent; onResume may add "_landscape" to it.
	 */
	private String splashImgName;
	
	private boolean inAnimation = false;
	
	private RelativeLayout layout;
	private ImageView imageView;

	private void appendAnimation(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
		// With a repeat count of 0 the animation plays once, so the repeat mode does not change
		// what is shown.
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setDuration(3000);
		
		// If the view tree has not been built, nothing is shown and the activity does not finish
		// itself.
		if(imageView!=null){
			imageView.setImageResource(XResourceUtil.getMipmapId(SplashActivity.this,splashImgName));
			alphaAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Finishing from the end callback keeps the splash on screen for exactly the
					// fade's three seconds.
					SplashActivity.this.finish();
				}
			});
			// The container is made visible at the same moment the animation starts, so it first
			// appears at alpha 0 instead of flashing fully opaque.
			layout.startAnimation(alphaAnimation);
			layout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(XResourceUtil.getAnimId(this, "sp_activity_anim_enter"),
                XResourceUtil.getAnimId(this, "sp_activity_anim_exit"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		FrameLayout mainFrame = new FrameLayout(this);
		
		layout = new RelativeLayout(this);
		// Stays hidden until appendAnimation runs, so no image shows before the fade begins.
		layout.setVisibility(View.INVISIBLE);
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layout.addView(imageView, layoutParams);
		FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainFrame.addView(layout,framelayoutParams);
		setContentView(mainFrame, params);
		// onResume reads this name, and it always runs after onCreate.
		splashImgName = getIntent().getStringExtra(IMG_NAME_TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configuration configuration = getResources().getConfiguration();
		int orientation = configuration.orientation;
		// 横屏时使用横屏版启动图，只追加一次后缀
		if (orientation == Configuration.ORIENTATION_LANDSCAPE
				&& (splashImgName == null || !splashImgName.endsWith("_landscape"))) {
			splashImgName+="_landscape";
		}
		// Each resume restarts the fade, so returning to the activity starts its three-second
		// timer over.
		appendAnimation();
    }
}
