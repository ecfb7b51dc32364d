/*
 * Gathers environment checks: the current process name, a static list of open Activities, and
 * three independent emulator heuristics. The heuristics are a missing light sensor, build
 * properties, and an Intel or AMD CPU in /proc/cpuinfo. Each check reads the system on every call
 * and caches nothing, and combining the heuristics is left to the caller. getIMEI delegates to
 * XDeviceManager, so it inherits that class's stored fallback ID.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备检测(模拟器)、进程名和SDK打开的Activity列表
 */
public class XDevicesUtil {
    /**
     * Holds strong references until removeActivity is called, so each add needs a matching remove;
     * it is a plain ArrayList with no synchronization.
     */
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // List.remove drops only the first equal entry, so an activity added twice stays listed
        // once.
        sActivities.remove(activity);
    }

    /**
     * 当前进程名,取不到时为null
     */
    public static String getAppProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which is why the loop is guarded and the method
        // can return null.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matching on the pid selects this process's own entry, so a secondary process
                // gets its own name rather than the main one.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 没有光线传感器(模拟器特征)
     */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Returns true when the system reports no light sensor at all.
        return manager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /**
     * 系统属性带有模拟器特征
     */
    public static boolean isFeatures() {
        // Any single match returns true. The FINGERPRINT substring checks ignore case, but the
        // "generic" prefix check does not, and the brand/device test needs both to start with
        // "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * CPU为intel/amd(模拟器特征)
     */
    public static boolean checkIsNotRealPhone() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            StringBuilder cpuInfo = new StringBuilder();
            String line;
            // Lines are joined without separators; only a substring search follows, so the lost
            // line breaks do not matter.
            while ((line = reader.readLine()) != null) {
                cpuInfo.append(line);
            }
            String info = cpuInfo.toString().toLowerCase();
            // Lower-casing first lets vendor strings such as "GenuineIntel" and "AuthenticAMD"
            // match the lowercase needles.
            return info.contains("intel") || info.contains("amd");
        } catch (IOException e) {
            // An unreadable cpuinfo is treated as a real phone.
            return false;
        }
    }

    public static String getIMEI(Context context) {
        return XDeviceManager.getInstance().getImei(context);
    }
}
