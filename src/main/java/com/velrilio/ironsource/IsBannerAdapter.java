/*
 * Loads and exposes an IronSource demand-only banner for one placement. loadAd takes the size from
 * width and height in parm, or otherwise from the bannerType index in data. It then registers this
 * adapter in IsAdapterProxy.bannerAdapterMap, attaches a listener to a new
 * ISDemandOnlyBannerLayout and starts the load. The listener forwards load, show and click events
 * to whichever adapter the map holds for the callback's placement. getBannerView hands out that
 * layout, isReady needs both the layout and a loaded flag, and destroyAd releases the IronSource
 * banner only while this adapter still owns the placement.
 */
package com.velrilio.ironsource;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.czhj.sdk.logger.SigmobLog;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;

import java.util.Map;

public class IsBannerAdapter extends WMCustomBannerAdapter {

    /**
     * Set by each loadAd and read again by destroyAd to find the registry entry and the IronSource
     * banner.
     */
    private String placementId;
    private ISDemandOnlyBannerLayout bannerLayout;
    /**
     * Set by onBannerAdLoaded and cleared at the start of each load and on destroy, so isReady
     * stays false while a reload is pending.
     */
    private boolean ready = false;

    @Override
    public void destroyAd() {
        try {
            // A newer adapter that loaded the same placement keeps its banner and registry entry.
            boolean owner = IsAdapterProxy.bannerAdapterMap.get(placementId) == this;
            if (bannerLayout != null) {
                if (owner) {
                    IronSource.destroyISDemandOnlyBanner(placementId);
                }
                // The local layout and flag are dropped whether or not this adapter owns the
                // placement, so a non-owner also reports not ready afterwards.
                bannerLayout = null;
                ready = false;
            }
            if (owner) {
                IsAdapterProxy.bannerAdapterMap.remove(placementId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getBannerView() {
        // Null until a load reaches layout creation, and null again after destroyAd.
        return bannerLayout;
    }

    @Override
    public boolean isReady() {
        return bannerLayout != null && ready;
    }

    @Override
    public void loadAd(Activity context, Map<String, Object> parm, Map<String, Object> data) {
        try {
            // Cleared first so a reload reports not ready until its own onBannerAdLoaded arrives.
            ready = false;
            ISBannerSize adSize = null;
            try {
                int width = 0;
                int height = 0;
                // An absent or zero dimension stays 0, which hands the size choice to bannerType
                // below.
                if (parm != null) {
                    if (parm.get("ad_key_width") != null && ((int) parm.get("ad_key_width")) != 0) {
                        width = Integer.parseInt(String.valueOf(parm.get("ad_key_width")));
                    }
                    if (parm.get("ad_key_height") != null && ((int) parm.get("ad_key_height")) != 0) {
                        height = Integer.parseInt(String.valueOf(parm.get("ad_key_height")));
                    }
                }
                // A custom size needs both dimensions. For example, width 320 with height 0 falls
                // back to bannerType, where 0 to 3 select BANNER, LARGE, RECTANGLE and SMART and
                // any other index leaves adSize null.
                if (width == 0 || height == 0) {
                    String type = (String) data.get("bannerType");
                    int typeInt = Integer.parseInt(type);
                    SigmobLog.i(getClass().getSimpleName() + ":type:" + typeInt);
                    switch (typeInt) {
                        case 0:
                            adSize = ISBannerSize.BANNER;
                            break;
                        case 1:
                            adSize = ISBannerSize.LARGE;
                            break;
                        case 2:
                            adSize = ISBannerSize.RECTANGLE;
                            break;
                        case 3:
                            adSize = ISBannerSize.SMART;
                            break;
                    }
                } else {
                    adSize = new ISBannerSize(width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            placementId = (String) data.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId);

            // All three are checked before anything is registered, so a rejected load leaves
            // bannerAdapterMap untouched.
            if (context == null || adSize == null || TextUtils.isEmpty(placementId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null or adSize is error"));
                return;
            }
            // Registering before the load replaces any earlier adapter for this placement, so
            // callbacks and destroy ownership move to this one.
            IsAdapterProxy.bannerAdapterMap.put(placementId, this);
            bannerLayout = new ISDemandOnlyBannerLayout(context, adSize);
            bannerLayout.setBannerDemandOnlyListener(new ISDemandOnlyBannerListener() {
                @Override
                public void onBannerAdLoaded(String placementId) {
                    SigmobLog.i(IsBannerAdapter.this.getClass().getSimpleName() + " onBannerAdLoaded");
                    ready = true;
                    // Only the adapter found in the registry is told. Once its destroyAd has
                    // removed the entry, the event is dropped.
                    WMCustomBannerAdapter adapter = IsAdapterProxy.bannerAdapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callLoadSuccess();
                    }
                }

                @Override
                public void onBannerAdLoadFailed(String placementId, IronSourceError error) {
                    SigmobLog.i(IsBannerAdapter.this.getClass().getSimpleName() + " onBannerAdLoadFailed:" + error.toString());
                    WMCustomBannerAdapter adapter = IsAdapterProxy.bannerAdapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getErrorMessage()));
                    }
                }

                @Override
                public void onBannerAdShown(String placementId) {
                    SigmobLog.i(IsBannerAdapter.this.getClass().getSimpleName() + " onBannerAdShown");
                    WMCustomBannerAdapter adapter = IsAdapterProxy.bannerAdapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callBannerAdShow();
                    }
                }

                @Override
                public void onBannerAdClicked(String placementId) {
                    SigmobLog.i(IsBannerAdapter.this.getClass().getSimpleName() + " onBannerAdClicked");
                    WMCustomBannerAdapter adapter = IsAdapterProxy.bannerAdapterMap.get(placementId);
                    if (adapter != null) {
                        adapter.callBannerAdClick();
                    }
                }

                @Override
                public void onBannerAdLeftApplication(String placementId) {
                    SigmobLog.i(IsBannerAdapter.this.getClass().getSimpleName() + " onBannerAdLeftApplication");
                }
            });
            // The result arrives asynchronously through the listener above; only a synchronous
            // throw reaches the catch.
            IronSource.loadISDemandOnlyBanner(context, bannerLayout, placementId);
        } catch (Throwable e) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

}
