package com.vungle.ads;

import android.content.Context;

/** Stand-in for a Vungle interstitial ad. */
public class InterstitialAd extends FullscreenAd {

    /**
     * This stub ignores adConfig; Vungle applies its options to the ad.
     */
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }
}
