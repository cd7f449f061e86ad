/*
 * Connects an AppLovin incentivized interstitial to the WindMill custom-adapter callbacks. loadAd
 * creates the ad for the placement id with the AppLovinSdk instance from AppLovinAdapterProxy and
 * preloads it, reporting load success or failure from the load listener. showAd, only when the ad
 * is ready, passes four listeners whose events map onto the reward, completion, show, close and
 * click callbacks. isReady and destroyAd act on the stored instance, so loadAd must come before
 * showAd.
 */
package com.velrilio.applovin;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class AppLovinRewardAdapter extends WMCustomRewardAdapter {
    /**
     * Set by loadAd and cleared by destroyAd; while null, isReady is false and showAd sends a play
     * error.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localMap, final Map<String, Object> serverMap) {
        try {
            // A non-String value or a null serverMap throws and ends up as a load failure through
            // the catch below.
            String codeId = (String) serverMap.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);
            // Both a missing and an empty placement id stop the load before any SDK object is
            // made.
            if (TextUtils.isEmpty(codeId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),  "codeId is null"));
                return;
            }
            // Each load replaces the stored instance, so showing and readiness always refer to the
            // latest one.
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(codeId, AppLovinAdapterProxy.getAppLovinSdk(activity));
            incentivizedInterstitial.preload(new AppLovinAdLoadListener() {

                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " adReceived");
                    // No bid price is reported here, unlike the MAX adapters; a received ad is
                    // reported only as load success.
                    callLoadSuccess();
                }

                @Override
                public void failedToReceiveAd(int code) {
                    SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " failedToReceiveAd " +code);
                    // The SDK's integer code becomes the adapter error code, with a fixed
                    // "failedToReceiveAd" message.
                    callLoadFail(new WMAdapterError(code, "failedToReceiveAd"));
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    e.getMessage()));
        }
    }

    @Override
    public void showAd(final Activity activity, HashMap<String, String> extras, Map<String, Object> serverMap) {
        try {
            // The ad must exist and report itself ready to display; otherwise the caller gets a
            // play error.
            if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                // The four listeners are passed in the order reward, video playback, display,
                // click.
                incentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
                            @Override
                            public void userRewardVerified(AppLovinAd ad, final Map<String, String> response) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " userRewardVerified");
                                // Only a verified reward triggers the reward callback, always
                                // reported as valid.
                                callVideoAdReward(true);
                            }

                            @Override
                            public void userOverQuota(final AppLovinAd ad, final Map<String, String> response) {
                                // Over-quota, rejected and failed-validation outcomes are only
                                // logged, so none of them produces a reward callback.
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " userOverQuota");
                            }

                            @Override
                            public void userRewardRejected(final AppLovinAd ad, final Map<String, String> response) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " userRewardRejected");
                            }

                            @Override
                            public void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " validationRequestFailed");
                            }

                        },
                        new AppLovinAdVideoPlaybackListener() {

                            @Override
                            public void videoPlaybackBegan(final AppLovinAd ad) {
                                // Playback start is only logged; the show callback comes from
                                // adDisplayed.
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " videoPlaybackBegan");
                            }

                            @Override
                            public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " videoPlaybackEnded");
                                // Completion is reported whenever playback ends; percentViewed and
                                // fullyWatched are not checked.
                                callVideoAdPlayComplete();
                            }
                        },
                        new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd ad) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " adDisplayed");
                                // The show callback fires when the ad is displayed, not when video
                                // playback begins.
                                callVideoAdShow();
                            }

                            @Override
                            public void adHidden(AppLovinAd ad) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " adHidden");
                                // Hiding the ad is the only path to the close callback.
                                callVideoAdClosed();
                            }
                        },
                        new AppLovinAdClickListener() {
                            @Override
                            public void adClicked(AppLovinAd ad) {
                                SigmobLog.i(AppLovinRewardAdapter.this.getClass().getSimpleName() + " adClicked");
                                callVideoAdClick();
                            }
                        });
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
        } catch (Throwable e) {
            // An exception thrown while showing is reported as a play error carrying its message.
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK's isAdReadyToDisplay on the stored instance.
        return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
    }


    @Override
    public void destroyAd() {
        if(incentivizedInterstitial!=null) {
            // Only the reference is dropped; no SDK release method is called, and a later show
            // needs a new loadAd.
            incentivizedInterstitial = null;
        }
    }
}
