package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for a Pangle native ad's texts; they would come from the ad server, so here empty. */
public class PAGNativeAdData {

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getButtonText() {
        return "";
    }
}
