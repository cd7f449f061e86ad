package com.vungle.ads;

/** Stand-in for the Vungle interstitial listener. */
public interface InterstitialAdListener extends BaseAdListener {
}
