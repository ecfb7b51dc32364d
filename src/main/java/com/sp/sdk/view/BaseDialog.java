/*
 * Base for the SDK's dialogs, built by name-resolved resources. onCreate hides the title, calls
 * the four subclass hooks in a fixed order (layout, view lookup, listeners, logic), then sizes the
 * window. The window fills the display when matchParent is set; otherwise width and height come
 * from orientation, screen-size bands and mScale. Finally it applies gravity, blocks outside-touch
 * cancel and sets full-screen.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

/**
 * 对话框基类
 */

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * 适用于对话框里子元素比较多的情况，整个dialog就充满全屏
     */
    private boolean mMatchParent;

    /**
     * 设置对话框的高度和宽度占整个屏幕的的比例
     */
    private float mScale;

    /**
     * 设置对话框在屏幕中显示的位置，默认为居中
     */
    private int gravity_direction = Gravity.CENTER;

    // 初始化视图
    private void initView() {
        // 加载布局文件
        loadLayout();
        // 初始化控件
        findViewById();
        // 初始化监听器
        setListener();
        // 处理逻辑
        processLogic();
    }

    /**
     * mMatchParent stays false here, so onCreate always uses the scaled sizing for this
     * constructor.
     */
    public BaseDialog(Context context, float scale) {
        super(context, XResourceUtil.getStyleId(context,"sp_DialogStyle"));
        this.mScale = scale;
    }

    /**
     * The style string is parsed as a numeric resource id; a non-numeric string throws
     * NumberFormatException.
     */
    public BaseDialog(Context context, float scale,String style) {
        super(context, Integer.parseInt(style));
        this.mScale = scale;
    }

    /**
     * mScale keeps its default 0 here, so with matchParent false every scaled size in onCreate
     * comes out as 0.
     */
    public BaseDialog(Context context, boolean matchParent) {
        super(context, XResourceUtil.getStyleId(context,"sp_DialogStyle"));
        this.mMatchParent = matchParent;
    }

    public BaseDialog(Context context, float scale, int gravity) {
        super(context, XResourceUtil.getStyleId(context,"sp_DialogStyle"));
        this.mScale = scale;
        this.gravity_direction = gravity;
    }

    /**
     * Name-based lookup used by subclasses, e.g. findViewById("et_phone").
     */
    public View findViewById(String id) {
        return super.findViewById(XResourceUtil.getId(getContext(), id));
    }

    /**
     * 如果子类需要重新加载布局文件直接重写 loadLayout
     *
     * @param layoutId 布局文件的id
     */
    @Override
    public void setContentView(@LayoutRes int layoutId) {
        super.setContentView(layoutId);
    }

    /**
     * Resolves a layout name to its id; loadLayout implementations call this overload.
     */
    public void setContentView(String layoutId) {
        super.setContentView(XResourceUtil.getLayoutId(getContext(), layoutId));
    }

    // 设置布局
    protected abstract void loadLayout();

    // 对Dialog中布局文件中的控件进行初始化
    protected abstract void findViewById();

    // 设置监听
    protected abstract void setListener();

    // 处理逻辑
    protected abstract void processLogic();

    /**
     * requestWindowFeature must come before any content is set, which is why it precedes
     * super.onCreate and initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 初始化视图
        initView();

        Window window = this.getWindow();
        // 去除系统默认的背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Attributes are edited in place and only take effect when setAttributes is called below.
        WindowManager.LayoutParams lp = window.getAttributes();

        if (mMatchParent) {
            lp.width = CommonUtil.getWidthMetrics(getContext());
            lp.height = CommonUtil.getHeightMetrics(getContext());
        } else {
            // 横屏和竖屏由调整宽高的方式
            if (CommonUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait bands: 720 and above gives 420dp times mScale, 480 to 719 gives 380dp
                // times mScale. With scale 1 and a width of 1080 the result is 420dp.
                int screenWidth = CommonUtil.getScreenWidth(getContext());
                // 720以上的分辨率
                if (screenWidth >= 720) {
                    // 竖屏宽度
                    lp.width = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (screenWidth >= 480) {
                    lp.width = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    int width = CommonUtil.getWidthMetrics(getContext());
                    // Below 480 the width ignores mScale and takes 90% of the width metrics, e.g.
                    // 400 becomes 360.
                    lp.width = width * 9 / 10;

                }
                // 竖屏高度
                lp.height = (int) (lp.width * 1.0666667F * mScale);
            } else {
                // 横屏高度
                int screenHeight = CommonUtil.getScreenHeight(getContext());
                if (screenHeight >= 720) {
                    lp.height = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (screenHeight >= 480) {
                    lp.height = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    int height = CommonUtil.getHeightMetrics(getContext());
                    // Smallest landscape band: 88% of the height metrics times mScale, e.g.
                    // 400*0.88*1 gives 352.
                    lp.height = (int) (height * 0.88F * mScale);
                }
                // 横屏宽度
                lp.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 16;
            }
        }
        lp.gravity = gravity_direction;
        window.setAttributes(lp);

        // Touches outside the window do not close the dialog; only subclass actions such as the
        // back icon dismiss it.
        setCanceledOnTouchOutside(false);
        // FLAG_FULLSCREEN hides the status bar while the dialog is showing.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
