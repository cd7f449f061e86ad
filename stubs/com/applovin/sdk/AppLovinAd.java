package com.applovin.sdk;

/** Stand-in for an AppLovin ad: an ad served for a zone (null or empty: the default zone). */
public class AppLovinAd {
    private final String zoneId;

    public AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AppLovinAd(" + zoneId + ")";
    }
}
