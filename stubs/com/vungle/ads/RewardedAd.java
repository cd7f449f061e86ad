package com.vungle.ads;

import android.content.Context;

/** Stand-in for a Vungle rewarded ad: a played ad earns its reward. */
public class RewardedAd extends FullscreenAd {

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void played() {
        ((RewardedAdListener) listener).onAdRewarded(this);
    }
}
