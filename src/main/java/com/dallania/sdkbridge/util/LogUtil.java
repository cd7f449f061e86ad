package com.dallania.sdkbridge.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dallania.sdkbridge.config.SdkConfig;
import com.unity3d.player.UnityPlayer;

/**
 * Debug log behind the config's ShowLog switch. Errors are always logged.
 */
public class LogUtil {
    /**
     * Off until ReadLogConfig runs. It is public, so it can also be set directly.
     */
    public static boolean isShowLog = false;

    public static void ReadLogConfig(Context context) {
        // parseBoolean gives true only for "true", in any case, so an unset value ("") means off.
        isShowLog = Boolean.parseBoolean(SdkConfig.getInstance().preReadParam("ShowLog", context));
    }

    public static void Log(String tag, String msg) {
        if (isShowLog) {
            android.util.Log.d(tag, msg);
        }
    }

    /**
     * With the switch on, also toasts the message on the current activity's UI thread.
     */
    public static void LogAndToast(String tag, String msg) {
        Log(tag, msg);
        final Activity activity = UnityPlayer.currentActivity;
        // A null activity, as before Unity has one, just skips the toast.
        if (isShowLog && activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void LogError(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
