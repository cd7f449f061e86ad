/*
 * Loads and plays a Vungle rewarded video for the mediation layer. loadAd checks the placement id.
 * When VungleAds is initialized, it creates a RewardedAd with a default AdConfig and attaches a
 * listener that relays Vungle events to the host's video callbacks, then starts loading. Readiness
 * and playback both depend on the ad's canPlayAd, and a reward event from Vungle is passed on as a
 * granted reward. destroyAd only drops the reference.
 */
package com.velrilio.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class VungleRewardVideoAdapter extends WMCustomRewardAdapter {

    /**
     * Assigned on each load that passes the checks and cleared in destroyAd; isReady and showAd
     * read it.
     */
    private RewardedAd rewardedAd;

    @Override
    public void loadAd(Activity activity, Map<String, Object> info, Map<String, Object> serverInfo) {
        try {
            // A null serverInfo throws and becomes a load failure in the outer catch. A null or ""
            // placementId fails with its own message.
            String placement_id = (String) serverInfo.get("placementId");
            if (TextUtils.isEmpty(placement_id)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "Vungle unitId is null"));
                return;
            }

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placement_id + ":" + VungleAds.isInitialized());

            // Loads only once the SDK reports it is initialized; otherwise the load fails at once
            // with no retry.
            if (VungleAds.isInitialized()) {
                rewardedAd = new RewardedAd(activity, placement_id, new AdConfig());
                rewardedAd.setAdListener(new RewardedAdListener() {
                    @Override
                    public void onAdClicked(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdClick()");
                        callVideoAdClick();
                    }

                    @Override
                    public void onAdEnd(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdEnd()");
                        // The end of the ad is reported to the host as the video being closed.
                        callVideoAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdFailedToLoad " + vungleError.getErrorMessage());
                        // Load failures pass through Vungle's error code and message unchanged.
                        callLoadFail(new WMAdapterError(vungleError.getCode(), vungleError.getErrorMessage()));

                    }

                    @Override
                    public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdFailedToPlay "+vungleError.getErrorMessage());
                        callVideoAdPlayError(new WMAdapterError(vungleError.getCode(), vungleError.getErrorMessage()));
                    }

                    @Override
                    public void onAdImpression(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdImpression()");
                        // The host's show callback fires on Vungle's impression. onAdStart, below,
                        // is only logged.
                        callVideoAdShow();
                    }

                    @Override
                    public void onAdLeftApplication(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdLeftApplication()");
                    }

                    @Override
                    public void onAdLoaded(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdLoad()");
                        // Success is reported straight away; readiness is judged later by
                        // canPlayAd, not by a stored flag.
                        callLoadSuccess();
                    }

                    @Override
                    public void onAdStart(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdStart()");
                    }


                    @Override
                    public void onAdRewarded(BaseAd baseAd) {
                        SigmobLog.i(VungleRewardVideoAdapter.this.getClass().getSimpleName() + " onAdRewarded()");
                        // Reported with true each time Vungle signals onAdRewarded; no reward
                        // details from rewardMap are used.
                        callVideoAdReward(true);
                    }
                });

                // The listener is in place before load starts, so none of the load callbacks are
                // missed.
                rewardedAd.load(null);

            } else {
                SigmobLog.i(getClass().getSimpleName() + " Vungle is not Initialized and isInitializing is false");
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "Vungle is not Initialized and isInitializing is false"));
            }

        } catch (Throwable th) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), th.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // With no ad object, before any load or after destroyAd, the adapter reports not ready.
        if (rewardedAd != null) {
            return rewardedAd.canPlayAd();
        }
        return false;
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> rewardMap, Map<String, Object> extInfo) {
        try {
            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd");
            // A missing or unplayable ad is refused with the adapter play error code instead of
            // calling play; rewardMap and extInfo are ignored.
            if (rewardedAd != null && rewardedAd.canPlayAd()) {
                rewardedAd.play(activity);
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
        } catch (Throwable th) {
            // Throws from play are reported as play errors and do not reach the caller.
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), th.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        // Dropping the reference makes isReady false and makes showAd fail until loadAd runs
        // again.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }
}
