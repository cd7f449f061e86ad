package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK's settings: holds what the app sets. */
public class AppLovinSdkSettings {
    private boolean creativeDebuggerEnabled = true;

    public AppLovinSdkSettings(Context context) {
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }
}
