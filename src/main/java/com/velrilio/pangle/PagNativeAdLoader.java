/*
 * Asks Pangle for native ads and keeps two parallel lists, the raw ads and their wrappers, both
 * appended on every successful load callback. The listener gets the whole accumulated wrapper list
 * each time. Readiness, getNativeAdDataList and the win or loss notices therefore act on every ad
 * delivered so far, not only the latest. A load error goes on as a WMAdapterError and leaves both
 * lists as they were. Each wrapper reads its texts from Pangle when asked, and turns Pangle's show
 * and click callbacks into the mediation SDK's impression and click records.
 */
package com.velrilio.pangle;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads Pangle native ads for a placement and hands them to the listener as WMNativeAdData, with
 * the price from the ad's media extra "price" (null when missing). Readiness, the list and the
 * bidding notices all refer to the ads loaded so far.
 */
public class PagNativeAdLoader extends PagNativeAdDelegate {
    private final WMCustomNativeAdapter adapter;
    private final PagNativeAdListener listener;
    /**
     * Appended together with nativeAdDataList in onAdLoaded, so both stay the same length and
     * index i in one matches index i in the other; nothing in this class removes entries.
     */
    private final List<PAGNativeAd> nativeAds = new ArrayList<>();
    private final List<WMNativeAdData> nativeAdDataList = new ArrayList<>();

    public PagNativeAdLoader(WMCustomNativeAdapter adapter, PagNativeAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void loadAd(String placementId) {
        PAGNativeAd.loadAd(placementId, new PAGNativeRequest(), new PAGNativeAdLoadListener() {
            @Override
            public void onAdLoaded(PAGNativeAd pagNativeAd) {
                SigmobLog.i(adapter.getClass().getSimpleName() + " onAdLoaded");
                nativeAds.add(pagNativeAd);
                nativeAdDataList.add(new PagNativeAdData(pagNativeAd));
                Map<String, Object> mediaExtraInfo = pagNativeAd.getMediaExtraInfo();
                // A missing map or a missing key both give null; the value reaches the listener as
                // the raw Object, with no conversion to a number.
                Object price = mediaExtraInfo != null ? mediaExtraInfo.get("price") : null;
                // The same list instance is passed on each load, so a listener that keeps it sees
                // later ads appear in it.
                listener.onNativeAdLoadSuccess(nativeAdDataList, price);
            }

            @Override
            public void onError(int code, String message) {
                SigmobLog.i(adapter.getClass().getSimpleName() + " onError:" + code + ":" + message);
                // No list is touched here, so after earlier successes isReady still returns true.
                listener.onNativeAdFailToLoad(new WMAdapterError(code, message));
            }
        });
    }

    @Override
    public boolean isReady() {
        return !nativeAds.isEmpty();
    }

    @Override
    public List<WMNativeAdData> getNativeAdDataList() {
        // Returns the internal list itself, not a copy.
        return nativeAdDataList;
    }

    @Override
    public void notifyBiddingLoss(double winEcpm, String lossReason, String winAdnId) {
        // Every loaded ad gets the notice; with none loaded the loop does nothing.
        for (PAGNativeAd ad : nativeAds) {
            ad.loss(winEcpm, lossReason, winAdnId);
        }
    }

    @Override
    public void notifyBiddingWin(double winCpm) {
        for (PAGNativeAd ad : nativeAds) {
            ad.win(winCpm);
        }
    }

    /** One Pangle native ad as the mediation SDK's model; the rendered view is registered with Pangle. */
    private static class PagNativeAdData extends WMNativeAdData {
        private final PAGNativeAd ad;

        PagNativeAdData(PAGNativeAd ad) {
            this.ad = ad;
        }

        @Override
        public String getTitle() {
            return ad.getNativeAdData().getTitle();
        }

        @Override
        public String getDesc() {
            return ad.getNativeAdData().getDescription();
        }

        @Override
        public String getCTAText() {
            return ad.getNativeAdData().getButtonText();
        }

        @Override
        public void bindViewForInteraction(View view) {
            // The view must be a ViewGroup or the cast throws ClassCastException; it is both the
            // container and the only view registered for clicks.
            ad.registerViewForInteraction((ViewGroup) view, Collections.singletonList(view), new PAGNativeAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    recordImpression();
                }

                @Override
                public void onAdClicked() {
                    recordClick();
                }
            });
        }
    }
}
