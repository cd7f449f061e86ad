/*
 * Loads and holds a Vungle banner for the mediation layer. loadAd turns the server-supplied "WxH"
 * size string into one of four BannerAdSize constants and checks the activity, size and placement.
 * When VungleAds reports it is initialized, loadAd creates a BannerAd and starts loading. The
 * listener forwards Vungle events to the host's banner callbacks and, on a good load, caches the
 * BannerView and sets loaded; getBannerView and isReady read both values. destroyAd finishes the
 * ad and clears that state.
 */
package com.velrilio.vungle;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.czhj.sdk.logger.SigmobLog;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BannerView;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;

import java.util.Map;

public class VungleBannerAdapter extends WMCustomBannerAdapter {
    /**
     * Set only in onAdLoaded and cleared in destroyAd; null means there is no view to hand to the
     * host.
     */
    private BannerView bannerView;
    private BannerAd bannerAd;

    /**
     * Reset at the start of every load, so isReady stays false until the new ad has loaded.
     */
    private boolean loaded = false;

    @Override
    public void loadAd(Activity activity, Map<String, Object> info, Map<String, Object> serverInfo) {
        try {
            loaded = false;
            BannerAdSize adSize = null;
            // Size parsing has its own catch, so a missing, malformed or unmatched size only
            // leaves adSize null, and the check below then fails the load.
            try {
                String adSizeStr = (String) serverInfo.get("adSize");
                // For "728x90", splitting at the first "x" gives width 728 and height 90. A string
                // with no "x" makes substring(0, -1) throw, and the catch handles it.
                int adWidth = Integer.parseInt(adSizeStr.substring(0, adSizeStr.indexOf("x")));
                int adHeight = Integer.parseInt(adSizeStr.substring(adSizeStr.indexOf("x") + 1));

                // The checks run in this order and the first match wins, mixing width and height
                // tests; any size whose width equals the BANNER width maps to BANNER whatever its
                // height.
                if (adWidth == BannerAdSize.BANNER.getWidth()) {
                    adSize = BannerAdSize.BANNER;
                } else if (adHeight == BannerAdSize.BANNER_SHORT.getHeight()) {
                    adSize = BannerAdSize.BANNER_SHORT;
                } else if (adWidth == BannerAdSize.BANNER_LEADERBOARD.getWidth()) {
                    adSize = BannerAdSize.BANNER_LEADERBOARD;
                } else if (adHeight == BannerAdSize.VUNGLE_MREC.getHeight()) {
                    adSize = BannerAdSize.VUNGLE_MREC;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            String placement_id = (String) serverInfo.get("placementId");

            // A null activity or an unmatched size fails the load before any Vungle object is
            // created.
            if (activity == null || adSize == null) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null or adSize is error"));
                return;
            }
            // TextUtils.isEmpty treats both null and "" as a missing placement.
            if (TextUtils.isEmpty(placement_id)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "Vungle placement_id is null"));
                return;
            }


            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placement_id + ":" + VungleAds.isInitialized());
            // No init is attempted here; if the SDK is not initialized, the load fails at once
            // instead of waiting.
            if (VungleAds.isInitialized()) {

                bannerAd = new BannerAd(activity, placement_id, adSize);
                bannerAd.setAdListener(new BannerAdListener() {
                    @Override
                    public void onAdClicked(BaseAd baseAd) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onAdClick()");
                        callBannerAdClick();
                    }

                    @Override
                    public void onAdEnd(BaseAd baseAd) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onAdEnd");
                        // The end of the banner ad reaches the host as a close event.
                        callBannerAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onError id " + vungleError.getErrorMessage());
                        callLoadFail(new WMAdapterError(vungleError.getCode(), vungleError.getErrorMessage()));
                    }

                    @Override
                    public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onError " + vungleError.getErrorMessage());
                        callBannerAdShowError(new WMAdapterError(vungleError.getCode(), vungleError.getErrorMessage()));
                    }

                    @Override
                    public void onAdImpression(BaseAd baseAd) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onAdImpression()");
                        // Vungle's impression event is the point at which the host is told the
                        // banner was shown.
                        callBannerAdShow();

                    }

                    @Override
                    public void onAdLeftApplication(BaseAd baseAd) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onAdLeftApplication()");

                    }

                    @Override
                    public void onAdLoaded(BaseAd baseAd) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onAdLoad()");

                        // A load callback without a usable BannerView is reported as a load
                        // failure. As a result, loaded only becomes true together with a non-null
                        // bannerView.
                        if (bannerAd == null || bannerAd.getBannerView() == null) {
                            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "Banners is onAdLoad but not canPlayAd id"));
                            return;
                        }
                        bannerView = bannerAd.getBannerView();
                        loaded = true;
                        callLoadSuccess();
                    }

                    @Override
                    public void onAdStart(BaseAd baseAd) {
                        SigmobLog.i(VungleBannerAdapter.this.getClass().getSimpleName() + " onAdStart()");
                    }
                });
                // The listener is attached before load starts, so no load callback is missed.
                bannerAd.load(null);

            } else {
                SigmobLog.i(getClass().getSimpleName() + " Vungle is not Initialized and isInitializing is false");
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "Vungle is not Initialized and isInitializing is false"));
            }

        } catch (Throwable th) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), th.getMessage()));
        }
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public boolean isReady() {
        return bannerView != null && loaded;
    }

    @Override
    public void destroyAd() {
        if (bannerAd != null) {
            // finishAd runs first, then the listener is detached and the fields are cleared.
            // Afterwards isReady returns false and a new loadAd starts from empty state.
            bannerAd.finishAd();
            bannerAd.setAdListener(null);
            bannerAd = null;
            loaded = false;
            bannerView = null;
        }
    }
}
