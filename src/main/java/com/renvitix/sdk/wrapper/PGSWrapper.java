/*
 * Checks whether Google Play Services is available to an Activity, shows the user a Toast hint
 * that matches the status code, and returns that code, possibly remapped. checkGooglePlayServices
 * gets the status from GoogleApiAvailability and hands it to MapErrorCode. MapErrorCode first
 * probes whether the Play Store, Play Games and Google Play services packages are installed. It
 * then picks a message by status and, for SERVICE_INVALID, by which of those packages are present.
 * HandleToast posts each message to the UI thread.
 */
package com.renvitix.sdk.wrapper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PGSWrapper {
    public static final String TAG = "PGSWrapper";
    /**
     * The caller gets MapErrorCode's result, not the raw availability status, so a SUCCESS status
     * comes back as SERVICE_INVALID.
     */
    public static int checkGooglePlayServices(Activity activity) {

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        int status = availability.isGooglePlayServicesAvailable(activity);

        return MapErrorCode(status, activity);
    }

    public static int MapErrorCode(int errorCode, Activity activity) {
        // All three package checks run before the switch on every call, even for codes with no
        // message, because their results go into the log line and decide the hint below.
        boolean isPlayStoreInstalled = IsAppInstalled("com.android.vending", activity);
        boolean isPlayGamesInstalled = IsAppInstalled("com.google.android.play.games", activity);
        boolean isGMSInstalled = IsAppInstalled("com.google.android.gms", activity);
        Log.i(TAG, "MapErrorCode errorCode:" + errorCode + " isPlayStoreInstalled:" + isPlayStoreInstalled + " isPlayGamesInstalled:" + isPlayGamesInstalled + " isGMSInstalled:" + isGMSInstalled);
        // Cases that only break show no message and keep the code. Codes with no case at all,
        // since there is no default, pass through the switch the same way.
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                // SUCCESS is reported through the same path as SERVICE_INVALID
                errorCode = ConnectionResult.SERVICE_INVALID;
                break;
            case ConnectionResult.SERVICE_MISSING:
                HandleToast("Google Play Services is missing,Please install it", activity);
                break;
            case ConnectionResult.SERVICE_UPDATING:
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                HandleToast("Google Play Services is outdated,Please update it", activity);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                HandleToast("Google Play Services is disabled,Please enable it", activity);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                HandleToast("Sign in required,Please login", activity);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                HandleToast("Invalid account,Please login again", activity);
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                break;
            case ConnectionResult.NETWORK_ERROR:
                HandleToast("Network error,Please check your network", activity);
                break;
            case ConnectionResult.INTERNAL_ERROR:
                HandleToast("Internal error,Please try again", activity);
                break;
            case ConnectionResult.SERVICE_INVALID:
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                break;
            case ConnectionResult.CANCELED:
                break;
            case ConnectionResult.TIMEOUT:
                HandleToast("NetWork Timeout,Please try again later", activity);
                break;
            case ConnectionResult.INTERRUPTED:
                break;
            case ConnectionResult.API_UNAVAILABLE:
                break;
            case ConnectionResult.SIGN_IN_FAILED:
                break;

        }
        // This branch picks a hint based on which Google packages are present: first whether
        // services is installed, then whether both the Play Store and Play Games are installed.
        if(errorCode == ConnectionResult.SERVICE_INVALID) {
            if(!isGMSInstalled) {
                HandleToast("Google Play Services is currently unavailable. Please ensure it is installed or restart your device, then try again", activity);
            }
            else {
                // E.g. with services installed and the Play Store present but Play Games missing,
                // the "check if the device can access" hint is shown.
                if(isPlayGamesInstalled && isPlayStoreInstalled) {
                    HandleToast("Please check Google services connection and device time.", activity);
                }else {
                        HandleToast("Please check if the device can access Play Store and Play Games.", activity);
                }
            }
        }
        return errorCode;
    }

    private static void HandleToast(final String content,final Activity activity) {
        // 安全检查：确保Activity存在且未销毁
        if (activity == null || activity.isFinishing()) {
            Log.w("HandleToast", "Activity is null or finishing, cannot show Toast");
            return;
        }

        // runOnUiThread lets this be called from any thread, because a Toast has to be created and
        // shown on the UI thread; the Toast itself uses the application context.
        activity.runOnUiThread(() -> {
            try {
                Toast.makeText(activity.getApplicationContext(), content, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Any exception from building or showing the Toast is only logged, so a failed
                // hint never reaches the caller.
                Log.e("HandleToast", "Failed to show Toast", e);
            }
        });
    }


    /**
     * Looks the package up by name; NameNotFoundException means it is not installed, so the method
     * returns false instead of throwing.
     */
    public static boolean IsAppInstalled(String packageName,Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
