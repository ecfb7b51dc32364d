/*
 * Loads the SDK's two asset property files into static maps. It also records the isReview flag and
 * the channel API, starts the X5 web core and crash reporting, and derives the channel flag that
 * getJrttType returns. The maps stay null until init has run, so init must come before any getter;
 * MasterAPI.init reads getSdkBaseConfig and getJrttType and so depends on this order.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

public class MainSDK {

    private static Map<String, String> mGameConfig, mSdkBaseConfig;
    public static boolean isReview;
    private static int jrttStatus = 0;

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    public static int getJrttType() {
        return jrttStatus;
    }

    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static void init(Context context, IChannelAPI api, boolean isReview) {
        MainSDK.isReview = isReview;
        MainController.getInstance().setChannelAPI(api);
        // The X5 core loads asynchronously; only the view-init result is logged, and init carries
        // on without waiting for it.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("SPSDK", " x5内核加载是否成功 " + isX5Core);
            }
        });

        mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "plugin_config.properties");

        if (mSdkBaseConfig == null) {
            throw new RuntimeException("文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
        }

        mGameConfig = CommonUtil.getAssetPropConfig(context, "game_config.properties");

        if (mGameConfig == null) {
            throw new RuntimeException("文件'game_config.properties'未找到,请添加该文件至Assets目录下");
        }
        // Any sp_channel value containing the substring jrtt sets jrttStatus to 1, for example
        // "jrtt_01"; nothing here sets it back to 0. The sp_channel key must be present in
        // game_config.properties.
        if (mGameConfig.get("sp_channel").contains("jrtt")){
            jrttStatus = 1;
        }
        String buglyId = mSdkBaseConfig.get("bugly_id");
        initBugly(context,buglyId);
    }

    private static void initBugly(Context context,String buglyId) {
        String packageName = context.getPackageName();
        String processName = XDevicesUtil.getAppProcessName(context);
        // A null process name counts as the main process, so uploads stay enabled when the process
        // name cannot be found.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(packageName);
        strategy.setAppVersion(XDeviceManager.getVersionName(context));
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, buglyId, false, strategy);
    }

}
