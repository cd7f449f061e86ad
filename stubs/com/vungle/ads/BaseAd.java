package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for what every Vungle ad shares: load answers on the main looper, filling when the SDK
 * is initialised and failing when not; a filled ad can be played.
 */
public abstract class BaseAd {
    final Context context;
    final String placementId;
    BaseAdListener listener;
    boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** adMarkup is a header-bidding response, or null for a plain load. */
    public void load(String adMarkup) {
        // This stub ignores adMarkup; the real SDK loads the bid it carries.
        post(() -> {
            if (!VungleAds.isInitialized()) {
                if (listener != null) {
                    listener.onAdFailedToLoad(this, new VungleError(2, "SDK not initialized"));
                }
                return;
            }
            loaded = true;
            filled();
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    /** What the format prepares when its load fills, before onAdLoaded. */
    void filled() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
