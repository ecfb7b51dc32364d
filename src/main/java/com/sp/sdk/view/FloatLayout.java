/*
 * Draggable floating button drawn in its own application window. It follows the finger, snaps to
 * the nearest screen edge with a frame-by-frame slide, remembers its side and position in
 * preferences, and half-hides itself a moment after each touch ends. The
 * WindowManager.LayoutParams passed in are mutated in place and shared by the constructor, the
 * touch handler and the main-thread Handler that runs the slide. A Timer thread only posts the
 * HIDE message, so all view and animation work stays on the UI thread. Dragging into a
 * bottom-centre zone offers, through a MainDialog, to remove the button through FloatManager.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatLayout extends FrameLayout {

	/**
	 * The window is moved by changing windowManagerParams.x/y and calling updateViewLayout. No new
	 * params are ever created.
	 */
	private WindowManager windowManager;// 窗口管理者
	private WindowManager.LayoutParams windowManagerParams;// 窗口的布局参数

	public FloatLayout(Activity context, WindowManager.LayoutParams params,
			WindowManager windowManager) {
		super(context);
		this.context = context;
		image = this;
		this.windowManager = windowManager;

		int layoutId = XResourceUtil.getLayoutId(context,
				"sp_float_window");
		addView = LayoutInflater.from(context).inflate(layoutId, this);
		mainBtn = (LinearLayout) addView.findViewById(XResourceUtil.getId(
				context, "ll_float_main_btn"));

		this.windowManagerParams = params;

		isMove = false;
		// 获取横竖屏
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// step scales how many frames the edge slide takes: 20 in landscape, 12 in portrait.
			// It is left at 0 for any other orientation value.
			step = 20;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			step = 12;
		}

		// Reads the status bar height through reflection, giving -1 if that fails.
		statusBarHeight = getStatusHeight(context);

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		mPreferenceManager = new PreferebceManager(context);

		// The window is non-focusable and not touch-modal, so touches outside the button and key
		// input still go to the activity below.
		params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		params.format = PixelFormat.RGBA_8888;
		params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		// Gravity LEFT|TOP makes x/y absolute offsets from the top-left corner. That lets the
		// saved preference coordinates be reused directly.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = (int) mPreferenceManager.getFloatX();
		params.y = (int) mPreferenceManager.getFloatY();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		animleft = AnimationUtils.loadAnimation(context,
				XResourceUtil.getAnimId(context, "sp_widget_half_left"));
		animreleft = AnimationUtils.loadAnimation(context,
				XResourceUtil.getAnimId(context, "sp_widget_re_half_left"));

		animRight = AnimationUtils.loadAnimation(context,
				XResourceUtil.getAnimId(context, "sp_widget_half_right"));
		animreRight = AnimationUtils.loadAnimation(context,
				XResourceUtil.getAnimId(context, "sp_widget_re_half_right"));

		// The saved side picks which half-hide animation plays. The timer started here half-hides
		// the button shortly after it first appears.
		isRight = mPreferenceManager.isDisplayRight();
		startTimerCount();

	}

	/**
	 * Looks up the internal status_bar_height dimension id through reflection, then resolves it to
	 * pixels. Any failure is printed and -1 is returned.
	 */
	public static int getStatusHeight(Context context) {

		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	private boolean isMove = false;
	private boolean isRight = false;
	private boolean isTouch = false;
	private Activity context = null;
	private View addView = null;
	private LinearLayout mainBtn = null;

	private float xStart;
	private boolean isDismissFloat = false;
	private boolean canClick = true;
	private PreferebceManager mPreferenceManager = null;

	private boolean isReAnim = false;
	private Animation animleft, animreleft, animRight, animreRight;
	private View image;

	private float mTouchX;
	private float mTouchY;
	private float x;
	private float y;
	private PopupWindow popupWindow;
	private float mX;
	private TextView mTextView = null;

	private LinearLayout mHideFloatLayout = null;
	private FrameLayout mRootLayout = null;

	/**
	 * Frame count of the current edge slide. The MOVE_SLOWLY handler recomputes it on every frame
	 * from step and distance.
	 */
	private int count; // 回弹总帧数
	private int step;
	private int statusBarHeight;
	private int screenWidth;
	private int moveIndex;
	private float distance;
	private boolean isCancel;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * About 60 frames per second. Each frame reposts itself after this delay.
	 */
	private static final int FREQUENCY = 16;// 回弹每帧间隔(毫秒)
	/**
	 * These are the Handler message codes. KEEP_TO_SIDE is handled as a no-op.
	 */
	private static final int KEEP_TO_SIDE = 0;
	private static final int HIDE = 1;
	private static final int MOVE_SLOWLY = 2;
	private static final int HAVENEW = 3;

	/**
	 * Always returns true, so this view consumes the whole gesture. A tap is reported only when
	 * ACTION_UP arrives without the movement threshold having been passed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		initArgs(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下

			isMove = false;

			// Offset of the finger inside the view. It is subtracted from raw screen coordinates
			// so the button does not jump under the finger.
			mTouchX = event.getX();
			mTouchY = event.getY();

			// Stops any pending auto-hide while the finger is down.
			cancelTimerCount();
			break;
		case MotionEvent.ACTION_MOVE:// 移动

			float fX = event.getX();
			float fY = event.getY();
			int dx = (int) (fX - mTouchX);
			int dy = (int) (fY - mTouchY);
			// Movement of 5 pixels or less on both axes still counts as a tap.
			if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
				isMove = true;
				// When the new-item marker is showing, the drag moves the button without offering
				// the hide zone.
				if (isNew) {
					setShowNewPoint();

					updateViewPosition();
				} else {
					mTextView = new TextView(context);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					mTextView.setLayoutParams(lp);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					mTextView.setTextColor(Color.WHITE);
					mTextView.setText("拖到此处隐藏");

					mHideFloatLayout = new LinearLayout(context);
					FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					rlp.bottomMargin = CommonUtil.getDip(context, 10);
					mHideFloatLayout.setLayoutParams(rlp);
					mHideFloatLayout.setOrientation(LinearLayout.VERTICAL);
					mHideFloatLayout.setGravity(Gravity.CENTER);

					mHideFloatLayout.addView(mTextView);

					mRootLayout = new FrameLayout(context);
					int color = Color.parseColor("#A0000000");
					GradientDrawable gradientDrawable = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { color, Color.TRANSPARENT });
					mRootLayout.setBackgroundDrawable(gradientDrawable);
					mRootLayout.addView(mHideFloatLayout);

					// The full-screen overlay is created only once per drag and is dismissed on
					// ACTION_UP.
					if (popupWindow == null) {
						popupWindow = new PopupWindow(mRootLayout,
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						popupWindow.setFocusable(true);
						popupWindow.setTouchable(true);
						popupWindow.showAtLocation(mRootLayout, Gravity.CENTER,
								0, 0);
					}

					// 计算坐标
					WindowManager manager = context.getWindowManager();
					int displayWidth = manager.getDefaultDisplay().getWidth();
					int displayHeight = manager.getDefaultDisplay().getHeight();

					// The hide zone is the bottom 100 pixels between width/2.8 and width/1.6. For
					// example, with a 1080-wide display, a finger at x 500 and within 100 pixels
					// of the bottom sets isDismissFloat.
					if (this.y >= displayHeight - 100
							&& this.x >= displayWidth / 2.8
							&& this.x <= displayWidth / 1.6) {
						isDismissFloat = true;
					} else {
						isDismissFloat = false;
					}

					updateViewPosition();
				}
			}
			break;
		case MotionEvent.ACTION_UP:// 抬起

			isTouch = false;

			// The hide-zone overlay is dropped on every release, whatever else happens next.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}

			// Releasing in the hide zone asks for confirmation. Only the confirm button removes
			// the float through FloatManager.
			if (isDismissFloat) {
				isDismissFloat = false;
				final MainDialog dialog = new MainDialog(context);
				dialog.setCancelIsGone(true);
				dialog.setTipText("是否隐藏悬浮窗(摇晃手机可再次打开)");
				dialog.setCancelText("取消");
				dialog.setOtherText("取消");
				dialog.setConfimText("隐藏");
				dialog.setOnCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnOhterListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						FloatManager.getInstance(context).removeView();
					}
				});

				dialog.setCancelable(true);
				dialog.show();
			}
			// Snaps to the nearer edge. Example in portrait, 1080 wide, raw x 300, mTouchX 40:
			// xStart is 260, target x is 0, and the button slides left. At raw x 800 with a
			// 100-wide view, xStart is 800 and the target is 1080+40+100=1220.
			int centerX = screenWidth / 2;
			if (isMove) {
				isUp = true;
				mX = mTouchX;
				isMove = false;
				if (x <= centerX) {
					xStart = x - mTouchX;
					x = 0;
					isRight = false;
				} else {
					xStart = x;
					x = screenWidth + mTouchX + image.getWidth();
					isRight = true;
				}

				// The target x, the window y and the side are saved so the next FloatLayout opens
				// at the same place.
				mPreferenceManager.setFloatX(x);

				mPreferenceManager.setFloatY(y - mTouchY);
				mPreferenceManager.setDisplayRight(isRight);
				updateViewPosition();
			} else {
				// A tap clears the marker back to the default image. canClick is false while an
				// edge slide runs, so taps during the slide are ignored.
				if (isNew) {
					setShowNewPoint();
				}

				if (mClickListener != null && canClick) {
					mClickListener.onClick(this);
				}
			}

			// Resets the finger offset for the next gesture.
			mTouchX = mTouchY = 0;
			break;
		}

		return true;
	}

	/**
	 * Runs for every touch event. It marks the view as touched, so the timer will not hide it. It
	 * also takes raw screen coordinates into x and y.
	 */
	private void initArgs(MotionEvent event) {
		isTouch = true;
		isUp = false;
		xStart = 0;

		x = event.getRawX();
		y = event.getRawY();

		// If the button is half-hidden, the first touch plays the reverse animation and clears the
		// hidden state.
		if (isReAnim) {
			isReAnim = false;
			isHide = false;
			mainBtn.startAnimation(animreleft);
		}
	}

	// 悬浮窗View更新坐标
	private void updateViewPosition() {
		// After release, y is set once and the x slide is handed to the Handler. Clicks stay
		// blocked until it finishes.
		if (isUp) {
			canClick = false;
			// 计算移动距离
			distance = xStart - x;
			moveIndex = 0;

			windowManagerParams.y = (int) (y - mTouchY);
			handler.postDelayed(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(MOVE_SLOWLY);
				}
			}, FREQUENCY);
		} else {
			// While dragging, the window follows the finger at once.
			windowManagerParams.x = (int) (x - mTouchX);
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
		}
	}

	private boolean isUp;
	private boolean isHide;
	private NoDuplicateClickListener mClickListener;
	private boolean isNew;

	/**
	 * Bound to the main looper so messages posted from the Timer thread touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEEP_TO_SIDE:
				break;
			// Remembers the side so the next touch can reverse the animation. isReAnim makes
			// initArgs undo it.
			case HIDE:
				isHide = true;
				if (isRight) {
					isReAnim = true;
					mainBtn.startAnimation(animRight);
				} else {
					isReAnim = true;
					mainBtn.startAnimation(animleft);
				}

				break;
			case MOVE_SLOWLY:

				// The frame after the last one re-enables clicks.
				if (moveIndex == count + 1) {
					canClick = true;
				}

				// Using the earlier example, distance 260, step 12 and width 1080 give count 5.
				// Frames 0 to 5 then set x to 260, 208, 156, 104, 52, 0. A distance of -420 gives
				// count 9.
				count = (int) (2 * step * Math.abs(distance) / screenWidth);

				if (moveIndex <= count) {
					windowManagerParams.x = (int) (xStart - moveIndex * distance
							/ count);
					windowManager.updateViewLayout(image, windowManagerParams);
					moveIndex++;
					handler.postDelayed(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(MOVE_SLOWLY);
						}
					}, FREQUENCY);
				} else {
					// When the slide ends, the auto-hide countdown restarts.
					startTimerCount();
				}
				break;

			// Shows the new-item marker, since setLeftRightResource also sets isNew.
			case HAVENEW:
				setLeftRightResource();
				break;

			default:
				break;
			}
		}
	};

	public View getView() {
		return mainBtn;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHideNewPoint() {
		mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context,
				"sp_little_flower"));
	}

	/**
	 * Clears the marker flag both in memory and in the "isnew" preference.
	 */
	public void setAllHideNewPoint() {
		isNew = false;
		XPreferenceUtil.setParam(context, "isnew", false);
	}

	public void setShowNewPoint() {
		if (isRight) {

			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context,
					"sp_little_flower"));
		} else {
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context,
					"sp_little_flower"));
		}
	}

	/**
	 * Sets the marker flag in memory and in the "isnew" preference. While it is set, dragging
	 * skips the hide zone.
	 */
	public void setLeftRightResource() {
		XPreferenceUtil.setParam(context, "isnew", true);
		isNew = true;
		if (isHide) {
			if (isRight) {

				mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(
						context, "sp_little_flower"));
			} else {
				mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(
						context, "sp_little_flower"));
			}
		} else {
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context,
					"sp_little_flower"));
		}

	}

	public void setNoDuplicateClickListener(
			NoDuplicateClickListener onClickListener) {
		mClickListener = onClickListener;
	}

	public void startReLeftAnimation() {
		mainBtn.startAnimation(animreleft);
	}

	/**
	 * Cancels any previous timer first, so only one hide countdown is live at a time.
	 */
	public void startTimerCount() {
		cancelTimerCount();
		isCancel = false;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Checked when the task fires, so a touch or a cancel that happens just before it
				// still prevents the hide.
				if (!isTouch && !isCancel) {
					handler.sendEmptyMessage(HIDE);
				}
			}
		};
		// Fires once, 20 ms later, not repeatedly.
		timer.schedule(timerTask, 20);
	}

	/**
	 * isCancel is set before cancelling so a task already running sees it and skips the hide.
	 */
	public void cancelTimerCount() {
		isCancel = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

}
