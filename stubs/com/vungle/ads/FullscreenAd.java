package com.vungle.ads;

import android.content.Context;

/**
 * Stand-in part shared by Vungle's full-screen ads: play uses the loaded ad up and plays it on the
 * main looper: started, impression, what the format adds, ended; with nothing loaded it fails.
 */
abstract class FullscreenAd extends BaseAd {

    FullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void play(Context context) {
        boolean playable = loaded;
        loaded = false;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (!playable) {
                listener.onAdFailedToPlay(this, new VungleError(3, "No ad loaded for " + placementId));
                return;
            }
            listener.onAdStart(this);
            listener.onAdImpression(this);
            played();
            listener.onAdEnd(this);
        });
    }

    /** What the format adds between the impression and the end. */
    void played() {
    }
}
