package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mediation SDK's full-screen (interstitial) adapter base: after a load the SDK
 * calls showAd, and the adapter reports the video's course.
 */
public abstract class WMCustomInterstitialAdapter extends WMCustomAdapter {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract void showAd(Activity activity, HashMap<String, String> extra, Map<String, Object> serverExtra);

    public void callVideoAdShow() {
        report("callVideoAdShow()");
    }

    public void callVideoAdClick() {
        report("callVideoAdClick()");
    }

    public void callVideoAdPlayComplete() {
        report("callVideoAdPlayComplete()");
    }

    public void callVideoAdClosed() {
        report("callVideoAdClosed()");
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        report("callVideoAdPlayError(" + error + ")");
    }
}
