package com.velrilio.sdk.natives;

import android.view.View;

import com.velrilio.sdk.base.WMAdapterError;

/**
 * Stand-in for the mediation SDK's native ad model. A network adapter subclasses it with the ad's
 * texts; whoever renders it (the host, or BannerViewManager) sets an interaction listener, builds
 * a view and hands it to bindViewForInteraction; the network reports impressions, clicks and
 * errors through recordImpression / recordClick / recordError.
 */
public abstract class WMNativeAdData {

    public interface NativeAdInteractionListener {
        void onADExposed();

        void onADClicked();

        void onADError(WMAdapterError error);
    }

    private NativeAdInteractionListener interactionListener;

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getCTAText();

    public void setInteractionListener(NativeAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Called with the rendered view; a network registers it with its SDK here. By default a click
     * on the view counts as a click on the ad.
     */
    public void bindViewForInteraction(View view) {
        view.setOnClickListener(v -> recordClick());
    }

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

    public void recordError(WMAdapterError error) {
        if (interactionListener != null) {
            interactionListener.onADError(error);
        }
    }
}
