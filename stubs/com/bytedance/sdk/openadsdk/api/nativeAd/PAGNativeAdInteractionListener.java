package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for the Pangle native ad interaction listener. */
public interface PAGNativeAdInteractionListener {
    void onAdShowed();

    void onAdClicked();
}
