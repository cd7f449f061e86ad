/*
 * Checks the proxy's initialization against privacy settings held on the shared WindMillAd
 * instance. With an "apiKey" it records one init success and copies consent and age restriction
 * into AppLovinPrivacySettings. A later privacy-change notice copies the new values. Without a key
 * it records one failure instead. Each setter must run before the proxy call that reads it,
 * because the proxy reads the settings only at init or on notice.
 */
package com.velrilio.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillUserAgeStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdapterProxyTest {

    @Test
    public void initWithKeyAppliesPrivacyAndSucceedsWithoutKeyFails() {
        Context context = RuntimeEnvironment.getApplication();
        // Consent false should read back as hasUserConsent false, and the YES status as
        // isAgeRestrictedUser true.
        WindMillAd.sharedAds().setCanCollectPersonalInformation(false);
        WindMillAd.sharedAds().setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusYES);
        AppLovinAdapterProxy proxy = new AppLovinAdapterProxy();
        proxy.initializeADN(context, new HashMap<>(Map.of("apiKey", "key-1")));
        assertEquals(List.of("callInitSuccess()"), proxy.getEvents());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(context));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(context));

        WindMillAd.sharedAds().setCanCollectPersonalInformation(true);
        WindMillAd.sharedAds().setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        // Only this notice re-reads the settings; without it the checks below would still see the
        // values from initialization.
        proxy.notifyPrivacyStatusChange();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(context));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(context));

        AppLovinAdapterProxy noKey = new AppLovinAdapterProxy();
        // The empty map has no "apiKey" entry, which is what gives the failure event.
        noKey.initializeADN(context, new HashMap<>());
        assertEquals(List.of("callInitFail(600100:No SDK key specified)"), noKey.getEvents());
    }
}
