package com.applovin.adview;

/** Stand-in for AppLovin's banner display error codes. */
public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
