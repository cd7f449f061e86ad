package com.velrilio.sdk.widget;

import android.view.View;

import com.velrilio.sdk.base.WMAdapterError;

/** Stand-in for the mediation SDK's listener of a banner rendered by BannerViewManager. */
public interface BannerViewInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdRenderError(WMAdapterError error);

    void onAdRenderSuccess(View bannerView);

    void onAdShowError(WMAdapterError error);
}
