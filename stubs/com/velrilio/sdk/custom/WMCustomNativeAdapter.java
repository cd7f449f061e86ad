package com.velrilio.sdk.custom;

import android.content.Context;

import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mediation SDK's native adapter base: the SDK sets the native ad type it wants
 * (default 0), loads, then takes getNativeAdDataList() and renders each ad (e.g. through
 * BannerViewManager).
 */
public abstract class WMCustomNativeAdapter extends WMCustomAdapter {
    private int nativeAdType;

    public abstract void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract List<WMNativeAdData> getNativeAdDataList();

    public void callLoadSuccess(List<WMNativeAdData> list) {
        report("callLoadSuccess(" + (list == null ? 0 : list.size()) + " ads)");
    }

    public int getNativeAdType() {
        return nativeAdType;
    }

    public void setNativeAdType(int nativeAdType) {
        this.nativeAdType = nativeAdType;
    }
}
