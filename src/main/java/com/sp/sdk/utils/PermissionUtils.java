/*
 * Checks runtime permissions on an Activity and requests any that are not granted. It then returns
 * false, so the caller waits for onRequestPermissionsResult with the same requestCode.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查: 已授权返回true, 否则发起申请并返回false(结果回到onRequestPermissionsResult)
 */
public class PermissionUtils {

    public static boolean cheackPermissionAndRequest(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous; the grant or refusal arrives later in the activity's
        // callback.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    public static boolean cheackMorePermissionAndRequest(Activity activity, String[] permissions, int requestCode) {
        // Only permissions not yet granted are requested. An empty input array counts as fully
        // granted and returns true.
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        return false;
    }
}
