package com.mbridge.msdk.out;

/** Stand-in for a Mintegral ad campaign; its texts would come from the ad server, so here empty. */
public class Campaign {

    public String getAppName() {
        return "";
    }

    public String getAppDesc() {
        return "";
    }

    public String getAdCall() {
        return "";
    }
}
