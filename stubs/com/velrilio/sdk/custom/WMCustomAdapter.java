package com.velrilio.sdk.custom;

import android.util.Log;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.BidPrice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for what the mediation SDK's custom adapter bases share. The SDK creates an adapter by
 * class name, sets what it knows of the placement (bidding type, channel id, header-bidding
 * response), then loads it; the adapter answers through the call... methods. Each answer is
 * logged under "WindMill" as "Class.event(detail)" and kept in getEvents().
 * Bidding types: 1 client bidding (the adapter reports a BidPrice), 0 server bidding (the
 * adapter loads with getHbResponseStr()), any other value (the default, -1) a plain waterfall.
 */
public abstract class WMCustomAdapter {
    private final List<String> events = new ArrayList<>();
    private int biddingType = -1;
    private String channelId;
    private String hbResponseStr;

    public abstract boolean isReady();

    public abstract void destroyAd();

    /** Called by the SDK with the auction's outcome for this adapter's bid. */
    public void notifyBiddingResult(boolean isWin, String price, Map<String, Object> extra) {
    }

    public void callLoadSuccess() {
        report("callLoadSuccess()");
    }

    public void callLoadFail(WMAdapterError error) {
        report("callLoadFail(" + error + ")");
    }

    public void callLoadBiddingSuccess(BidPrice bidPrice) {
        report("callLoadBiddingSuccess(" + bidPrice.getPrice() + ")");
    }

    public int getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getHbResponseStr() {
        return hbResponseStr;
    }

    public void setHbResponseStr(String hbResponseStr) {
        this.hbResponseStr = hbResponseStr;
    }

    /** The answers so far, oldest first, e.g. "callLoadBiddingSuccess(0.0)", "callLoadSuccess()". */
    public List<String> getEvents() {
        return events;
    }

    protected void report(String event) {
        events.add(event);
        Log.i(WMLogUtil.TAG, getClass().getSimpleName() + "." + event);
    }
}
