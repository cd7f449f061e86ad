package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for IronSource's demand-only banner listener: each call names its placement. */
public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String placementId);

    void onBannerAdLoadFailed(String placementId, IronSourceError error);

    void onBannerAdShown(String placementId);

    void onBannerAdClicked(String placementId);

    void onBannerAdLeftApplication(String placementId);
}
