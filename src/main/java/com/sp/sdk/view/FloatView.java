/*
 * Implements a draggable floating button as an ImageView in its own window. While the finger
 * moves, the window follows it; on release the button slides to the nearer screen edge in steps
 * posted every 16 ms, and the side and position are saved to preferences. Two timers drive idle
 * behaviour: one second after the first timer starts, the button returns to its normal image, and
 * 600 ms later the second timer swaps in a dimmed edge image. A "new" flag selects image variants
 * with a marker dot. Timer tasks run on timer threads and only send messages to handler, so view
 * changes happen on the main looper.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮视图类
 */
public class FloatView extends ImageView {
	//当前屏幕
	private int screenWidth;
	//状态栏高度
	private int statusBarHeight;
	//过程要经过的坐标点个数
	private int count;
	//悬浮窗的布局参数
	private WindowManager.LayoutParams windowManagerParams;
	//WindowManager对象，用来更改悬浮窗的位置
	private WindowManager windowManager;
	private Context context;
	/**
	 * Steps per half screen width for the edge slide: 20 in landscape, 12 in portrait, 0 if
	 * neither.
	 */
	private int step;
	private boolean isMove = false;
	private int defaultResource;
	private int leftResource;
	private int rightResource;
	private int darkResource;
	/**
	 * Reset on every touch event and set only on ACTION_UP after a drag, so updateViewPosition
	 * starts the slide instead of following the finger.
	 */
	private boolean isUp;
	private float x;
	private float y;
	/**
	 * Signed slide length, xStart minus the target x; it is negative when the button slides right.
	 */
	private float distance;
	private int moveIndex;
	private float xStart;

	private boolean isHide;
	private boolean isRight = false;
	private boolean isTouch = false;
	/**
	 * Cleared when a slide starts and set again once it finishes, so taps during the slide are not
	 * delivered.
	 */
	private boolean canClick = true;
	private PreferebceManager mPreferenceManager  = null;
	private NoDuplicateClickListener mClickListener;
	//每16毫秒计算一次
	private static final int FREQUENCY = 16;

	private static final int KEEP_TO_SIDE = 0;
	private static final int HIDE = 1;
	private static final int MOVE_SLOWLY = 2;
	private static final int HAVENEW = 3;

	/**
	 * Touch offset inside the view, subtracted from raw coordinates so the window keeps the same
	 * grip under the finger.
	 */
	private float mTouchX;
	private float mTouchY;
	private float mX;

	private View image;
	private boolean isNew;
	private boolean isCancel;

