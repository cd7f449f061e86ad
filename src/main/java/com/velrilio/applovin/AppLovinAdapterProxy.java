/*
 * Initializes the AppLovin SDK for the WindMill mediation layer and keeps the instance in a static
 * field that the ad adapters fetch through getAppLovinSdk. The WindMill consent and age-restricted
 * flags are copied into AppLovin's privacy settings before the instance is created, and again
 * whenever the privacy status changes. Later privacy updates use the context stored during
 * initialization.
 */
package com.velrilio.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class AppLovinAdapterProxy extends WMCustomAdapterProxy {
    /**
     * Shared by every adapter through getAppLovinSdk; it stays null until initializeADN gets past
     * AppLovinSdk.getInstance.
     */
    private static AppLovinSdk appLovinSdk = null;
    /**
     * Kept so notifyPrivacyStatusChange can re-apply the privacy settings; while it is null, that
     * call does nothing.
     */
    private Context context;

    /**
     * Returns the keyed instance from initializeADN when there is one. Otherwise it falls back to
     * AppLovinSdk.getInstance(context) without storing the result, so later calls repeat the
     * fallback.
     */
    public static AppLovinSdk getAppLovinSdk(Context context) {
        if (appLovinSdk != null) {
            return appLovinSdk;
        }
        return AppLovinSdk.getInstance(context);
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> extra) {
        try {
            this.context = context;

            // A non-String apiKey makes this cast throw ClassCastException, which the catch below
            // turns into callInitFail.
            String sdkKeys = (String) extra.get("apiKey");

            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + sdkKeys);

            // Privacy flags are applied before the instance is obtained and initialized, so the
            // SDK starts with the current consent and age state.
            applyPrivacySettings(context);
            appLovinSdk = AppLovinSdk.getInstance(sdkKeys, new AppLovinSdkSettings(context), context);

            appLovinSdk.setMediationProvider("max");
            // Init success is reported as soon as initializeSdk returns; no completion callback is
            // awaited before callInitSuccess.
            appLovinSdk.initializeSdk();

            appLovinSdk.getSettings().setCreativeDebuggerEnabled(false);

            //初始化成功
            callInitSuccess();

        } catch (Throwable e) {
            e.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }


    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public String getNetworkSdkVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public void notifyPrivacyStatusChange() {
        applyPrivacySettings(context);
    }

    /**
     * Maps canCollectPersonalInformation to AppLovin user consent and treats only
     * WindAgeRestrictedStatusYES as age-restricted; every other status sets that flag false. An
     * Exception here is printed and swallowed, so it does not abort initializeADN.
     */
    private static void applyPrivacySettings(Context context) {

        /**
         * 设置用户是否同意对其数据进行共享
         */
        if (context != null) {
            try {
                if (WindMillAd.sharedAds().canCollectPersonalInformation()) {
                    AppLovinPrivacySettings.setHasUserConsent(true, context);
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(false, context);
                }
                if (WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusYES) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
