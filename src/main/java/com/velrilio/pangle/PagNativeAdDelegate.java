/*
 * Defines what a native ad loader provides to the adapter: it loads by placement id, reports the
 * outcome through PagNativeAdListener, then exposes readiness and the loaded ad data, and accepts
 * bidding win or loss prices.
 */
package com.velrilio.pangle;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;

public abstract class PagNativeAdDelegate {

    public abstract void loadAd(String placementId);

    public interface PagNativeAdListener {
        void onNativeAdLoadSuccess(List<WMNativeAdData> list, Object price);

        void onNativeAdFailToLoad(WMAdapterError adError);
    }

    public abstract boolean isReady();

    public abstract List<WMNativeAdData> getNativeAdDataList();

    /**
     * 竞价失败时回调
     */
    public abstract void notifyBiddingLoss(double winEcpm, String lossReason, String winAdnId);

    /**
     * 竞价胜利时回调
     */
    public abstract void notifyBiddingWin(double winCpm);
}
