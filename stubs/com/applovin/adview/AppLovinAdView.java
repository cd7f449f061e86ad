package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

/**
 * Stand-in for AppLovin's banner view: loadNextAd fills (on the main looper); a loaded ad is
 * displayed while the view is on screen (attached to a window) and hidden when it leaves; a tap
 * is a click; destroy drops the ad and the listeners.
 */
public class AppLovinAdView extends FrameLayout {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;
    private boolean displayed;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
        setOnClickListener(v -> {
            if (ad != null && clickListener != null) {
                clickListener.adClicked(ad);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /** The view never opens a full screen or leaves the app here, so it has no such events. */
    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    public void loadNextAd() {
        // Always fills and never calls failedToReceiveAd, unlike AppLovin, whose load can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new AppLovinAd(zoneId);
            if (loadListener != null) {
                loadListener.adReceived(ad);
            }
            if (isAttachedToWindow()) {
                display();
            }
        });
    }

    public void destroy() {
        ad = null;
        displayed = false;
        loadListener = null;
        clickListener = null;
        displayListener = null;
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
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        }
    }

    private void display() {
        if (ad != null && !displayed) {
            displayed = true;
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
        }
    }
}
