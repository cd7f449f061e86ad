/*
 * Initializes the PAG SDK for the mediation layer and keeps its privacy flags in step with the
 * WindMillAd settings. initializeADN reports success at once when the SDK is already initialized.
 * Otherwise it builds a PAGConfig from the appId in platformInfo and the current privacy values,
 * then reports the init callback's result. notifyPrivacyStatusChange applies the same
 * child-directed, GDPR and do-not-sell mapping through PAGConfig's static setters.
 */
package com.velrilio.pangle;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class PagAdapterProxy extends WMCustomAdapterProxy {


    @Override
    public void initializeADN(Context context, final Map<String, Object> platformInfo) {
        try {
            // When the SDK is already initialized, init is reported as done at once.
            if (PAGSdk.isInitSuccess()) {
                callInitSuccess();
                return;
            }

            // A missing appId becomes null and is passed to the builder unchanged. A non-String
            // value throws, and the catch below reports that as an init failure.
            String appId = (String) platformInfo.get("appId");
            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            WindMillAd.sharedAds().getAgeRestrictedStatus();
            WindMillConsentStatus consentStatus = WindMillAd.sharedAds().getUserGDPRConsentStatus();
            // An adult user maps to child-directed 0, and any other user maps to 1.
            boolean isAdult = WindMillAd.sharedAds().isAdult();
            // Do-not-sell is always 1. The GDPR consent flag is 1 (consent) only when the consent
            // status is ACCEPT and 0 for any other status.
            PAGConfig pagConfig = new PAGConfig.Builder()
                    .appId(appId)
                    .useTextureView(true)
                    .titleBarTheme(1)
                    .debugLog(false)
                    .setChildDirected(isAdult ? 0 : 1)
                    .setDoNotSell(1)
                    .setGDPRConsent(consentStatus == WindMillConsentStatus.ACCEPT ? 1 : 0)
                    .build();
            // Init completes asynchronously, and only the callback reports success or failure.
            PAGSdk.init(context, pagConfig, new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    // SDK 初始化成功
                    SigmobLog.i(PagAdapterProxy.this.getClass().getSimpleName() + " success");
                    callInitSuccess();
                }

                @Override
                public void fail(int code, String message) {
                    SigmobLog.i(PagAdapterProxy.this.getClass().getSimpleName() + " fail:" + code + ":" + message);
                    callInitFail(code, message);
                }
            });
        } catch (Throwable t) {
            // Catching Throwable also turns Errors thrown during init into an init failure with
            // the generic load error code.
            t.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), t.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            SigmobLog.i(getClass().getSimpleName() + " notifyPrivacyStatusChange");
            WindMillAd.sharedAds().getAgeRestrictedStatus();
            WindMillConsentStatus consentStatus = WindMillAd.sharedAds().getUserGDPRConsentStatus();
            boolean isAdult = WindMillAd.sharedAds().isAdult();

            // Uses the same mapping as initializeADN, so both paths give the SDK equal values for
            // equal settings.
            PAGConfig.setChildDirected(isAdult ? 0 : 1);
            PAGConfig.setGDPRConsent(consentStatus == WindMillConsentStatus.ACCEPT ? 1 : 0);
            PAGConfig.setDoNotSell(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        return PAGSdk.getSDKVersion();
    }

    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

}
