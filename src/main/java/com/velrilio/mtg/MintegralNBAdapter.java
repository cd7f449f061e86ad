/*
 * Loads one native ad through the mbridge SDK and turns it into a banner view for the mediation
 * layer. loadAd reads placementId and unitId from serverExtra and an optional width and height
 * from localExtra. When the bidding type is 1 it first runs a BidManager bid, reports the price,
 * and then loads with the returned bid token; otherwise it calls loadNativeAd directly.
 * loadNativeAd picks a handler by bidding type and wraps the first loaded campaign in a
 * MintegralBannerAd rendered by BannerViewManager, whose render-success callback stores the view
 * and reports the load. notifyBiddingResult acts only once a bid response has been stored.
 */
package com.velrilio.mtg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.czhj.sdk.logger.SigmobLog;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.widget.BannerViewInteractionListener;
import com.velrilio.sdk.widget.BannerViewManager;

import java.util.List;
import java.util.Map;

public class MintegralNBAdapter extends WMCustomBannerAdapter {
    /**
     * Built in onAdLoaded. The impression and click callbacks forward to it, and they skip while
     * it is still null.
     */
    private MintegralBannerAd bannerAdModel;
    private Context context;

    /**
     * The first campaign of the last loaded list. onAdClick compares against it so that only
     * clicks on this campaign are recorded.
     */
    private Campaign campaign;
    /**
     * Typed as Object because it holds either an MBBidNativeHandler or an MBNativeHandler,
     * depending on the bidding type. It is assigned before the load starts, so onAdLoaded can hand
     * it to MintegralBannerAd.
     */
    private Object nativeHandler;
    /**
     * Set only by onAdRenderSuccess, and only with a non-null view.
     */
    private View bannerView;
    /**
     * Width and height stay at their previous values (0 at first) unless localExtra supplies
     * non-zero ones. Both go to BannerViewManager.
     */
    private int adWidth;
    private int adHeight;

    /**
     * Stored only when a bid succeeds with a non-null response, and read later by
     * notifyBiddingResult.
     */
    BidResponsed bidResponse;

    @Override
    public boolean isReady() {
        // Readiness needs both a loaded campaign and a rendered view, so it turns true only after
        // onAdRenderSuccess.
        return campaign != null && bannerView != null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void destroyAd() {
        // Only the campaign and view references are dropped, which makes isReady false.
        // nativeHandler and bannerAdModel keep their values.
        if (campaign != null) {
            campaign = null;
        }
        if (bannerView != null) {
            bannerView = null;
        }

    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtra, final Map<String, Object> serverExtra) {

        try {
            // The activity is checked before it is kept as context, because BannerViewManager and
            // notifyBiddingResult both use that context later.
            if (activity == null) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "activity is null"));
                return;
            }
            context = activity;

