/*
 * Tests the Pangle proxy's init and how it passes privacy values into PAGConfig. A missing appId
 * fails with code 400. A valid appId succeeds after the main looper is idled and sets
 * child-directed, GDPR consent and do-not-sell. A second proxy with the same appId reports success
 * without an idle. notifyPrivacyStatusChange then pushes the changed values.
 */
package com.velrilio.pangle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PagAdapterProxyTest {

    @Test
    public void initFailsWithoutAppIdThenAppliesPrivacyOnceAndFollowsChanges() {
        Context context = RuntimeEnvironment.getApplication();
        // Not adult and ACCEPT read back as child-directed 1 and consent 1, and do-not-sell reads
        // 1 under both sets of values.
        WindMillAd.sharedAds().setAdult(false);
        WindMillAd.sharedAds().setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);
        PagAdapterProxy noAppId = new PagAdapterProxy();
        noAppId.initializeADN(context, new HashMap<>());
        idle();
        assertEquals(List.of("callInitFail(400:app id is empty)"), noAppId.getEvents());

        PagAdapterProxy proxy = new PagAdapterProxy();
        proxy.initializeADN(context, new HashMap<>(Map.of("appId", "app-1")));
        idle();
        assertEquals(List.of("callInitSuccess()"), proxy.getEvents());
        assertEquals(List.of(1, 1, 1), privacy());
        PagAdapterProxy again = new PagAdapterProxy();
        // No idle runs here, yet the success is already recorded, so the second init reports it
        // without waiting on the looper.
        again.initializeADN(context, new HashMap<>(Map.of("appId", "app-1")));
        assertEquals(List.of("callInitSuccess()"), again.getEvents());

        WindMillAd.sharedAds().setAdult(true);
        WindMillAd.sharedAds().setUserGDPRConsentStatus(WindMillConsentStatus.DENIED);
        // Adult and DENIED turn child-directed and consent to 0, while do-not-sell stays 1.
        proxy.notifyPrivacyStatusChange();
        assertEquals(List.of(0, 0, 1), privacy());
    }

    private static List<Integer> privacy() {
        return List.of(PAGConfig.getChildDirected(), PAGConfig.getGDPRConsent(), PAGConfig.getDoNotSell());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
