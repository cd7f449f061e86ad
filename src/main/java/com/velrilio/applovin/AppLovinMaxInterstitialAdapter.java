/*
 * Connects an AppLovin MAX interstitial ad to the WindMill custom-adapter callbacks. loadAd reads
 * the placement id from the server map, builds a MaxInterstitialAd, attaches a listener that turns
 * each MAX event into the matching call* callback, and starts the load. showAd, isReady and
 * destroyAd all work on the one instance stored by the latest load, so loadAd must run before
 * showAd.
 */
package com.velrilio.applovin;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class AppLovinMaxInterstitialAdapter extends WMCustomRewardAdapter {
    /**
     * Set by each loadAd and cleared by destroyAd; while it is null, isReady returns false and
     * showAd reports a play error.
     */
    private MaxInterstitialAd maxInterstitialAd;

    @Override
    public void loadAd(final Activity activity, Map<String, Object> localMap, final Map<String, Object> serverMap) {
        try {
            // The cast throws if the value is not a String, and a null serverMap throws too; both
            // reach the catch below and become a load failure.
            String codeId = (String) serverMap.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);
            // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so either
            // ends the load here with a load error.
            if (TextUtils.isEmpty(codeId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "codeId is null"));
                return;
            }
            // Each call builds a new instance and overwrites the field, so later show, isReady and
            // destroy calls act on the latest load.
            maxInterstitialAd = new MaxInterstitialAd(codeId, activity);
            maxInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxInterstitialAdapter.this.getClass().getSimpleName() + " onAdLoaded:" + ad.getRevenue());
                    // With bidding type 1 the ad's revenue is sent as the bid price before load
                    // success; for example, revenue 0.0125 becomes the price string "0.0125".
                    if (getBiddingType() == 1) {
                        String price = String.valueOf(ad.getRevenue());
                        callLoadBiddingSuccess(new BidPrice(price));
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxInterstitialAdapter.this.getClass().getSimpleName() + " onAdDisplayed");
                    callVideoAdShow();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxInterstitialAdapter.this.getClass().getSimpleName() + " onAdHidden");
                    callVideoAdClosed();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    SigmobLog.i(AppLovinMaxInterstitialAdapter.this.getClass().getSimpleName() + " onAdClicked");
                    callVideoAdClick();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    SigmobLog.i(AppLovinMaxInterstitialAdapter.this.getClass().getSimpleName() + " onAdLoadFailed " + maxError.toString());
                    // The MAX error code and message pass through unchanged as the load failure.
                    callLoadFail(new WMAdapterError(maxError.getCode(), maxError.getMessage()));
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    SigmobLog.i(AppLovinMaxInterstitialAdapter.this.getClass().getSimpleName() + " onAdDisplayFailed:" + maxError.toString());
                    // Display failures use the adapter play error code and put the MAX code into
                    // the message, so code 5 with message "fail" becomes "5-fail".
                    callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), maxError.getCode() + "-" + maxError.getMessage()));
                }
            });
            maxInterstitialAd.loadAd();
        } catch (Throwable e) {
            e.printStackTrace();
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> extras, Map<String, Object> serverMap) {
        try {
            // The ad is shown only if it is loaded and still ready; otherwise the caller gets a
            // play error rather than an exception.
            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd();
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "Please load the ad before showing it!"));
            }
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return maxInterstitialAd != null && maxInterstitialAd.isReady();
    }

    @Override
    public void destroyAd() {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
            maxInterstitialAd = null;
        }
    }
}
