/*
 * Base for the SDK's full-screen activities. onCreate hides the title bar, registers the activity
 * with XDevicesUtil (onDestroy removes it) and then runs five abstract hooks in a fixed order:
 * read extras, set the layout, look up views, attach listeners, run logic. Name-based overloads of
 * findViewById and setContentView resolve resource ids from their string names.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XResourceUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set; subclasses set their content later, in
        // loadViewLayout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        XDevicesUtil.addActivity(this);

        // Assigned before initView so that the hooks and the name-based lookups can already use
        // it.
        mContext = this;
        initView();
    }

    private void initView() {

        // View lookup has to follow loadViewLayout, otherwise the views it searches for do not
        // exist yet.
        getExtraParams();
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    protected abstract void getExtraParams();

    protected abstract void loadViewLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processLogic();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XDevicesUtil.removeActivity(this);
    }

    /**
     * Resolves the id by name at runtime, so a misspelled name finds no matching view.
     */
    public View findViewById(String idName) {
        return super.findViewById(XResourceUtil.getId(mContext, idName));
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void setContentView(String layoutId) {
        super.setContentView(XResourceUtil.getLayoutId(mContext, layoutId));
    }
}