            // A non-String value here throws ClassCastException, and the outer catch turns it into
            // a load failure.
            final String placementId = (String) serverExtra.get("placementId");
            final String unitId = (String) serverExtra.get("unitId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + unitId);
            if (localExtra != null) {
                try {
                    Object objWidth = localExtra.get("ad_key_width");
                    // The Integer cast throws for other value types. The inner catch swallows
                    // that, so the size simply stays unchanged and loading goes on.
                    if (objWidth != null && (Integer) objWidth != 0) {
                        adWidth = Integer.parseInt(String.valueOf(objWidth));
                    }
                    Object objHeight = localExtra.get("ad_key_height");
                    if (objHeight != null && (Integer) objHeight != 0) {
                        adHeight = Integer.parseInt(String.valueOf(objHeight));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both ids are required; a null or empty id ends in a load failure with no request
            // made.
            if (!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(unitId)) {
                // Bidding type 1 runs a bid on the client first. The bid result, not this call,
                // drives the rest of the load.
                if (getBiddingType() == 1) {
                    BidManager bidManager = new BidManager(unitId, placementId);
                    bidManager.setBidListener(new BidListennning() {
                        @Override
                        public void onFailed(String message) {
                            SigmobLog.i(getClass().getSimpleName() + " bid onFailed");
                            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), message));
                        }

                        @Override
                        public void onSuccessed(BidResponsed bidResponsed) {
                            SigmobLog.i(getClass().getSimpleName() + " bid onSuccessed");

                            if (bidResponsed != null) {
                                // The response is kept before the price is reported, so a win or
                                // loss notice can be sent once the mediation layer decides.
                                MintegralNBAdapter.this.bidResponse = bidResponsed;

                                // The price is reported before any ad content has loaded. Load
                                // success comes later, only from onAdRenderSuccess.
                                callLoadBiddingSuccess(new BidPrice(bidResponsed.getPrice()));

                                // The bid token from the response selects the bidLoad path with
                                // the token in loadNativeAd.
                                loadNativeAd(activity, serverExtra, unitId, placementId, bidResponsed.getBidToken());
                            } else {
                                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "bid onSuccessed but BidResponsed is null"));

                            }

                        }
                    });
                    // The bid runs asynchronously, and its outcome arrives in the listener above.
                    bidManager.bid();
                } else {
                    // Any other bidding type loads without a client bid token, and loadNativeAd
                    // chooses the handler from that type.
                    loadNativeAd(activity, serverExtra, unitId, placementId, null);
                }
            } else {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "placementId or unitId is null"));

            }
        } catch (Exception e) {
            // Any exception in setup is reported as a load failure carrying the exception message.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));

        }
    }

    final void loadNativeAd(Context activity, Map<String, Object> serverExtra, String unitId, String placementId, String bidToken) {
        try {
            // The request properties ask for a single ad with video support and a 720 by 480 video
            // size.
            Map<String, Object> preloadMap = MBNativeHandler.getNativeProperties(unitId, placementId);
            preloadMap.put("ad_num", 1);
            preloadMap.put("native_video_width", 720);
            preloadMap.put("native_video_height", 480);
            preloadMap.put("videoSupport", Boolean.TRUE);
            NativeListener.NativeAdListener nativeAdListener = new NativeListener.NativeAdListener() {

                @SuppressWarnings("unchecked")
                @Override
                public final void onAdLoaded(List<Campaign> campaignList,
                                             int nativeType) {
                    SigmobLog.i(MintegralNBAdapter.class.getClass().getSimpleName() + " onAdLoaded()");
                    // An empty or null list fails the load, and the unitId is added to the
                    // message.
                    if (campaignList != null && !campaignList.isEmpty()) {
                        campaign = campaignList.get(0);

                        // The handler passed here is the one assigned in the branch below, since
                        // it is set before any load call can call back.
                        bannerAdModel = new MintegralBannerAd(nativeHandler, campaign, serverExtra, null, getChannelId(), getBiddingType());


                        // Rendering starts at once. The load is reported as successful or failed
                        // only through onAdRenderSuccess or onAdRenderError.
                        new BannerViewManager(context, adWidth, adHeight, bannerAdModel, serverExtra, new BannerViewInteractionListener() {
                            @Override
                            public void onAdShow() {
                                callBannerAdShow();
                            }

                            @Override
                            public void onAdClick() {
                                callBannerAdClick();
                            }

                            @Override
                            public void onAdClose() {
                                // Detaches the view from its parent ViewGroup when it is attached.
                                // Exceptions are swallowed so that the closed event is still sent.
                                try {
                                    if (bannerView != null && bannerView.getParent() != null) {
                                        ViewParent parent = bannerView.getParent();
                                        if (parent instanceof ViewGroup) {
                                            ViewGroup group = (ViewGroup) parent;
                                            group.removeView(bannerView);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callBannerAdClosed();
                            }

                            @Override
                            public void onAdRenderError(WMAdapterError error) {
                                // A render error counts as a load failure because no view was
                                // produced.
                                callLoadFail(error);
                            }

                            @Override
                            public void onAdRenderSuccess(View view) {
                                if (view != null) {
                                    // The view is stored before load success is reported, so
                                    // isReady and getBannerView already return it when the
                                    // mediation layer reacts.
                                    bannerView = view;
                                    callLoadSuccess();
                                } else {
                                    callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "onAdRenderSuccess view is null"));
                                }

                            }

                            @Override
                            public void onAdShowError(WMAdapterError error) {
                                callBannerAdShowError(error);
                            }
                        }).render();
                    } else {
                        callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "list is null or size be 0 " + unitId));
                    }
                }

                @Override
                public final void onLoggingImpression(int adsourceType) {
                    SigmobLog.i(MintegralNBAdapter.class.getClass().getSimpleName() + "-----------onLoggingImpression---------:" + adsourceType);
                    if (bannerAdModel != null) {
                        bannerAdModel.recordImpression();
                    }
                }

                @Override
                public final void onAdClick(Campaign campaign) {
                    SigmobLog.i(MintegralNBAdapter.class.getClass().getSimpleName() + " onAdClick()");
                    // Clicks are recorded only when the clicked campaign equals the stored one.
                    if (MintegralNBAdapter.this.campaign != null && MintegralNBAdapter.this.campaign.equals(campaign)) {
                        if (bannerAdModel != null) {
                            bannerAdModel.recordClick();
                        }
                    }
                }

                @Override
                public final void onAdFramesLoaded(List<Frame> frames) {
                    SigmobLog.i(MintegralNBAdapter.class.getClass().getSimpleName() + " onAdFramesLoaded()");
                }

                @Override
                public final void onAdLoadError(String errMsg) {
                    SigmobLog.i(MintegralNBAdapter.class.getClass().getSimpleName() + " onAdLoadError " + errMsg);
                    // The SDK error message is passed through with the generic adapter load error
                    // code.
                    callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), errMsg));

                }

            };
            // Every tracking callback only logs; intercepting the default loading dialog returns
            // false.
            NativeListener.NativeTrackingListener nativeTrackingListener = new NativeListener.NativeTrackingListener() {

                @Override
                public void onStartRedirection(Campaign campaign, String url) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onStartRedirection---------");
                }

                @Override
                public void onRedirectionFailed(Campaign campaign, String url) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onRedirectionFailed---------");
                }

                @Override
                public void onFinishRedirection(Campaign campaign, String url) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onFinishRedirection---------");
                }

                @Override
                public void onDownloadStart(Campaign campaign) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onDownloadStart---------");
                }

                @Override
                public void onDownloadProgress(int progress) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onDownloadProgress---------");
                }

                @Override
                public void onDownloadFinish(Campaign campaign) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onDownloadFinish---------");
                }

                @Override
                public boolean onInterceptDefaultLoadingDialog() {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onInterceptDefaultLoadingDialog---------");
                    return false;
                }

                @Override
                public void onShowLoading(Campaign campaign) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onAdFramesLoaded---------");

                }

                @Override
                public void onDismissLoading(Campaign campaign) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onAdFramesLoaded---------");

                }

            };


            // Type 1 calls bidLoad with the token from BidManager, type 0 calls bidLoad with
            // getHbResponseStr, and any other type uses a plain load with no token. For example,
            // type 1 after a successful bid reaches bidLoad with that bid's token.
            if (getBiddingType() == 1) {
                nativeHandler = new MBBidNativeHandler(preloadMap, activity);
                ((MBBidNativeHandler) nativeHandler).setAdListener(nativeAdListener);
                ((MBBidNativeHandler) nativeHandler).setTrackingListener(nativeTrackingListener);
                ((MBBidNativeHandler) nativeHandler).bidLoad(bidToken);

            } else if (getBiddingType() == 0) {
                nativeHandler = new MBBidNativeHandler(preloadMap, activity);
                ((MBBidNativeHandler) nativeHandler).setAdListener(nativeAdListener);
                ((MBBidNativeHandler) nativeHandler).setTrackingListener(nativeTrackingListener);
                ((MBBidNativeHandler) nativeHandler).bidLoad(getHbResponseStr());
            } else {
                nativeHandler = new MBNativeHandler(preloadMap, activity);
                ((MBNativeHandler) nativeHandler).setAdListener(nativeAdListener);
                ((MBNativeHandler) nativeHandler).setTrackingListener(nativeTrackingListener);
                ((MBNativeHandler) nativeHandler).load();
            }

        } catch (Exception e) {
            // Any failure while building or starting the handler becomes a load failure.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));

        }

    }

    @Override
    public void notifyBiddingResult(boolean success, String price, Map<String, Object> extra) {
        SigmobLog.i(getClass().getSimpleName() + "notifyBiddingResult:" + success + ":" + price);
        if (bidResponse != null && context != null) {
            if (success) {
                bidResponse.sendWinNotice(context.getApplicationContext());
                return;
            } else {
                bidResponse.sendLossNotice(context.getApplicationContext(), BidLossCode.bidPriceNotHighest());
                return;
            }

        }
    }
}