	/**
	 * Reads the internal status bar dimension through reflection; the result stays -1 if any step
	 * throws.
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

	public FloatView(Context context, WindowManager.LayoutParams windowParams, WindowManager wm){
		super(context);
		this.context = context;
		image = this;
		windowManager =  wm;

		defaultResource = XResourceUtil.getDrawableId(context, "sp_little_flower");
		darkResource = XResourceUtil.getDrawableId(context, "float_mainbtn_tran");
		leftResource = XResourceUtil.getDrawableId(context, "float_dark_left");
		rightResource = XResourceUtil.getDrawableId(context, "float_dark_right");
		//设置悬浮窗的参数
		windowManagerParams = windowParams;
		isMove = false;
		// Step counts are picked by orientation at construction only.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			step = 20;//横屏
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			step = 12;//竖屏
		}

		statusBarHeight = getStatusHeight(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mPreferenceManager = new PreferebceManager(context);

		// NOT_FOCUSABLE leaves key input to the activity, NOT_TOUCH_MODAL lets touches outside the
		// button reach windows below, and LEFT|TOP gravity makes x and y offsets from the top-left
		// corner.
		windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.flags = windowParams.flags
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starts from the last saved position.
		windowParams.x = (int)mPreferenceManager.getFloatX();
		windowParams.y = (int)mPreferenceManager.getFloatY();

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		isRight = mPreferenceManager.isDisplayRight();
		setImageResource(defaultResource);
		// The idle timer starts as soon as the view exists.
		startTimerCount();
	}

	/**
	 * During a drag the window simply tracks the finger; after release it records the slide
	 * distance, resets moveIndex and lets MOVE_SLOWLY messages move x one step at a time.
	 */
	private void updateViewPosition() {
		if(isUp){
			canClick = false;
			distance = xStart - x;//总距离
			moveIndex = 0;
			windowManagerParams.y = (int) (y - mTouchY);
			//进行移动
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MOVE_SLOWLY);
				}
			}, FREQUENCY);
		}else{
			windowManagerParams.x = (int) (x - mTouchX);
			windowManagerParams.y = (int) (y - mTouchY);
			//更新ImageView的位置
			windowManager.updateViewLayout(FloatView.this, windowManagerParams);
		}
	}

	//监测悬浮窗口
	private Timer timer;
	private TimerTask timerTask;
	private boolean isSecondCancel;
	private Timer secondTimer;
	private TimerTask secondTask;

	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case KEEP_TO_SIDE:
					if(isNew){
						setShowNewPoint();
					}else{
						setImageResource(defaultResource);
					}
					// Hands over from the first timer to the second, so HIDE follows about 600 ms
					// later unless a touch cancels it.
					cancelTimerCount();
					startSecondTimerCount();
					break;
				case HIDE:
					cancelSecondTimerCount();
					isHide = true;
					//悬浮球贴边隐藏
					if(isNew){
						if(isRight){
							setImageResource(XResourceUtil.getDrawableId(context, "float_dark_right_point"));
						}else{
							setImageResource(XResourceUtil.getDrawableId(context, "float_dark_left_point"));
						}
					}else{
						if(isRight){
							setImageResource(rightResource);
						}else{
							setImageResource(leftResource);
						}
					}

					break;
				case MOVE_SLOWLY:
					// Uses the count from the previous step: once moveIndex reaches count + 1, the
					// last position has been applied and clicks are allowed again.
					if(moveIndex==count+1){
						canClick = true;
					}
					// For example, landscape step 20, distance 540 and width 1080 give count 20,
					// so indices 0 to 20 move x from xStart to xStart - 540 in 21 updates about 16
					// ms apart.
					count = (int) (step*2*Math.abs(distance) /screenWidth);
					if(moveIndex<=count){
							windowManagerParams.x = (int) (xStart - moveIndex * distance
									/ count);
							windowManager.updateViewLayout(image, windowManagerParams);
							moveIndex++;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(MOVE_SLOWLY);
								}
							}, FREQUENCY);
					 }
					break;
				case HAVENEW:
					setLeftRightResource();
					break;

			}
		}
	};

	public void cancelSecondTimerCount() {
		isSecondCancel = true;
		if(secondTimer != null){
			secondTimer.cancel();
			secondTimer = null;
		}
		if(secondTask != null){
			secondTask.cancel();
			secondTask = null;
		}
	}
	
	public void cancelTimerCount() {
		isCancel = true;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	public boolean isHide() {
		return isHide;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isTouch = true;
		isUp = false;
		xStart = 0;
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMove = false;
				mTouchX = event.getX();
				mTouchY = event.getY();
				cancelTimerCount();
				cancelSecondTimerCount();
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaX = (int)(event.getX() - mTouchX);
				int deltaY = (int)(event.getY() - mTouchY);
				// Movement above 5 pixels on either axis counts as a drag; anything smaller still
				// ends as a click.
				if(Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5){
						isMove = true;
					if(isNew){
						setShowNewPoint();
					}else{
						setImageResource(defaultResource);
					}
					updateViewPosition();

				}
				break;
			case MotionEvent.ACTION_UP:
				isTouch = false;
				float half = screenWidth / 2;
				if (isMove) {//拖拽移动
					isUp = true;
					mX = mTouchX;
					isMove = false;
					// The left half snaps to x = 0; the right half targets screen width plus touch
					// offset plus view width, past the right edge.
					if(x <= half){
						xStart = x - mTouchX;
						x = 0;
						isRight = false;
					}else {
						xStart = x;
						x = screenWidth + mTouchX + image.getWidth();
						isRight = true;
					}
					updateViewPosition();

					// The target x and the window's top y are saved before the slide has finished.
					mPreferenceManager.setFloatX(x);
					mPreferenceManager.setFloatY(y - mTouchY);

					mPreferenceManager.setDisplayRight(isRight);

					startTimerCount();
				} else {//点击
					if(isNew){
						setShowNewPoint();
					}else{
						setImageResource(defaultResource);
					}
					// The click is delivered only when a listener is set and no slide is running.
					if(mClickListener != null && canClick){
						mClickListener.onClick(this);
					}
				}
				mTouchY = 0;
				mTouchX = 0;
				break;
		}
		// Always consumes the event, so the whole gesture stays with this view.
		return true;
	}

	/**
	 * Clears the new flag both in memory and in the stored "isnew" value.
	 */
	public void setAllHideNewPoint() {
		isNew = false;
		XPreferenceUtil.setParam(context, "isnew", false);
	}

	public void setHideNewPoint() {
		setImageResource(XResourceUtil.getDrawableId(context, "sp_little_flower"));
	}

	/**
	 * Marks the item as new and picks the dotted image: the dark edge version if the button is
	 * hidden, otherwise the main button version, each for the current side.
	 */
	public void setLeftRightResource() {
		XPreferenceUtil.setParam(context, "isnew", true);
		isNew = true;
		if(isHide){
			if(isRight){
				setImageResource(XResourceUtil.getDrawableId(context, "float_dark_right_point"));
			}else{
				setImageResource(XResourceUtil.getDrawableId(context, "float_dark_left_point"));
			}
		}else{
			if(isRight){
				setImageResource(XResourceUtil.getDrawableId(context, "float_mainbtn_right_point"));
			}else{
				setImageResource(XResourceUtil.getDrawableId(context, "float_mainbtn_left_point"));
			}
		}
	}

	public void setNoDuplicateClickListener(NoDuplicateClickListener mClickListener) {  
        this.mClickListener = mClickListener;  
    }

	public void setShowNewPoint() {
		if(isRight){
			setImageResource(XResourceUtil.getDrawableId(context, "float_mainbtn_right_point"));
		}else{
			setImageResource(XResourceUtil.getDrawableId(context, "float_mainbtn_left_point"));
		}
	}
	public void startSecondTimerCount() {
		isSecondCancel = false;
		secondTimer = new Timer();
		secondTask = new TimerTask() {
			@Override
			public void run() {
				// The flag also covers a task that is already running when cancelSecondTimerCount
				// is called.
				if (!isSecondCancel) {
					handler.sendEmptyMessage(HIDE);
				}
			}
		};
		secondTimer.schedule(secondTask, 600);
	}

	/**
	 * After 1000 ms this posts KEEP_TO_SIDE, unless the button is being touched or the timer was
	 * cancelled.
	 */
	public void startTimerCount() {
		isCancel = false;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isTouch && !isCancel) {
					handler.sendEmptyMessage(KEEP_TO_SIDE);
				}
			}
		};
		timer.schedule(timerTask, 1000);
	}

}
