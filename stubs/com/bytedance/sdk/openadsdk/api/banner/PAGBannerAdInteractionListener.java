package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for the Pangle banner interaction listener. */
public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
