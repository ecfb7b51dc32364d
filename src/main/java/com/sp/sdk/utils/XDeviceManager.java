/*
 * Provides a device identifier and package details from the Android framework. getImei(Context)
 * first asks the two-argument overload for the telephony device ID. When that yields nothing, it
 * falls back to a random ID kept in the SDK preference file under DEVICE_ID_KEY, so later calls
 * return the same value until app data is cleared. The static helpers query PackageManager and
 * turn a missing package into an empty or "not installed" result instead of an exception.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sp.sdk.entity.InstallAppInfo;

import java.util.UUID;

/**
 * 设备和应用信息
 */
public class XDeviceManager {
    /**
     * Preference key under which the generated fallback ID is stored through XPreferenceUtil.
     */
    private static final String DEVICE_ID_KEY = "sp_device_id";
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final XDeviceManager INSTANCE = new XDeviceManager();

    private XDeviceManager() {
    }

    public static XDeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * 设备IMEI; 读不到时为本机生成并保存的固定ID
     */
    public String getImei(Context context) {
        // An empty default makes any missing or unreadable IMEI drop through to the stored
        // fallback below.
        String imei = getImei(context, "");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String deviceId = (String) XPreferenceUtil.getPreference(context, DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(deviceId)) {
            // A UUID without its four hyphens is 32 hex characters; it is generated only once,
            // because the saved value is found on every later call.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            XPreferenceUtil.savePreference(context, DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    /**
     * 设备IMEI; 读不到(无权限或无此设备号)时返回defaultValue
     */
    public String getImei(Context context, String defaultValue) {
        try {
            // A null manager also ends at defaultValue, because the resulting NullPointerException
            // is caught like any other exception.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            // 没有READ_PHONE_STATE权限或系统不再开放IMEI
        }
        return defaultValue;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is turned into "", and an unknown own package also gives "", so
            // callers never receive null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is the integer build number; an uninstalled package gives (false, 0)
            // rather than throwing.
            return new InstallAppInfo(true, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new InstallAppInfo(false, 0);
        }
    }
}
