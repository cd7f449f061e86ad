package com.velrilio.sdk.base;

import android.util.Log;

/** Stand-in for the mediation SDK's logger; it writes to the Android log under its tag. */
public class WMLogUtil {
    public static final String TAG = "WindMill";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
