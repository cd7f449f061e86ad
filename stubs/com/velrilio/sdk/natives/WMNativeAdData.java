package com.velrilio.sdk.natives;

import android.view.View;

/**
 * Stand-in for the mediation SDK's native ad model. A network adapter subclasses it with the ad's
 * texts; whoever renders it (the host, or BannerViewManager) sets an interaction listener, builds
 * a view and hands it to bindViewForInteraction; the network reports impressions and clicks
 * through recordImpression / recordClick.
 */
public abstract class WMNativeAdData {

    public interface NativeAdInteractionListener {
        void onADExposed();

        void onADClicked();
    }

    private NativeAdInteractionListener interactionListener;

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getCTAText();

    public void setInteractionListener(NativeAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Called with the rendered view; a network registers it with its SDK here.
     */
    public abstract void bindViewForInteraction(View view);

    public void recordImpression() {
        if (interactionListener != null) {
            interactionListener.onADExposed();
        }
    }

    public void recordClick() {
        if (interactionListener != null) {
            interactionListener.onADClicked();
        }
    }
}
