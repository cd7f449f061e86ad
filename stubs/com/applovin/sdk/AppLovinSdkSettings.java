package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK's settings: the creative debugger has no effect here. */
public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
    }
}
