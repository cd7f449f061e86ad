package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in part shared by the MAX full-screen ads: an empty ad unit id is refused; loadAd fills
 * (on the main looper); showAd uses the loaded ad up and plays it on the main looper: displayed,
 * what the format adds, hidden; destroy drops the ad and the listener.
 */
abstract class MaxFullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("No ad unit ID specified");
        }
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        // Always fills; onAdLoadFailed and onAdDisplayFailed are never called, unlike MAX.
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new MaxAd(adUnitId);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(shown);
                play(shown);
                listener.onAdHidden(shown);
            }
        });
    }

    /** What the format plays between displayed and hidden. */
    void play(MaxAd shown) {
    }

    public void destroy() {
        ad = null;
        listener = null;
    }
}
