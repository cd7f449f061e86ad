package com.velrilio.mtg;

import android.view.View;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.Map;

/**
 * One Mintegral native campaign as the mediation SDK's native ad model, for BannerViewManager to
 * render. The rendered view is registered with the handler that loaded the campaign, which
 * reports impressions and clicks to the adapter; the adapter records them here.
 */
public class MintegralBannerAd extends WMNativeAdData {
    /**
     * An Object because the handler is either an MBBidNativeHandler or an MBNativeHandler, chosen
     * by biddingType.
     */
    private final Object nativeHandler;
    private final Campaign campaign;
    /**
     * In bindViewForInteraction, 1 and 0 select MBBidNativeHandler and any other value selects
     * MBNativeHandler.
     */
    private final int biddingType;

    /**
     * The server extras and the channel id are taken as the adapter has them; the banner needs
     * neither. The listener may be null: the renderer sets its own.
     */
    public MintegralBannerAd(Object nativeHandler, Campaign campaign, Map<String, Object> serverExtra,
                             NativeAdInteractionListener listener, String channelId, int biddingType) {
        this.nativeHandler = nativeHandler;
        this.campaign = campaign;
        this.biddingType = biddingType;
        setInteractionListener(listener);
    }

    @Override
    public String getTitle() {
        // The banner's title, description and call to action are the campaign's app name,
        // description and call text.
        return campaign.getAppName();
    }

    @Override
    public String getDesc() {
        return campaign.getAppDesc();
    }

    @Override
    public String getCTAText() {
        return campaign.getAdCall();
    }

    /**
     * The cast must match the handler that loaded the campaign, or it fails with
     * ClassCastException.
     */
    @Override
    public void bindViewForInteraction(View view) {
        // As in MintegralNBAdapter: both bidding types load through MBBidNativeHandler.
        if (biddingType == 1 || biddingType == 0) {
            ((MBBidNativeHandler) nativeHandler).registerView(view, campaign);
        } else {
            ((MBNativeHandler) nativeHandler).registerView(view, campaign);
        }
    }
}
