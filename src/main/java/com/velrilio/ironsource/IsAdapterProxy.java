/*
 * Connects the IronSource demand-only integration to the WindMill mediation layer. initializeADN
 * first pushes the current privacy state into IronSource, then starts it for interstitial,
 * rewarded and banner units, and reports the result through callInitSuccess or callInitFail. The
 * three static maps are shared registries, keyed by placement id, that the banner, interstitial
 * and rewarded adapters fill at load time. IronSource's placement-keyed callbacks use them to find
 * the adapter that currently owns each placement. notifyPrivacyStatusChange reapplies the same
 * privacy settings whenever the host reports a change.
 */
package com.velrilio.ironsource;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class IsAdapterProxy extends WMCustomAdapterProxy {
    /**
     * Maps a placement id to the latest interstitial or rewarded adapter that loaded it. Both
     * kinds share this map, and the IronSource listeners look the adapter up here on every
     * callback.
     */
    public static Map<String, WMCustomRewardAdapter> adapterMap = new HashMap<>();
    /**
     * Maps a placement id to the banner adapter whose load is current; IsBannerAdapter.destroyAd
     * compares itself against this entry to decide ownership.
     */
    public static Map<String, WMCustomBannerAdapter> bannerAdapterMap = new HashMap<>();
    /**
     * Records whether a placement's full-screen ad is on screen: true on open, false on close,
     * show failure, load failure or destroy. A missing key counts as not playing.
     */
    public static Map<String, Boolean> playingStatus = new HashMap<>();

    /**
     * 获取adapter版本
     */
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * 获取本地adapter版本
     */
    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }

    /**
     * 获取对应广告网络的sdk版本
     */
    @Override
    public String getNetworkSdkVersion() {
        return "7.5.2";
    }

    /**
     * 初始化广告平台
     * context是上下文
     */
    @Override
    public void initializeADN(Context context, Map<String, Object> parm) {
        try {
            // A missing appId gives null, and a non-String value throws ClassCastException, which
            // the catch below turns into callInitFail.
            String appId = (String) parm.get("appId");
            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            // Applied before initISDemandOnly, so the privacy settings are already in place when
            // IronSource starts.
            applyPrivacySettings();
            IronSource.initISDemandOnly(context, appId, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
            // Success is reported as soon as the init call returns without throwing.
            this.callInitSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            this.callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 设置隐私相关信息
     */
    @Override
    public void notifyPrivacyStatusChange() {
        applyPrivacySettings();
    }

    /**
     * Maps the WindMill privacy flags onto IronSource. do_not_sell is the inverse of
     * canCollectPersonalInformation, consent is set only for DENIED or ACCEPT, and
     * is_child_directed only for YES or NO, so any other status leaves the earlier IronSource
     * value untouched. An Exception is logged and swallowed, so initializeADN goes on to start
     * IronSource anyway.
     */
    private static void applyPrivacySettings() {
        try {
            if (WindMillAd.sharedAds().canCollectPersonalInformation()) {
                IronSource.setMetaData("do_not_sell", "false");
            } else {
                IronSource.setMetaData("do_not_sell", "true");
            }
            if (WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.DENIED) {
                IronSource.setConsent(false);
            } else if (WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.ACCEPT) {
                IronSource.setConsent(true);
            }

            if (WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusYES) {
                IronSource.setMetaData("is_child_directed", "true");
            } else if (WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusNO) {
                IronSource.setMetaData("is_child_directed", "false");
            }
            // A fresh segment carrying only the user age replaces the previous one on every call.
            IronSourceSegment segment = new IronSourceSegment();
            segment.setAge(WindMillAd.sharedAds().getUserAge());
            IronSource.setSegment(segment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
