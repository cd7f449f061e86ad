package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the AppLovin SDK's privacy settings, kept in the app's preferences. */
public class AppLovinPrivacySettings {
    private static final String HAS_USER_CONSENT = "has_user_consent";
    private static final String AGE_RESTRICTED_USER = "age_restricted_user";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean(HAS_USER_CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return prefs(context).getBoolean(HAS_USER_CONSENT, false);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        prefs(context).edit().putBoolean(AGE_RESTRICTED_USER, isAgeRestrictedUser).apply();
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return prefs(context).getBoolean(AGE_RESTRICTED_USER, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }
}
