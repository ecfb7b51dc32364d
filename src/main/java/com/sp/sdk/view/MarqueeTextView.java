/*
 * Scrolls its text horizontally a set number of passes and then stops, driven by itself as a
 * self-posting Runnable. startScrollShow only resets state and notifies the listener. Movement
 * begins once run() is invoked, and each run shifts the content one pixel and reposts itself. The
 * listener hears true at start and false when the last pass ends.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：文字从右向左滚动指定圈数后停止
 */
public class MarqueeTextView extends TextView implements Runnable {
    private MarqueeScrollListener mListener;
    /**
     * Number of full passes to make before stopping.
     */
    private int mCircleTimes = 1;
    /**
     * 滚动速度（像素/秒）
     */
    private int mSpeed = 60;
    /**
     * Passes completed so far; compared with mCircleTimes at the end of each pass.
     */
    private int mCircleCount;
    /**
     * Current horizontal scroll offset in pixels, applied with scrollTo.
     */
    private int mScrollX;
    /**
     * False until the first laid-out run sets the offset from the view width.
     */
    private boolean mStarted;
    /**
     * Gates run(): once false, any pending or later call returns without posting again.
     */
    private boolean mScrolling;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        this.mListener = listener;
    }

    public void setCircleTimes(int circleTimes) {
        this.mCircleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    /**
     * 开始滚动显示，由 run() 逐步推进
     */
    public void startScrollShow() {
        // Clearing mStarted makes the next run place the text just off the right edge again.
        mCircleCount = 0;
        mStarted = false;
        mScrolling = true;
        if (mListener != null) {
            mListener.onScrollStatus(true);
        }
    }

    @Override
    public void run() {
        if (!mScrolling) {
            return;
        }
        // Dropping any pending post keeps a single callback chain, even if run() is called again
        // while already scrolling.
        removeCallbacks(this);
        // Moves one pixel per tick, so the delay is 1000 / speed ms; at 60 px/s that is 16 ms
        // after integer division. Speeds of 0 or below are treated as 1, giving 1000 ms.
        int delay = 1000 / Math.max(mSpeed, 1);
        if (getWidth() == 0) {
            // 尚未布局，稍后再滚动
            postDelayed(this, delay);
            return;
        }
        if (!mStarted) {
            mStarted = true;
            // A negative offset equal to the width puts the text just beyond the right edge, so it
            // enters from the right.
            mScrollX = -getWidth();
        }
        mScrollX++;
        // A pass ends once the offset exceeds the drawn text width, meaning the text has left on
        // the left side. Example: width 300 and text 200 px runs the offset from -300 to 201,
        // about 500 ticks.
        if (mScrollX > getPaint().measureText(getText().toString())) {
            mCircleCount++;
            if (mCircleCount >= mCircleTimes) {
                mScrolling = false;
                // Resets to offset 0 so the text rests in its normal position after the last pass.
                scrollTo(0, 0);
                if (mListener != null) {
                    mListener.onScrollStatus(false);
                }
                return;
            }
            mScrollX = -getWidth();
        }
        scrollTo(mScrollX, 0);
        postDelayed(this, delay);
    }

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean scrolling);
    }
}
