/*
 * Loads and shows IronSource demand-only interstitials per placement, presenting them to the
 * mediation layer as a WMCustomRewardAdapter. loadAd refuses a placement whose ad is on screen,
 * registers this adapter in IsAdapterProxy.adapterMap, installs IronSource's single interstitial
 * listener and starts the load. Each listener callback looks up the adapter by placement id and
 * keeps IsAdapterProxy.playingStatus in step with open, close and failure. showAd plays only when
 * IronSource reports the placement ready, and destroyAd drops this adapter's registration and,
 * once no adapter remains, the listener.
 */
package com.velrilio.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class IsInterstitialAdapter extends WMCustomRewardAdapter {

    /**
     * Set by loadAd and overwritten by showAd from the same data key; isReady and destroyAd read
     * the latest value.
     */
    private String placementId;

    @Override
    public boolean isReady() {
        // Readiness is asked of IronSource rather than tracked here, so it follows the SDK's own
        // state for the placement.
        return IronSource.isISDemandOnlyInterstitialReady(placementId);
    }

    @Override
    public void loadAd(Activity context, Map<String, Object> parm, Map<String, Object> data) {

        try {
            // A non-String value throws and is reported as a load failure by the catch below.
            placementId = (String) data.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            if (TextUtils.isEmpty(placementId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "codeId is null"));
                return;
            }
            // Null means no status has been recorded for the placement yet, and it counts as not
            // playing.
            Boolean isPlaying = IsAdapterProxy.playingStatus.get(placementId);
            SigmobLog.i(getClass().getSimpleName() + " isPlaying " + isPlaying);
            // As for rewarded video, a load for a placement whose ad is on screen fails at once, so
            // the showing adapter keeps its registry entry and gets its close.
            if (isPlaying != null && isPlaying) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "ad is playing"));
                return;
            }

            // A later load for the same placement replaces this entry, so callbacks then reach the
            // newest adapter.
            IsAdapterProxy.adapterMap.put(placementId, this);
            // IronSource keeps one interstitial listener, so each load replaces the previous one.
            // The placement id passed to each callback, not the adapter that created the listener,
            // decides who is notified.
            IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String placementId) {
                    SigmobLog.i(IsInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdReady:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callLoadSuccess();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(String placementId, IronSourceError error) {
                    SigmobLog.i(IsInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdLoadFailed:" + error.toString());
                    // Clearing the status on load failure lets the next load for this placement
                    // proceed.
                    IsAdapterProxy.playingStatus.put(placementId, false);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getErrorMessage()));
                    }
                }

                @Override
                public void onInterstitialAdOpened(String placementId) {
                    SigmobLog.i(IsInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdOpened:" + placementId);
                    // From here until close or show failure, loads for this placement are refused.
                    IsAdapterProxy.playingStatus.put(placementId, true);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callVideoAdShow();
                    }
                }

                @Override
                public void onInterstitialAdClosed(String placementId) {
                    SigmobLog.i(IsInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdClosed:" + placementId);
                    IsAdapterProxy.playingStatus.put(placementId, false);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callVideoAdClosed();
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(String placementId, IronSourceError error) {
                    SigmobLog.i(IsInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdShowFailed:" + placementId);
                    IsAdapterProxy.playingStatus.put(placementId, false);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        // The IronSource code and message are joined into the message text under
                        // the mediation play-error code; for example, code 5 with message m
                        // becomes "5-m".
                        adapter.callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), error.getErrorCode() + "-" + error.getErrorMessage()));
                    }
                }

                @Override
                public void onInterstitialAdClicked(String placementId) {
                    SigmobLog.i(IsInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdClicked:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callVideoAdClick();
                    }
                }
            });
            // The outcome comes back through onInterstitialAdReady or onInterstitialAdLoadFailed.
            IronSource.loadISDemandOnlyInterstitial(context, placementId);
        } catch (Throwable e) {
            e.printStackTrace();
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void showAd(Activity aty, HashMap<String, String> ext, Map<String, Object> data) {

        try {
            placementId = (String) data.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " showAd " + placementId);
            // A show without a ready ad is reported as a play error here instead of being passed
            // to IronSource.
            if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                IronSource.showISDemandOnlyInterstitial(placementId);
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        try {
            // A newer adapter that registered the same placement keeps its entry and status.
            if (IsAdapterProxy.adapterMap.get(placementId) == this) {
                IsAdapterProxy.adapterMap.remove(placementId);
                // The status is reset together with the entry, so a later load for this placement
                // is not refused.
                IsAdapterProxy.playingStatus.put(placementId, false);
            }
            // The listener is shared by every placement, so it goes only with the last adapter.
            if (IsAdapterProxy.adapterMap.isEmpty()) {
                IronSource.removeInterstitialListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
