/*
 * Reads one application-level meta-data entry from the manifest and returns it as text. It returns
 * null when the meta-data block or the key is absent, or when the package lookup fails.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中application的meta-data
 */
public class SDKManagerUtils {

    public static String getMetaValues(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            // String.valueOf turns non-string values into text, so a numeric entry such as 100
            // comes back as "100".
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package name cannot be resolved; the error is printed
            // and null is returned.
            e.printStackTrace();
            return null;
        }
    }
}
