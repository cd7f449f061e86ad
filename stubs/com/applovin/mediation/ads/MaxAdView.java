package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for the MAX banner view: an empty ad unit id is refused; loadAd fills (on the main
 * looper); a loaded ad is displayed while the view is on screen (attached to a window) and hidden
 * when it leaves; a tap is a click; no server refreshes it; destroy drops the ad and the listener.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("No ad unit ID specified");
        }
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (ad != null && listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Extra parameters tune what an ad server sends; none is called here. */
    public void setExtraParameter(String key, String value) {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        // Always fills; onAdLoadFailed is never called, though a MAX load can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new MaxAd(adUnitId);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (isAttachedToWindow()) {
                display();
            }
        });
    }

    public void destroy() {
        ad = null;
        displayed = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (displayed) {
            displayed = false;
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        }
    }

    private void display() {
        if (ad != null && !displayed) {
            displayed = true;
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        }
    }
}
