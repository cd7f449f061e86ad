package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Vungle SDK's entry point. init answers on the main looper: it succeeds with an
 * app id and is refused without one; each init replaces the last, so the SDK counts as initialised
 * after a successful init only. Ads load only then. No ad server is called.
 */
public class VungleAds {
    static final String TAG = "Vungle";
    private static boolean initialized;

    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = !TextUtils.isEmpty(appId);
            Log.i(TAG, "init(" + appId + ") initialized " + initialized);
            if (initialized) {
                listener.onSuccess();
            } else {
                listener.onError(new VungleError(1, "App id is empty"));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getSdkVersion() {
        // Fixed text here; the real SDK returns its version string.
        return "stand-in";
    }
}
