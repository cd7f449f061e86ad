package com.vungle.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the view of a filled Vungle banner, sized from its BannerAdSize: on screen
 * (attached to a window) it starts and makes its impression, a tap is a click, and taken off
 * screen it ends. Once its ad is finished it reports nothing.
 */
public class BannerView extends FrameLayout {
    BannerAd ad;
    private boolean shown;

    BannerView(Context context, BannerAd ad, BannerAdSize size) {
        super(context);
        this.ad = ad;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
        setOnClickListener(v -> {
            if (listener() != null) {
                listener().onAdClicked(this.ad);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener() != null && !shown) {
            shown = true;
            listener().onAdStart(ad);
            listener().onAdImpression(ad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener() != null && shown) {
            shown = false;
            listener().onAdEnd(ad);
        }
    }

    private BaseAdListener listener() {
        return ad == null ? null : ad.listener;
    }
}
