/*
 * Loads and serves a banner through AppLovin's AppLovinAdView and relays its events to the
 * WindMill banner callbacks. loadAd works out a size in dp from the local extras, the server
 * "adSize" string or the screen width, and picks an AppLovin size from the height. It then wires
 * the load, click, display and view-event listeners and requests an ad. The adView and adLoaded
 * fields hold the state that isReady, getBannerView and destroyAd read.
 */
package com.velrilio.applovin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;

import java.util.Map;

public class AppLovinBannerAdapter extends WMCustomBannerAdapter {
    private AppLovinAdView adView;
    /**
     * Cleared at the start of each load and set only in adReceived, so isReady stays false until
     * the current request succeeds.
     */
    private boolean adLoaded = false;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        try {
            adLoaded = false;
            String placementId = (String) serverExtras.get("placementId");
            // Checked before any SDK work, because the SDK instance and the view are both created
            // from the activity.
            if (activity == null) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null"));

                return;
            }

            AppLovinSdk sdk = AppLovinAdapterProxy.getAppLovinSdk(activity);
            sdk.setMediationProvider("max");

            // A width of 0 means "not yet known". The height defaults to 50 dp, which the size
            // switch below maps to BANNER.
            int expectedAdWidth = 0;
            int expectedAdHeight = 50;
            try {
                int localAdHeight = 0;
                if (localExtras != null) {
                    Object adKeyWidth = localExtras.get("ad_key_width");
                    // The (int) cast throws ClassCastException when the value is not an Integer;
                    // the catch below handles it with the screen-width fallback.
                    if (adKeyWidth != null && (int) adKeyWidth != 0) {
                        expectedAdWidth = Integer.parseInt(String.valueOf(adKeyWidth));
                    }
                    Object adKeyHeight = localExtras.get("ad_key_height");
                    if (adKeyHeight != null && (int) adKeyHeight != 0) {
                        localAdHeight = Integer.parseInt(String.valueOf(adKeyHeight));
                    }
                }
                // Local height is used only when both local width and height are non-zero;
                // otherwise the server "adSize" overrides both. Example: local 360x0 with adSize
                // "300x250" gives indexOf("x") = 3, substring(0,3) = "300" and substring(4) =
                // "250", so the banner is 300 wide and 250 tall.
                if (expectedAdWidth == 0
                        || localAdHeight == 0) {
                    String adSize = (String) serverExtras.get("adSize");
                    if (!TextUtils.isEmpty(adSize)) {
                        int indexValue = adSize.indexOf("x");
                        expectedAdWidth = Integer.parseInt(adSize.substring(0, indexValue));
                        expectedAdHeight = Integer.parseInt(adSize.substring(indexValue + 1));
                    } else {
                        // With no server size, the width becomes the screen width in dp and the
                        // height keeps its default of 50.
                        expectedAdWidth = px2dip(activity, activity.getResources().getDisplayMetrics().widthPixels);
                    }
                } else {
                    expectedAdHeight = localAdHeight;
                }
            } catch (Exception e) {
                // Any parse failure falls back to the screen width, for instance an adSize without
                // "x", where indexOf returns -1 and substring throws. The height keeps whatever
                // value it held when the exception occurred.
                expectedAdWidth = px2dip(activity, activity.getResources().getDisplayMetrics().widthPixels);
            }

            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":width:" + expectedAdWidth + ":height:" + expectedAdHeight);

            // A view from an earlier load is released before it is replaced.
            if (adView != null) {
                adView.destroy();
            }
            // Only the height picks the AppLovin size: 90 gives LEADER, 250 gives MREC, and 50 or
            // any other height gives BANNER. The width only affects the layout params.
            switch (expectedAdHeight) {
                case 90:
                    adView = new AppLovinAdView(AppLovinAdSize.LEADER, placementId, activity);
                    break;
                case 250:
                    adView = new AppLovinAdView(AppLovinAdSize.MREC, placementId, activity);
                    break;
                case 50:
                default:
                    adView = new AppLovinAdView(AppLovinAdSize.BANNER, placementId, activity);
                    break;
            }
            // Layout params are in pixels, so both dp values go through dp2px; e.g. 320x50 dp at
            // density 3.0 becomes 960x150 px.
            adView.setLayoutParams(new FrameLayout.LayoutParams(dp2px(activity, expectedAdWidth), dp2px(activity, expectedAdHeight)));
            adView.setBackgroundColor(Color.WHITE);

            // Load results reach WindMill only through this listener; failedToReceiveAd forwards
            // AppLovin's own error code unchanged.
            adView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adReceived()");
                    adLoaded = true;
                    callLoadSuccess();
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " failedToReceiveAd()");
                    callLoadFail(new WMAdapterError(errorCode, "failedToReceiveAd"));
                }
            });

            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(final AppLovinAd ad) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adClicked()");
                    callBannerAdClick();
                }
            });

            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(final AppLovinAd ad) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adDisplayed()");
                    callBannerAdShow();
                }

                @Override
                public void adHidden(final AppLovinAd ad) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adHidden()");
                    callBannerAdClosed();
                }
            });

            // Fullscreen and leave-application events are only logged. A display failure is the
            // one event forwarded, as a show error with the adapter play code.
            adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
                @Override
                public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adOpenedFullscreen()");
                }

                @Override
                public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adClosedFullscreen()");
                }

                @Override
                public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adLeftApplication()");
                }

                @Override
                public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode code) {
                    SigmobLog.i(AppLovinBannerAdapter.this.getClass().getSimpleName() + " adFailedToDisplay()");
                    callBannerAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "adFailedToDisplay"));
                }
            });

            //加载广告
            adView.loadNextAd();
        } catch (Throwable e) {
            // Exceptions anywhere in setup, including a non-String placementId cast, are reported
            // as a load failure with the adapter load code.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }

    }


    /**
     * Converts dp to pixels with the display density; the added 0.5 makes the int cast round to
     * the nearest value instead of truncating.
     */
    public int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding; a density of zero or less is treated as 1 to avoid
     * dividing by zero. Example: 1080 px at density 2.75 gives 392.7 + 0.5, which casts to 393 dp.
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
        // True only after adReceived for the current view; destroyAd and each new load clear it.
        return adView != null && adLoaded;
    }

    @Override
    public View getBannerView() {
        return adView;
    }

    @Override
    public void destroyAd() {
        // A second call finds adView null and does nothing.
        if (adView != null) {
            adView.destroy();
            adView = null;
            adLoaded = false;
        }
    }
}
