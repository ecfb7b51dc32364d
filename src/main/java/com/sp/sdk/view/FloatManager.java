/*
 * Shows a floating button added straight to the activity's window manager, and a popup menu that
 * opens beside it. createView adds the layout and wires floatViewClick, and the isDisplay flag
 * stops the layout from being added twice. A click inflates a left- or right-facing menu based on
 * the stored side preference, binds its entries in initView and shows it at that edge. Menu
 * entries close the popup through ViewFastDouble before opening a web page or a dialog, and
 * closing the popup restarts the layout's timer. On Android P and later, floatLayoutWidth holds
 * the window's width while it is widened to fit the open menu.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

public class FloatManager {
	private AnimationDrawable mAnimationDrawable;
	/**
	 * True from createView until removeView; both createView overloads return at once while it is
	 * set, so one manager adds at most one layout.
	 */
	private boolean isDisplay;
	/**
	 * The same object is handed to the floating layout, so changes here to width or y reach the
	 * layout's window through updateViewLayout.
	 */
	private WindowManager.LayoutParams windowParams;
	private WindowManager windowManager;
	private Activity context;
	private PopupWindow popupWindow;
	private View popupView;
 	private static FloatManager instance = null;
 	FloatLayout floatLayout;
	private boolean isHide;
	private boolean isOneClick = true;
	/**
	 * Set to "0" by the no-argument createView; the three-argument overload stores the caller's
	 * values and sets type to "1".
	 */
	private String serverid,roleid,sdkuid,type;

	private PreferebceManager mPreferenceManager;

	private boolean isRight;
	
	public FloatManager(Activity context) {
		isDisplay = false;
		windowParams = new WindowManager.LayoutParams();
		this.context = context;
		mPreferenceManager = new PreferebceManager(context);
		windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	/**
	 * Window width saved just before the window is widened to the popup's width, and written back
	 * by dismissPopupWindow.
	 */
	private int floatLayoutWidth;
	/**
	 * On P and later, restores the saved width and the flower background before the popup goes, so
	 * the floating window shrinks back to the button.
	 */
	private void dismissPopupWindow(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			windowParams.width = floatLayoutWidth;
			windowManager.updateViewLayout(floatLayout,windowParams);
			floatLayout.getView().setBackgroundResource(XResourceUtil.getMipmapId(context,"sp_little_flower"));
		}
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		if(floatLayout != null){
			// Restarts the layout's timer once the menu is closed.
			floatLayout.startTimerCount();
		}
	}

	/**
	 * Double-checked lazy creation: the activity from the first call is kept, and later arguments
	 * are ignored until clean() clears the instance.
	 */
	public static FloatManager getInstance(Activity context) {
		if(instance == null) {
			synchronized (FloatManager.class) {
				if(instance == null){
					instance = new FloatManager(context);
				}
			}
		}
		return instance;
	}
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Must run after popupView is inflated and before the popup is shown, because every lookup
	 * goes through popupView; the icon's drawable is cast to AnimationDrawable and its frames
	 * start at once.
	 */
	private void initView() {
		RelativeLayout ll_float_account = popupView.findViewById(XResourceUtil.getId(context, "ll_float_account"));
		LinearLayout ll_float_package = popupView.findViewById(XResourceUtil.getId(context, "ll_float_package"));
		LinearLayout ll_float_share = popupView.findViewById(XResourceUtil.getId(context, "ll_float_share"));
		LinearLayout ll_float_setting = popupView.findViewById(XResourceUtil.getId(context, "ll_float_setting"));
		LinearLayout ll_float_main_btn = popupView.findViewById(XResourceUtil.getId(context, "ll_float_main_btn"));
		LinearLayout ll_float_app = popupView.findViewById(XResourceUtil.getId(context, "ll_float_app"));
		LinearLayout ll_float_task = popupView.findViewById(XResourceUtil.getId(context, "ll_float_task"));
		ImageView iv_float_icon = popupView.findViewById(XResourceUtil.getId(context, "iv_float_icon"));
		mAnimationDrawable = (AnimationDrawable)iv_float_icon.getDrawable();
		mAnimationDrawable.start();
		ll_float_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewFastDouble(v);
			}
		});
		// The main button closes the menu directly, without the fast-click check.
		ll_float_main_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});
		ll_float_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewFastDouble(v);
				// Native status 0 opens the user centre as a web page; any other value shows the
				// native dialog instead.
				if (MasterAPI.getInstance().getNativeStatus() == 0) {
					XCommUtil.startWebViewActivity(context, "",
							Constant.USER_CENTER, "spsdk",
							SPWebviewActivity.class);
				} else {
					UserCenterDialog dlg = new UserCenterDialog(context);
					dlg.show();
				}
			}
		});
		ll_float_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ll_float_package.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String gameId = MasterAPI.getInstance().getGameParams().getGameId();
				ViewFastDouble(v);
				// The URL is the gift base plus the game id and a fixed query; for example, game
				// id 42 gives GAME_GIFT + "42?sdk=3".
				XCommUtil.startWebViewActivity(context,
						context.getString(XResourceUtil.getStringId(context,
								"title_package")), Constant.GAME_GIFT + gameId
								+ "?sdk=3", "spsdk", SPWebviewActivity.class);
			}
		});
		ll_float_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewFastDouble(v);
				// Same split as the account entry: status 0 opens the customer-service page,
				// anything else shows CustomerDialog.
				if (MasterAPI.getInstance().getNativeStatus() == 0) {
					MasterAPI.getInstance().getGameParams();
					ViewFastDouble(v);
					XCommUtil.startWebViewActivity(context, "",
							Constant.CUSTOMER_SERVICE, "spsdk",
							SPWebviewActivity.class);
				} else {
					CustomerDialog dlg = new CustomerDialog(context);
					dlg.show();
				}
			}
		});
		ll_float_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewFastDouble(v);
				MasterAPI.getInstance().getGameParams().getGameId();
				ViewFastDouble(v);
				XCommUtil.startWebViewActivity(context, "",
						Constant.TASK_CENTER_URL, "spsdk",
						SPWebviewActivity.class);
			}
		});


	}
	/**
	 * 悬浮框快速点击的限制
	 * @param v
	 */
	public void ViewFastDouble(View v){
		// The popup closes only when this is not a fast repeat for the same view id; the caller's
		// action after ViewFastDouble runs either way.
		if(!ButtonUtil.isFastDoubleClick(v.getId())){
			dismissPopupWindow();
		}
	}
	public void cancelTimerCount() {
		if (floatLayout != null) {
			floatLayout.cancelTimerCount();
		}
	}

	/**
	 * Only drops the singleton reference, so the next getInstance builds a new manager; the window
	 * and popup are left untouched.
	 */
	public void clean() {
		instance = null;
	}

	/**
	 * 创建悬浮框
	 */
	public void createView() {
		if (isDisplay) {
			return;
		}
		floatLayout = new FloatLayout(context, windowParams, windowManager);
		floatLayout.setNoDuplicateClickListener(floatViewClick);
		int heightMetrics = CommonUtil.getHeightMetrics(context);
		// Puts the button two thirds of the way down the screen, for example y = 1280 on a
		// 1920-pixel height; because this runs after the layout is built, it overrides any y set
		// during construction.
		windowParams.y = 2*heightMetrics/3;
		windowManager.addView(floatLayout, windowParams);
		isDisplay = true;
		this.serverid = "0";
		this.roleid = "0";
		this.sdkuid = "0";
		this.type = "0";
	}
	public void imlogin(String serverId, String roleId,
			String sdkUid) {
	}

	/**
	 * Same as createView() except that y is left unchanged and the given ids are recorded with
	 * type "1".
	 */
	public void createView(String serverid,String roleid,String sdkuid) {
		if (isDisplay) {
			return;
		}
		floatLayout = new FloatLayout(context, windowParams, windowManager);
		floatLayout.setNoDuplicateClickListener(floatViewClick);
		windowManager.addView(floatLayout, windowParams);
		isDisplay = true;
		this.type = "1";
		this.serverid = serverid;
		this.roleid = roleid;
		this.sdkuid = sdkuid;
	}

	/**
	 * Builds a new popup on every click: any open popup is closed first, the saved side picks the
	 * layout, the entries are bound, and the popup is shown anchored to the floating layout on
	 * that side.
	 */
	private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {
		@Override
		public void onNoDulicateClick(View v) {
			if(popupWindow != null){
				dismissPopupWindow();
			}
			floatLayout.setHideNewPoint();
			isRight = mPreferenceManager.isDisplayRight();
			if(isRight){
				popupView = View.inflate(context, XResourceUtil.getLayoutId(context, "sp_float_popup_window_right"), null);
			}else{
				popupView = View.inflate(context, XResourceUtil.getLayoutId(context, "sp_float_popup_window_left"), null);
			}
			initView();
			popupWindow = new PopupWindow(popupView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setClippingEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// Posted so that it runs after popupView has been laid out and its width is known;
				// it then clears the button background, saves the old width and widens the window
				// to the popup.
				popupView.post(new Runnable() {
					@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void run() {
						floatLayout.getView().setBackground(new ColorDrawable());
						floatLayoutWidth = windowParams.width;
						windowParams.width = popupView.getWidth();
						windowManager.updateViewLayout(floatLayout,windowParams);
					}
				});
			}
			if(isRight){
				popupWindow.setAnimationStyle(XResourceUtil.getStyleId(context, "sp_popupWindowRightAnimation"));
				popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
			}else{
				popupWindow.setAnimationStyle(XResourceUtil.getStyleId(context, "sp_popupWindowAnimation"));
				popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
			}
		}
	};

	public boolean isOneClick() {
		return isOneClick;
	}
	public void removeView() {
		// The new-item flag is cleared even when nothing is displayed.
		XPreferenceUtil.setParam(context, "isnew", false);
		if (!isDisplay) {
			return;
		}

		// Stops the menu icon animation that initView started.
		if(mAnimationDrawable!=null && mAnimationDrawable.isRunning()){
			mAnimationDrawable.stop();
		}
		if(popupWindow != null){
			dismissPopupWindow();
		}
		if(floatLayout != null){
			// The layout's timer is cancelled before the layout leaves the window manager.
			floatLayout.cancelTimerCount();
			windowManager.removeView(floatLayout);
		}
		isDisplay = false;

	}
	public void setOneClick(boolean isOneClick) {
		this.isOneClick = isOneClick;
	}

	/**
	 * Uses floatLayout without a null check, so createView must have run first.
	 */
	public void upUIView() {
		floatLayout.setLeftRightResource();
		windowManager.updateViewLayout(floatLayout, windowParams);
	}


}
