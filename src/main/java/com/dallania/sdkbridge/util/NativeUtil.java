package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed package.
 */
public class NativeUtil {

    /**
     * The package's versionName; "" when the package can't be read.
     */
    public static String getGameVersion(Context context) {
        try {
            // versionName itself can be null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.LogError("NativeUtil", "no package info: " + e);
            return "";
        }
    }
}
