/*
 * Loads a PAG banner and exposes its view to the mediation layer. loadAd takes the size from
 * localExtra when width and height are both non-zero, and otherwise from the server bannerType of
 * 0, 1 or 2. When no size or activity is available the load fails. On load the ad is stored and
 * its show, click and dismiss events are forwarded. For bidding type 1 the price is reported
 * before load success, and notifyBiddingResult later passes the outcome to the ad.
 */
package com.velrilio.pangle;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class PagBannerAdapter extends WMCustomBannerAdapter {

    /**
     * Set only in onAdLoaded when the ad has a view, and cleared by destroyAd.
     */
    PAGBannerAd bannerAd;

    @Override
    public boolean isReady() {
        // Ready only while an ad is held and that ad still returns a view.
        if (bannerAd != null && bannerAd.getBannerView() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getBannerView() {
        if (bannerAd != null) {
            return bannerAd.getBannerView();
        } else {
            return null;
        }
    }

    @Override
    public void destroyAd() {
        if (bannerAd != null) {
            // The ad is destroyed and then dropped, so isReady becomes false and
            // notifyBiddingResult skips it.
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {

        try {
            // Stays null when no size can be resolved, which makes the check below fail the load.
            PAGBannerSize adSize = null;
            try {
                int adWidth = 0;
                int adHeight = 0;
                if (localExtra != null) {
                    Object objWidth = localExtra.get("ad_key_width");
                    // A non-Integer value throws here. The inner catch swallows it and leaves
                    // adSize null, so the load fails.
                    if (objWidth != null && (Integer) objWidth != 0) {
                        adWidth = Integer.parseInt(String.valueOf(objWidth));
                    }
                    Object objHeight = localExtra.get("ad_key_height");
                    if (objHeight != null && (Integer) objHeight != 0) {
                        adHeight = Integer.parseInt(String.valueOf(objHeight));
                    }
                }

                // For example, 320 by 50 gives a custom 320 by 50 size, while 320 by 0 falls back
                // to bannerType.
                if (adWidth != 0 && adHeight != 0) {
                    adSize = new PAGBannerSize(adWidth, adHeight);

                } else {
                    String bannerType = (String) serverExtra.get("bannerType");
                    // A null or non-numeric bannerType throws and is swallowed below. Values other
                    // than 0, 1 or 2 match no case; either way adSize stays null.
                    int type = Integer.parseInt(bannerType);
                    SigmobLog.i(getClass().getSimpleName() + ":" + "type:" + type);
                    switch (type) {
                        case 0:
                            adSize = PAGBannerSize.BANNER_W_320_H_50;
                            break;
                        case 1:
                            adSize = PAGBannerSize.BANNER_W_300_H_250;

                            break;
                        case 2:
                            adSize = PAGBannerSize.BANNER_W_728_H_90;
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String placementId = (String) serverExtra.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId);

            // The request is made only with an activity and a resolved size.
            if (activity != null && adSize != null) {
                PAGBannerRequest request = new PAGBannerRequest(adSize);
                PAGBannerAd.loadAd(placementId, request, new PAGBannerAdLoadListener() {
                    @Override
                    public void onAdLoaded(PAGBannerAd pagBannerAd) {
                        // An ad without a view is treated as a failure, so isReady is always true
                        // right after a successful load.
                        if (pagBannerAd != null && pagBannerAd.getBannerView() != null) {
                            SigmobLog.i(PagBannerAdapter.this.getClass().getSimpleName() + " onAdLoaded()");
                            bannerAd = pagBannerAd;

                            bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                                @Override
                                public void onAdShowed() {
                                    callBannerAdShow();
                                }

                                @Override
                                public void onAdClicked() {
                                    callBannerAdClick();
                                }

                                @Override
                                public void onAdDismissed() {
                                    callBannerAdClosed();
                                }
                            });
                            // The price is read from the media extra info under "price", and "0"
                            // is used when the map or key is missing. For example, 1.5 is reported
                            // as "1.5".
                            if (getBiddingType() == 1) {
                                Map<String, Object> mediaExtraInfo = bannerAd.getMediaExtraInfo();

                                String price = null;
                                if (mediaExtraInfo != null) {
                                    Object o = mediaExtraInfo.get("price");
                                    if (o != null) {
                                        price = String.valueOf(o);
                                    }
                                }

                                if (price == null) {
                                    price = "0";
                                }
                                callLoadBiddingSuccess(new BidPrice(price));
                            }

                            // Load success is reported after the bidding price, and for every
                            // bidding type.
                            callLoadSuccess();
                        } else {
                            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "bannerAd is null"));

                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        SigmobLog.i(PagBannerAdapter.this.getClass().getSimpleName() + " onError:" + code + ":" + message);
                        // The SDK's own error code and message are passed through unchanged.
                        callLoadFail(new WMAdapterError(code, message));
                    }
                });

            } else {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null or adSize is error"));
            }
        } catch (Throwable t) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), t.getMessage()));

        }
    }

    @Override
    public void notifyBiddingResult(boolean success, String price, Map<String, Object> extra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + success + ":" + price);
        // A bidding result that arrives when no ad is held is ignored. The price string is parsed
        // as a double for both win and loss.
        if (bannerAd != null) {
            if (success) {
                bannerAd.win(Double.parseDouble(price));
            } else {
                bannerAd.loss(Double.parseDouble(price), "102", "");
            }
        }

    }


}
