package com.czhj.sdk.logger;

import android.util.Log;

/** Stand-in for the logger of the mediation SDK's core library; it writes to the Android log. */
public class SigmobLog {
    public static final String TAG = "Sigmob";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
