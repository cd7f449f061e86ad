/*
 * Keeps loaded placements in static sets that each show consumes, and the latest banner layout per
 * placement; each callback goes to whichever listener is set when it runs.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IronSource SDK in demand-only mode. Settings and init are logged under the tag
 * "IronSource"; init succeeds. One listener per format serves every placement, so callbacks carry
 * only the placement id they were given. A load fills (on the main looper); a show uses the loaded
 * ad up and plays it on the main looper: opened, then (rewarded,) closed; a show with nothing
 * loaded fails. No ad server is called.
 */
public class IronSource {
    static final String TAG = "IronSource";
    private static final Set<String> INTERSTITIALS = new HashSet<>();
    private static final Set<String> REWARDED_VIDEOS = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> BANNERS = new HashMap<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    public enum AD_UNIT {INTERSTITIAL, REWARDED_VIDEO, BANNER}

    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "initISDemandOnly(" + appKey + ", " + Arrays.toString(adUnits) + ")");
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData(" + key + ", " + value + ")");
    }

    public static void setConsent(boolean consent) {
        Log.i(TAG, "setConsent(" + consent + ")");
    }

    public static void setSegment(IronSourceSegment segment) {
        Log.i(TAG, "setSegment(age " + segment.age + ")");
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    /**
     * Unlike the SDK, a load never fails here, so onInterstitialAdLoadFailed is never called.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String placementId) {
        post(() -> {
            INTERSTITIALS.add(placementId);
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdReady(placementId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String placementId) {
        return INTERSTITIALS.contains(placementId);
    }

    public static void showISDemandOnlyInterstitial(String placementId) {
        boolean loaded = INTERSTITIALS.remove(placementId);
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (loaded) {
                interstitialListener.onInterstitialAdOpened(placementId);
            } else {
                interstitialListener.onInterstitialAdShowFailed(placementId, noAd(placementId));
            }
        });
        if (loaded) {
            // Closed is posted straight after opened, with no user action, whereas the SDK reports
            // it when the ad is dismissed.
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdClosed(placementId);
                }
            });
        }
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedVideoListener = null;
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String placementId) {
        post(() -> {
            REWARDED_VIDEOS.add(placementId);
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdLoadSuccess(placementId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String placementId) {
        return REWARDED_VIDEOS.contains(placementId);
    }

    public static void showISDemandOnlyRewardedVideo(String placementId) {
        boolean loaded = REWARDED_VIDEOS.remove(placementId);
        post(() -> {
            if (rewardedVideoListener == null) {
                return;
            }
            if (loaded) {
                rewardedVideoListener.onRewardedVideoAdOpened(placementId);
            } else {
                rewardedVideoListener.onRewardedVideoAdShowFailed(placementId, noAd(placementId));
            }
        });
        if (loaded) {
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdRewarded(placementId);
                    rewardedVideoListener.onRewardedVideoAdClosed(placementId);
                }
            });
        }
    }

    /** The layout fills (on the main looper) and is shown once it is on screen. */
    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String placementId) {
        // Banner loads never fail here either; a later load for the same placement replaces the
        // layout, so the earlier one is never filled.
        BANNERS.put(placementId, layout);
        post(() -> {
            if (BANNERS.get(placementId) == layout) {
                layout.fill(placementId);
            }
        });
    }

    public static void destroyISDemandOnlyBanner(String placementId) {
        ISDemandOnlyBannerLayout layout = BANNERS.remove(placementId);
        if (layout != null) {
            layout.clear();
        }
    }

    private static IronSourceError noAd(String placementId) {
        return new IronSourceError(1, "No ad loaded for " + placementId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
