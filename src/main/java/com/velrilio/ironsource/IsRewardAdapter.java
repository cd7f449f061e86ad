/*
 * Loads and shows IronSource demand-only rewarded videos per placement for the mediation layer.
 * loadAd refuses a placement whose video is on screen, registers this adapter in
 * IsAdapterProxy.adapterMap, installs IronSource's single rewarded-video listener and starts the
 * load. Each callback resolves the adapter from the placement id it receives and forwards load,
 * open, close, click, reward and failure events. Open, close and failures also update
 * IsAdapterProxy.playingStatus. showAd plays only when IronSource reports the video available, and
 * destroyAd removes this adapter's registration and, once the shared map is empty, the listener.
 */
package com.velrilio.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class IsRewardAdapter extends WMCustomRewardAdapter {

    /**
     * Set by loadAd and overwritten by showAd from the same data key; isReady and destroyAd use
     * the latest value.
     */
    private String placementId;

    @Override
    public void destroyAd() {
        try {
            // A newer adapter that registered the same placement keeps its entry and status.
            if (IsAdapterProxy.adapterMap.get(placementId) == this) {
                IsAdapterProxy.adapterMap.remove(placementId);
                IsAdapterProxy.playingStatus.put(placementId, false);
            }
            // The rewarded listener is global too, so it goes only with the last adapter.
            if (IsAdapterProxy.adapterMap.isEmpty()) {
                IronSource.removeRewardedVideoListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // Availability comes from IronSource for the last placement this adapter loaded or showed;
        // before any load the id is null.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(placementId);
    }

    @Override
    public void loadAd(Activity aty, Map<String, Object> parm, Map<String, Object> data) {
        try {
            // A non-String value throws and is reported as a load failure by the catch below.
            placementId = (String) data.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            if (TextUtils.isEmpty(placementId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "codeId is null"));
                return;
            }
            // Null counts as not playing: the placement has not opened yet, or its status was
            // never recorded.
            Boolean isPlaying = IsAdapterProxy.playingStatus.get(placementId);
            SigmobLog.i(getClass().getSimpleName() + " isPlaying " + isPlaying);
            // Failing at once keeps the on-screen adapter's registry entry, so its close and
            // reward callbacks still reach it.
            if (isPlaying!=null&&isPlaying) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "ad is playing"));
                return;
            }
            // A later load for the same placement replaces this entry, and from then on callbacks
            // for the placement go to the newer adapter.
            IsAdapterProxy.adapterMap.put(placementId, this);
            // Each load replaces IronSource's single rewarded listener. Routing by the callback's
            // placement id keeps earlier placements working after the replacement.
            IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdLoadSuccess(String placementId) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdLoadSuccess:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callLoadSuccess();
                    }
                }

                @Override
                public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdLoadFailed:" + error.toString());
                    // Clearing the status on load failure lets the next load for this placement
                    // proceed.
                    IsAdapterProxy.playingStatus.put(placementId, false);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getErrorMessage()));
                    }
                }

                @Override
                public void onRewardedVideoAdOpened(String placementId) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdOpened:" + placementId);
                    // From here until close or show failure, loads for this placement are refused.
                    IsAdapterProxy.playingStatus.put(placementId, true);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callVideoAdShow();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String placementId) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdClosed:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    // The status is cleared even when no adapter is registered any more, so a
                    // later load is not refused after a destroyed adapter's video closes.
                    IsAdapterProxy.playingStatus.put(placementId, false);
                    if (adapter != null) {
                        adapter.callVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String placementId, IronSourceError error) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdShowFailed:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    // Resetting the status on show failure lets the placement load again, while
                    // the adapter gets a play error built from the IronSource code and message.
                    IsAdapterProxy.playingStatus.put(placementId, false);
                    if (adapter != null) {
                        adapter.callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), error.getErrorCode() + "-" + error.getErrorMessage()));
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String placementId) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdClicked:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callVideoAdClick();
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String placementId) {
                    SigmobLog.i(IsRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoAdRewarded:" + placementId);
                    WMCustomRewardAdapter adapter = IsAdapterProxy.adapterMap.get(placementId);
                    if (adapter != null) {
                        // The callback carries only the placement id, and the reward is passed on
                        // as granted.
                        adapter.callVideoAdReward(true);
                    }
                }
            });
            // The outcome comes back through onRewardedVideoAdLoadSuccess or
            // onRewardedVideoAdLoadFailed.
            IronSource.loadISDemandOnlyRewardedVideo(aty, placementId);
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
            // A show without an available video is reported as a play error here instead of being
            // passed to IronSource.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                IronSource.showISDemandOnlyRewardedVideo(placementId);
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
        } catch (Throwable e) {
            // A throw while checking or showing is reported as a play error, not as a load
            // failure.
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

}
