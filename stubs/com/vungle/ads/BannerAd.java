package com.vungle.ads;

import android.content.Context;

/**
 * Stand-in for a Vungle banner ad: a filled load makes its BannerView; finishAd ends the ad and
 * drops the view.
 */
public class BannerAd extends BaseAd {
    private final BannerAdSize size;
    private BannerView bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize size) {
        super(context, placementId);
        this.size = size;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public BannerView getBannerView() {
        return bannerView;
    }

    public void finishAd() {
        if (bannerView != null) {
            bannerView.ad = null;
            bannerView = null;
        }
        loaded = false;
    }

    @Override
    void filled() {
        bannerView = new BannerView(context, this, size);
    }
}
