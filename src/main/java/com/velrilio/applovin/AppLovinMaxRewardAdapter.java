/*
 * Connects an AppLovin MAX rewarded ad to the WindMill custom-adapter callbacks. loadAd checks the
 * placement id, creates a MaxRewardedAd through reflection with the AppLovinSdk instance from
 * AppLovinAdapterProxy, attaches a listener that maps MAX events (load, display, click, hide,
 * reward, completion, failures) onto call* callbacks, and starts loading. showAd, isReady and
 * destroyAd then work on that stored instance, so loadAd must come first.
 */
package com.velrilio.applovin;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class AppLovinMaxRewardAdapter extends WMCustomRewardAdapter {
    /**
     * Holds the ad from the latest loadAd; destroyAd resets it to null, after which isReady is
     * false and showAd reports a play error.
     */
    private MaxRewardedAd maxRewardedAd;

    @Override
    public void loadAd(final Activity activity, Map<String, Object> localMap, final Map<String, Object> serverMap) {
        try {
            // A non-String value or a null serverMap throws here and is turned into a load failure
            // by the catch at the end.
            String codeId = (String) serverMap.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);
            // Null and empty ids are both rejected before any SDK object is created.
            if (TextUtils.isEmpty(codeId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "codeId is null"));
                return;
            }

            // The constructor that takes a placement id and an AppLovinSdk is found by reflection
            // and made accessible, so newInstance can call it even if it is not public; a missing
            // class or constructor throws into the catch and becomes a load failure.
            Class<?> MaxRewardedAdClazz = Class.forName("com.applovin.mediation.ads.MaxRewardedAd");
            Constructor<?> MaxRewardedAdConstructor = MaxRewardedAdClazz.getDeclaredConstructor(String.class, AppLovinSdk.class);
            MaxRewardedAdConstructor.setAccessible(true);
            maxRewardedAd = (MaxRewardedAd) MaxRewardedAdConstructor.newInstance(codeId, AppLovinAdapterProxy.getAppLovinSdk(activity));
            maxRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onUserRewarded");
                    // Every onUserRewarded call is reported as a valid reward; the amount and
                    // label in MaxReward are not passed on.
                    callVideoAdReward(true);
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    // Playback start is only logged; the show callback comes from onAdDisplayed.
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onRewardedVideoCompleted");
                    // Completion is reported separately from onUserRewarded; neither callback
                    // triggers the other.
                    callVideoAdPlayComplete();
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onAdLoaded:" + ad.getRevenue());
                    // In bidding type 1 the revenue goes out as the bid price first, for example
                    // 0.5 as "0.5", and load success follows in both modes.
                    if (getBiddingType() == 1) {
                        String price = String.valueOf(ad.getRevenue());
                        callLoadBiddingSuccess(new BidPrice(price));
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onAdDisplayed");
                    callVideoAdShow();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onAdHidden");
                    callVideoAdClosed();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onAdClicked");
                    callVideoAdClick();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onAdLoadFailed " + maxError.toString());
                    // Load failures keep the MAX error code as the adapter error code.
                    callLoadFail(new WMAdapterError(maxError.getCode(), maxError.getMessage()));
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    SigmobLog.i(AppLovinMaxRewardAdapter.this.getClass().getSimpleName() + " onAdDisplayFailed:" + maxError.toString());
                    // Display failures use the adapter play error code with "code-message" text,
                    // for example "5-fail" for code 5 and message "fail".
                    callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), maxError.getCode() + "-" + maxError.getMessage()));
                }
            });
            maxRewardedAd.loadAd();
        } catch (Throwable e) {
            e.printStackTrace();
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> extras, Map<String, Object> serverMap) {
        try {
            // Without a loaded, ready ad the caller receives a play error instead of a show.
            if (maxRewardedAd != null && maxRewardedAd.isReady()) {
                maxRewardedAd.showAd();
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    @Override
    public void destroyAd() {
        if (maxRewardedAd != null) {
            // The SDK object is released and the field cleared, so a later show needs a new
            // loadAd.
            maxRewardedAd.destroy();
            maxRewardedAd = null;
        }
    }
}
