/*
 * Loads an AppLovin interstitial by zone id through the shared SDK's ad service and shows it in an
 * AppLovinInterstitialAdDialog. Results are reported through the WindMill reward-style video
 * callbacks. loadAd stores the received AppLovinAd and sets adLoaded. showAd requires both, builds
 * a fresh dialog for each show and clears adLoaded afterwards.
 */
package com.velrilio.applovin;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class AppLovinInterstitialAdapter extends WMCustomRewardAdapter {

    /**
     * The ad delivered by the last successful load; showAndRender plays this object.
     */
    private AppLovinAd ad;
    private boolean adLoaded;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            adLoaded = false;
            String placementId = (String) serverExtras.get("placementId");

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);

            // A null or empty placementId fails the load at once, without contacting the SDK.
            if (TextUtils.isEmpty(placementId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "codeId is null"));
                return;
            }

            final AppLovinSdk appLovinSdk = AppLovinAdapterProxy.getAppLovinSdk(activity);
            appLovinSdk.getAdService().loadNextAdForZoneId(placementId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(final AppLovinAd appLovinAd) {
                    SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " adReceived");
                    // Both fields are set before callLoadSuccess, so isReady already returns true
                    // when WindMill reacts to the success.
                    ad = appLovinAd;
                    adLoaded = true;
                    callLoadSuccess();
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " failedToReceiveAd " + errorCode);
                    callLoadFail(new WMAdapterError(errorCode, "failedToReceiveAd"));
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }

    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> extra, Map<String, Object> serverExtras) {
        try {
            if (ad != null && adLoaded) {
                // A new dialog is created for each show, so the listeners below are attached for
                // this show only.
                final AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinAdapterProxy.getAppLovinSdk(activity), activity);

                dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(final AppLovinAd ad) {
                        SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " adDisplayed");
                        callVideoAdShow();
                    }

                    @Override
                    public void adHidden(final AppLovinAd ad) {
                        SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " adHidden");
                        callVideoAdClosed();
                    }
                });

                dialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(final AppLovinAd ad) {
                        SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " adClicked");
                        callVideoAdClick();
                    }
                });

                // Completion is reported when playback ends, whatever percentViewed is; the start
                // of playback is only logged.
                dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(final AppLovinAd ad) {
                        SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " videoPlaybackBegan");
                    }

                    @Override
                    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean userWasScaled) {
                        SigmobLog.i(AppLovinInterstitialAdapter.this.getClass().getSimpleName() + " videoPlaybackEnded");
                        callVideoAdPlayComplete();
                    }
                });
                dialog.showAndRender(ad);
            } else {
                // Showing without a loaded ad, or showing again after a show without a new load,
                // ends here as a play error rather than an exception.
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
            // Runs after either branch, so a second showAd needs a new load; isReady turns false
            // even though ad is still held. If the show throws, this line is skipped and the flag
            // keeps its value.
            adLoaded = false;
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return ad != null && adLoaded;
    }

    @Override
    public void destroyAd() {
        // Only clears this adapter's references; nothing is called on the SDK or the ad.
        if (ad != null) {
            ad = null;
            adLoaded = false;
        }
    }

}
