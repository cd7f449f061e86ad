/*
 * Configures the Vungle SDK for the mediation layer and reports the result through callInitSuccess
 * or callInitFail. initializeADN first copies the host's GDPR and age-restriction choices into
 * VunglePrivacySettings and may turn off Android ID publishing. It then starts VungleAds.init with
 * the appId taken from the supplied map. notifyPrivacyStatusChange reapplies the same privacy
 * mapping when the host reports a change, and any throw during setup becomes an init failure.
 */
package com.velrilio.vungle;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class VungleAdapterProxy extends WMCustomAdapterProxy {

    @Override
    public void initializeADN(Context context, Map<String, Object> map) {
        try {
            // Runs before VungleAds.init, so the consent and age flags are already set when init
            // is called.
            applyPrivacySettings();
            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            // Android ID publishing is turned off only when a custom controller exists and forbids
            // it; with no config or no controller, Vungle's own setting is left unchanged.
            if (wmAdConfig != null && wmAdConfig.getCustomController() != null) {
                if (!wmAdConfig.getCustomController().isCanUseAndroidId()) {
                    VunglePrivacySettings.setPublishAndroidId(false);
                }
            }
            // A missing key gives a null appId. A null map throws here and ends in the catch below
            // as an init failure.
            final String appId = (String) map.get("appId");
            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            VungleAds.init(context, appId, new InitializationListener() {
                @Override
                public void onSuccess() {
                    SigmobLog.i(VungleAdapterProxy.this.getClass().getSimpleName() + " init onSuccess " + appId);
                    callInitSuccess();
                }

                @Override
                public void onError(VungleError vungleError) {
                    SigmobLog.i(VungleAdapterProxy.this.getClass().getSimpleName() + " init onError " + vungleError.getErrorMessage());
                    // Every Vungle init error is reported under the adapter load error code; only
                    // Vungle's message is kept.
                    callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), vungleError.getErrorMessage());
                }

            });
        } catch (Throwable th) {
            th.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), th.getMessage());
        }
    }


    @Override
    public String getNetworkSdkVersion() {
        return VungleAds.getSdkVersion();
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
    public void notifyPrivacyStatusChange() {
        // Reapplies the GDPR and COPPA mapping only; the Android ID setting made in initializeADN
        // is not revisited here.
        applyPrivacySettings();
    }

    private static void applyPrivacySettings() {
        try {

            // Any status other than DENIED or ACCEPT leaves the Vungle GDPR setting unchanged, and
            // the COPPA block below does the same for anything but YES or NO.
            if (WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.DENIED) {
                VunglePrivacySettings.setGDPRStatus(false, "1.0.0");
            } else if (WindMillAd.sharedAds().getUserGDPRConsentStatus() == WindMillConsentStatus.ACCEPT) {
                VunglePrivacySettings.setGDPRStatus(true, "1.0.0");
            }


            if (WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusYES) {
                VunglePrivacySettings.setCOPPAStatus(true);
            } else if (WindMillAd.sharedAds().getAgeRestrictedStatus() == WindMillUserAgeStatus.WindAgeRestrictedStatusNO) {
                VunglePrivacySettings.setCOPPAStatus(false);
            }


        } catch (Exception e) {
            // Only Exception is caught here; a thrown Error from a call made by initializeADN
            // reaches that method's Throwable catch instead.
            e.printStackTrace();

        }


    }


}
