/*
 * The IronSource stub calls only ready, opened, closed and show-failed.
 */
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for IronSource's demand-only interstitial listener: each call names its placement. */
public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String placementId);

    void onInterstitialAdLoadFailed(String placementId, IronSourceError error);

    void onInterstitialAdOpened(String placementId);

    void onInterstitialAdClosed(String placementId);

    void onInterstitialAdShowFailed(String placementId, IronSourceError error);

    void onInterstitialAdClicked(String placementId);
}
