package com.velrilio.sdk.custom;

import android.content.Context;
import android.util.Log;

import com.velrilio.sdk.base.WMLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mediation SDK's base of a custom network's proxy. The SDK creates the proxy by
 * class name and calls initializeADN with the network's settings; the proxy answers through
 * callInitSuccess / callInitFail. Each answer is logged under "WindMill" as
 * "Class.event(detail)" and kept in getEvents().
 */
public abstract class WMCustomAdapterProxy {
    private final List<String> events = new ArrayList<>();

    public abstract void initializeADN(Context context, Map<String, Object> extra);

    public abstract int getAdapterSdkVersion();

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract String getNetworkSdkVersion();

    /** Called by the SDK when the app changes its privacy settings in WindMillAd. */
    public void notifyPrivacyStatusChange() {
    }

    public void callInitSuccess() {
        report("callInitSuccess()");
    }

    public void callInitFail(int code, String message) {
        report("callInitFail(" + code + ":" + message + ")");
    }

    /** The answers so far, oldest first, e.g. "callInitSuccess()". */
    public List<String> getEvents() {
        return events;
    }

    private void report(String event) {
        events.add(event);
        Log.i(WMLogUtil.TAG, getClass().getSimpleName() + "." + event);
    }
}
