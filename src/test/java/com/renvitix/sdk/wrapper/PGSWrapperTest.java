/*
 * Tests PGSWrapper's Google Play Services check under Robolectric through the ConnectionResult
 * code it returns and the latest toast text. Which packages the package manager knows decides the
 * hint. With none installed the check returns SERVICE_MISSING. With the services and store
 * packages it returns SERVICE_INVALID, with a hint that changes once the games package is also
 * installed.
 */
package com.renvitix.sdk.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PGSWrapperTest {

    /**
     * Registers a bare PackageInfo with Robolectric's package manager, which is enough for the
     * wrapper to see that package name as installed.
     */
    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void missingServicesAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(ConnectionResult.SERVICE_MISSING, PGSWrapper.checkGooglePlayServices(activity));
        assertEquals("Google Play Services is missing,Please install it", ShadowToast.getTextOfLatestToast());

        // MapErrorCode returns the code it is given and shows that code's message as a toast.
        assertEquals(ConnectionResult.SERVICE_INVALID, PGSWrapper.MapErrorCode(ConnectionResult.SERVICE_INVALID, activity));
        assertEquals("Google Play Services is currently unavailable. Please ensure it is installed or restart your device, then try again",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presentServicesGiveAHintByTheStoreAndGamesPackages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        install(activity, "com.google.android.gms");
        install(activity, "com.android.vending");
        assertEquals(ConnectionResult.SERVICE_INVALID, PGSWrapper.checkGooglePlayServices(activity));
        assertEquals("Please check if the device can access Play Store and Play Games.", ShadowToast.getTextOfLatestToast());

        install(activity, "com.google.android.play.games");
        // Adding the games package keeps the code but moves the hint to the services connection
        // and device time.
        assertEquals(ConnectionResult.SERVICE_INVALID, PGSWrapper.checkGooglePlayServices(activity));
        assertEquals("Please check Google services connection and device time.", ShadowToast.getTextOfLatestToast());
    }
}
