/*
 * Base for the SDK's popup windows. The constructor sets focus, outside-touch dismissal, a
 * transparent background and touchability, then calls loadViewLayout. Next it applies the given
 * width and WRAP_CONTENT height, then runs findViewById, setListener and processLogic.
 * loadViewLayout must call one of the setContentView overloads, because view lookups here go
 * through mContentView.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sp.sdk.utils.XResourceUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener{

    protected Context mContext;
    protected View mContentView;
    /**
     * Set only by the three-argument constructor; it stays 0 otherwise.
     */
    protected int  mDirection;

    public BasePopupWindow(Context context, int width) {
        super(context);
        init(context,width);
    }

    public BasePopupWindow(Context context, int direction,int width) {
        super(context);
        mDirection = direction;
        init(context,width);
    }

    /**
     * The hooks run inside the superclass constructor, before subclass field initializers. A
     * subclass field that has an initializer would overwrite whatever a hook assigned to it.
     */
    private void init(Context context,int width){
        this.mContext = context;
        // 设置可以获取焦点
        this.setFocusable(true);
        // 触摸其他地方消失
        this.setOutsideTouchable(true);
        // 设置弹窗内容区域背景色透明
        this.setBackgroundDrawable(new ColorDrawable());
        // 设置可以点击
        this.setTouchable(true);
        // 获取加载布局文件
        loadViewLayout();
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 初始化控件
        findViewById();
        // 监听器初始化
        setListener();
        // 处理逻辑
        processLogic();
    }

    /**
     * 设置布局文件
     */
    public abstract void loadViewLayout();

    /**
     * 初始化控件
     */
    public abstract void findViewById();

    /**
     * 设置监听
     */
    public abstract void setListener();

    /**
     * 对PopupWindow的逻辑处理
     */
    public abstract void processLogic();

    /**
     * Looks up within mContentView; calling this before any setContentView overload throws
     * NullPointerException.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public View findViewById(String id) {
        return mContentView.findViewById(XResourceUtil.getId(mContext,id));
    }

    public void setContentView(View view){
        mContentView = view;
        super.setContentView(mContentView);
    }

    public void setContentView(int id){
        // Inflated with a null parent, so the root element's layout parameters are not applied;
        // the size comes from setWidth and setHeight.
        mContentView = LayoutInflater.from(mContext).inflate(id,null);
        super.setContentView(mContentView);
    }

    public void setContentView(String id){
        mContentView = LayoutInflater.from(mContext).inflate(
                XResourceUtil.getLayoutId(mContext,id),null);
        super.setContentView(mContentView);
    }
    public View getContentView(){
        return mContentView;
    }

    /**
     * Closes the popup through the platform dismiss.
     */
    public void dismissAnimation(){
        super.dismiss();
    }
}
