package com.vungle.ads;

import android.util.Log;

/** Stand-in for the Vungle SDK's privacy settings; each setting is logged under the tag "Vungle". */
public class VunglePrivacySettings {

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.i(VungleAds.TAG, "setGDPRStatus(" + optIn + ", " + consentMessageVersion + ")");
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        Log.i(VungleAds.TAG, "setCOPPAStatus(" + isUserCoppa + ")");
    }

    public static void setPublishAndroidId(boolean publishAndroidId) {
        Log.i(VungleAds.TAG, "setPublishAndroidId(" + publishAndroidId + ")");
    }
}
