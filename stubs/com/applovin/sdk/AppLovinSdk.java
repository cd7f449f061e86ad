package com.applovin.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin SDK: one instance per SDK key (an empty key is refused), plus the
 * app's default instance, whose key would come from the manifest (none here). Initialising
 * always succeeds; no ad server is called.
 */
public class AppLovinSdk {
    public static final String VERSION = "stand-in";
    static final String TAG = "AppLovin";
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService = new AppLovinAdService();
    private String mediationProvider;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        return INSTANCES.computeIfAbsent("", k -> new AppLovinSdk(k, new AppLovinSdkSettings(context)));
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (TextUtils.isEmpty(sdkKey)) {
            throw new IllegalArgumentException("No SDK key specified");
        }
        return INSTANCES.computeIfAbsent(sdkKey, k -> new AppLovinSdk(k, settings));
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initializeSdk() {
        // Only logs here; AppLovin's initialisation contacts its servers.
        Log.i(TAG, "initialized, key " + sdkKey + ", mediation provider " + mediationProvider);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
