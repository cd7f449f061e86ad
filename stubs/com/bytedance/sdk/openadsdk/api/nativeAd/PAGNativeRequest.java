package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for a Pangle native ad request (no options are used here). */
public class PAGNativeRequest {
}
