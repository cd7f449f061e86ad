package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for a Pangle banner request: the size asked for. */
public class PAGBannerRequest {
    final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) {
        this.size = size;
    }
}
