/*
 * Reads two screen measurements from the current Unity activity: the status bar height in pixels,
 * taken from the platform's dimension resource, and the largest of the four display cutout safe
 * insets. Both methods catch any exception, log it and return 0, so a caller gets 0 whenever the
 * value cannot be read.
 */
package com.dallania.cutout;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class CutOutUtil
{
    private static final String TAG = "CutOutUtil";

    /**
     * Looks up the framework dimen "status_bar_height" by name. getIdentifier returns 0 when no
     * such resource exists, which leaves the result at 0. getDimensionPixelSize converts the
     * dimension to whole pixels for this display.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try{
            Context context = UnityPlayer.currentActivity;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }catch (Exception ex){
            Log.e(TAG, "getStatusBarHeight: ", ex);
        }
        return statusBarHeight;
    }

    public static int getCutOutHeight()
    {
        int maxCutOutHeight = 0;
        try{
            Activity activity = UnityPlayer.currentActivity;
            // DisplayCutout exists only from Android P (API 28), so on older versions this returns
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View rootView = activity.getWindow().getDecorView();
                DisplayCutout displayCutout = rootView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    // A cutout that reports no bounding rects is treated as no cutout.
                    if (displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() != 0) {
                        int safeInsetTop = displayCutout.getSafeInsetTop();
                        int safeInsetBottom = displayCutout.getSafeInsetBottom();
                        int safeInsetLeft = displayCutout.getSafeInsetLeft();
                        int safeInsetRight = displayCutout.getSafeInsetRight();
                        int[] cutOutSize = new int[]{safeInsetTop, safeInsetBottom, safeInsetLeft, safeInsetRight};

                        // Keeps the largest inset from any side, not only the top. For example,
                        // insets of top 0, bottom 0, left 96 and right 0, as in landscape, give
                        // 96.
                        for(int i = 0; i < 4; i++) {
                            if (cutOutSize[i] > maxCutOutHeight) {
                                maxCutOutHeight = cutOutSize[i];
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            Log.e(TAG, "getCutOutHeight: ", ex);
        }
        return maxCutOutHeight;

    }
}
