/*
 * Loads a banner or MREC through AppLovin MAX's MaxAdView and relays its events to the WindMill
 * banner callbacks. loadAd works out a dp size the same way as the direct AppLovin banner: from
 * the local extras, the server "adSize" string or the screen width. It builds an MREC view for a
 * height of 250 and a view without an explicit format for any other height. When an ad loads, the
 * view's auto refresh is stopped. In bidding mode, the ad's revenue is also reported as the bid
 * price before the load success.
 */
package com.velrilio.applovin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class AppLovinMaxBannerAdapter extends WMCustomBannerAdapter {
    private MaxAdView adView;
    /**
     * Cleared at each load and set only in onAdLoaded; isReady needs it together with a non-null
     * adView.
     */
    private boolean adLoaded = false;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        try {
            adLoaded = false;
            String placementId = (String) serverExtras.get("placementId");
            if (activity == null) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null"));

                return;
            }


            // A width of 0 marks it as unknown, and the height defaults to 50 dp. Any height other
            // than 250 ends in the branch without a format below.
            int expectedAdWidth = 0;
            int expectedAdHeight = 50;
            try {
                int localAdHeight = 0;
                if (localExtras != null) {
                    Object adKeyWidth = localExtras.get("ad_key_width");
                    // Casting a non-Integer value throws ClassCastException, which the catch below
                    // handles with the screen-width fallback.
                    if (adKeyWidth != null && (int) adKeyWidth != 0) {
                        expectedAdWidth = Integer.parseInt(String.valueOf(adKeyWidth));
                    }
                    Object adKeyHeight = localExtras.get("ad_key_height");
                    if (adKeyHeight != null && (int) adKeyHeight != 0) {
                        localAdHeight = Integer.parseInt(String.valueOf(adKeyHeight));
                    }
                }
                // Local height is used only when both local values are non-zero. Otherwise a
                // server "adSize" such as "320x50" replaces both, split at the first "x" into 320
                // and 50.
                if (expectedAdWidth == 0
                        || localAdHeight == 0) {
                    String adSize = (String) serverExtras.get("adSize");
                    if (!TextUtils.isEmpty(adSize)) {
                        int indexValue = adSize.indexOf("x");
                        expectedAdWidth = Integer.parseInt(adSize.substring(0, indexValue));
                        expectedAdHeight = Integer.parseInt(adSize.substring(indexValue + 1));
                    } else {
                        // With no server size, the width becomes the screen width in dp, e.g. 1080
                        // px at density 3.0 gives 360, and the height stays at 50.
                        expectedAdWidth = px2dip(activity, activity.getResources().getDisplayMetrics().widthPixels);
                    }
                } else {
                    expectedAdHeight = localAdHeight;
                }
            } catch (Exception e) {
                // A malformed adSize falls back to the screen width, for instance one without "x",
                // where substring(0, -1) throws. The height keeps the value it had.
                expectedAdWidth = px2dip(activity, activity.getResources().getDisplayMetrics().widthPixels);
            }

            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":width:" + expectedAdWidth + ":height:" + expectedAdHeight);

            // A view from an earlier load is released before it is replaced.
            if (adView != null) {
                adView.destroy();
            }
            // A height of 250 gives a fixed 300x250 dp MREC regardless of the resolved width.
            // Heights of 90, 50 and any other value use the MaxAdView constructor without a
            // format, with the resolved size converted to pixels.
            switch (expectedAdHeight) {
                case 250:
                    adView = new MaxAdView(placementId, MaxAdFormat.MREC, activity);
                    int width = AppLovinSdkUtils.dpToPx(activity, 300);
                    int height = AppLovinSdkUtils.dpToPx(activity, 250);
                    adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

                    break;
                case 90:
                case 50:
                default:
                    adView = new MaxAdView(placementId, activity);
                    adView.setLayoutParams(new FrameLayout.LayoutParams(dp2px(activity, expectedAdWidth), dp2px(activity, expectedAdHeight)));
                    break;
            }

            adView.setBackgroundColor(Color.WHITE);

            /*
             * {@code MaxAdViewAdListener} is a high level listener that exposes callbacks that are specific to {@code MaxAdView}.
             */
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(final MaxAd ad) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdExpanded()");
                }

                @Override
                public void onAdCollapsed(final MaxAd ad) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdCollapsed()");
                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdLoaded:" + ad.getRevenue());
                    adLoaded = true;
                    if (adView != null) {
                        // Auto refresh is stopped on each successful load. The
                        // "allow_pause_auto_refresh_immediately" extra parameter is set just
                        // before stopAutoRefresh, in the same order destroyAd uses.
                        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                        adView.stopAutoRefresh();
                    }
                    // When getBiddingType() returns 1, the ad's revenue, turned into text with
                    // String.valueOf, is sent as the bid price ahead of callLoadSuccess. Other
                    // bidding types only get the load success.
                    if (getBiddingType() == 1) {
                        String price = String.valueOf(ad.getRevenue());
                        callLoadBiddingSuccess(new BidPrice(price));
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdDisplayed()");
                    callBannerAdShow();
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdHidden()");
                    callBannerAdClosed();
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdClicked()");
                    callBannerAdClick();
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdLoadFailed()");
                    // The MAX error code and message are forwarded unchanged as the load failure.
                    callLoadFail(new WMAdapterError(error.getCode(), error.getMessage()));
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    SigmobLog.i(AppLovinMaxBannerAdapter.this.getClass().getSimpleName() + " onAdDisplayFailed()");
                    // Display failures use the adapter play code, with MAX's own code and message
                    // joined as "code:message" in the text.
                    callBannerAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), error.getCode() + ":" + error.getMessage()));
                }
            });

            adView.loadAd();
        } catch (Throwable e) {
            // Any exception during setup, such as a non-String placementId cast, becomes a load
            // failure with the adapter load code.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }

    }


    /**
     * Density-based dp-to-pixel conversion; the +0.5 makes the int cast round to the nearest
     * value, e.g. 50 dp at density 2.75 is 137.5 + 0.5, giving 138 px.
     */
    public int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Pixel-to-dp inverse with the same rounding; a density of zero or less is replaced by 1 so
     * the division stays defined.
     */
    public int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) {
            scale = 1;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public boolean isReady() {
        return adView != null && adLoaded;
    }

    @Override
    public View getBannerView() {
        return adView;
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            // Auto refresh is stopped before destroy. Clearing both fields afterwards makes
            // isReady return false and getBannerView return null until the next load.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
            adView.destroy();
            adView = null;
            adLoaded = false;
        }
    }
}
