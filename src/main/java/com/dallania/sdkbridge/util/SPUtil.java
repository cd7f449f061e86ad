/*
 * Stores and reads single values in the private sdk_data preferences file, choosing the typed
 * SharedPreferences call from the runtime class of the value or default.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences, typed by the value: Integer, Long, Float, Boolean, else String.
 */
public class SPUtil {
    private static final String FILE_NAME = "sdk_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Any other type, such as a Double, falls to the string branch: storing 1.5d keeps the
        // String "1.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The stored value of the default's type, or the default when none is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A null or unlisted default reads a string, and SharedPreferences throws
        // ClassCastException when the key was stored under another type.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
