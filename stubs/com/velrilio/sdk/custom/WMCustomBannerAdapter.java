package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.View;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

/**
 * Stand-in for the mediation SDK's banner adapter base: after a load the SDK takes
 * getBannerView() and puts it on screen.
 */
public abstract class WMCustomBannerAdapter extends WMCustomAdapter {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract View getBannerView();

    public void callBannerAdShow() {
        report("callBannerAdShow()");
    }

    public void callBannerAdClick() {
        report("callBannerAdClick()");
    }

    public void callBannerAdClosed() {
        report("callBannerAdClosed()");
    }

    public void callBannerAdShowError(WMAdapterError error) {
        report("callBannerAdShowError(" + error + ")");
    }
}
