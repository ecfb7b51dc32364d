/*
 * Wraps one private preference file for the SDK. savePreference picks the typed put method from
 * the runtime class of the value. getPreference picks the typed getter from the runtime class of
 * the default. A key must therefore be read with a default of the same type it was saved with.
 * Writes go through apply, which updates memory at once and disk in the background.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences存取,按值的类型保存,按默认值的类型读取
 */
public class XPreferenceUtil {
    private static final String FILE_NAME = "sp_sdk_preference";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Double, Short and any other type fall through to the string branch and are stored as
        // their toString text.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory map before returning, so an immediate getPreference
        // already sees the new value.
        editor.apply();
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        // A default of the wrong type for a stored key makes the typed getter throw
        // ClassCastException, for example reading an int key with "" as the default.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default also lands here and reads the key as a string, returning null when it is
        // absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void setParam(Context context, String key, Object value) {
        // Same behaviour as savePreference; it only forwards the call.
        savePreference(context, key, value);
    }
}
