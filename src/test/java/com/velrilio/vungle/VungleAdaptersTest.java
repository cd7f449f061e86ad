/*
 * Tests the Vungle adapters under Robolectric: VungleAdapterProxy initialises the network and
 * passes on privacy settings, and the banner, interstitial and reward adapters load, show and are
 * destroyed. Each test checks two outputs. One is the list of callback strings an adapter or proxy
 * returns from getEvents. The other is the log lines written under the "Vungle" tag. Results
 * arrive through tasks posted to the main looper, so every helper calls idle() before reading
 * them. Privacy settings live on the WindMillAd.sharedAds() object, and the proxy reads them at
 * init and again on notifyPrivacyStatusChange.
 */
package com.velrilio.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomAdapter;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VungleAdaptersTest {
    /**
     * Expected load failure once init has failed. The test for missing placements fails init on
     * purpose and then loads with a placement id to get this string.
     */
    private static final String NOT_INITIALIZED = "callLoadFail(600100:Vungle is not Initialized and isInitializing is false)";
    /**
     * setup() moves the activity to resumed, so its content view can host the banner and report it
     * shown and closed.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initAppliesPrivacyAndAnswersFromTheInitListener() {
        // Settings made here are read by the proxy's init and by notifyPrivacyStatusChange, not by
        // the adapters created later.
        WindMillAd ads = WindMillAd.sharedAds();
        ads.setUserGDPRConsentStatus(WindMillConsentStatus.DENIED);
        ads.setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusYES);
        ads.setAdConfig(new WMAdConfig(new WMCustomController() {
            public boolean isCanUseAndroidId() {
                return false;
            }
        }));
        // Worked mapping: DENIED gives setGDPRStatus(false, ...), age-restricted YES gives
        // setCOPPAStatus(true), and a controller refusing the Android id gives
        // setPublishAndroidId(false). All three lines come before the init line.
        assertEquals(List.of("callInitSuccess()"), init("app"));
        assertEquals(List.of("setGDPRStatus(false, 1.0.0)", "setCOPPAStatus(true)", "setPublishAndroidId(false)",
                "init(app) initialized true"), logs(0));

        ads.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);
        ads.setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        // A fresh proxy still reapplies the shared settings. Only GDPR and COPPA are sent again,
        // not the Android id, so logs(4) skips the four lines from init.
        new VungleAdapterProxy().notifyPrivacyStatusChange();
        assertEquals(List.of("setGDPRStatus(true, 1.0.0)", "setCOPPAStatus(false)"), logs(4));

        ads.setUserGDPRConsentStatus(WindMillConsentStatus.UNKNOWN);
        ads.setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown);
        // With UNKNOWN consent, unknown age and no config, no privacy line is written. logs(6)
        // expects only the init line after the 4 + 2 earlier ones.
        ads.setAdConfig(null);
        // An empty app id fails with code 600100, and the log shows the init line with the empty
        // id and false.
        assertEquals(List.of("callInitFail(600100:App id is empty)"), init(""));
        assertEquals(List.of("init() initialized false"), logs(6));
    }

    @Test
    public void adaptersLoadShowReportReadinessIgnoreBiddingAndDestroy() {
        // A successful init is needed first, or every load below would end in NOT_INITIALIZED.
        init("app");
        VungleBannerAdapter banner = new VungleBannerAdapter();
        load(banner, Map.of("placementId", "b", "adSize", "320x50"));
        ViewGroup screen = activity.findViewById(android.R.id.content);
        View view = banner.getBannerView();
        screen.addView(view);
        // A click on the banner view is reported as callBannerAdClick.
        view.performClick();
        // Removing the view from the screen is what produces callBannerAdClosed, which comes after
        // the click in the expected list.
        screen.removeView(view);
        banner.destroyAd();
        assertFalse(banner.isReady());
        assertNull(banner.getBannerView());
        assertEquals(List.of("callLoadSuccess()", "callBannerAdShow()", "callBannerAdClick()", "callBannerAdClosed()"), banner.getEvents());

        // The same helper drives both full-screen adapters. Only the reward adapter adds
        // callVideoAdReward(true), and it comes before the close.
        assertEquals(List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdClosed()"), play(new VungleInterstitialAdapter()));
        assertEquals(List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdReward(true)", "callVideoAdClosed()"),
                play(new VungleRewardVideoAdapter()));
    }

    @Test
    public void missingPlacementNotInitialisedOrShowBeforeLoadFails() {
        // Init fails here, so any load that gets past the placement check stops at the init check.
        init("");
        VungleBannerAdapter banner = new VungleBannerAdapter();
        VungleInterstitialAdapter interstitial = new VungleInterstitialAdapter();
        VungleRewardVideoAdapter reward = new VungleRewardVideoAdapter();
        // No placementId: the placement error comes first, which shows the placement check runs
        // before the init check.
        banner.loadAd(activity, null, Map.of("adSize", "320x50"));
        banner.loadAd(activity, null, Map.of("adSize", "320x50", "placementId", "p"));
        assertEquals(List.of("callLoadFail(600100:Vungle placement_id is null)", NOT_INITIALIZED), banner.getEvents());
        String notLoaded = "callVideoAdPlayError(600101:Please load the ad before showing it!)";
        for (WMCustomInterstitialAdapter adapter : new WMCustomInterstitialAdapter[]{interstitial, reward}) {
            // Three steps per adapter: an empty map gives the placement error, a placement id
            // gives NOT_INITIALIZED, and show without a loaded ad gives play error 600101.
            adapter.loadAd(activity, null, Map.of());
            adapter.loadAd(activity, null, Map.of("placementId", "p"));
            adapter.showAd(activity, new HashMap<>(), null);
        }
        assertEquals(List.of("callLoadFail(600100:Vungle placement_id is null)", NOT_INITIALIZED, notLoaded), interstitial.getEvents());
        // The reward adapter reports the same missing-id case as "unitId is null", while the
        // interstitial says "placement_id".
        assertEquals(List.of("callLoadFail(600100:Vungle unitId is null)", NOT_INITIALIZED, notLoaded), reward.getEvents());
    }

    @Test
    public void bannerSizeFromAdSizeFirstMatchWins() {
        init("app");
        // A 320 width maps to 320x50 whatever the height, and 468x50 maps to 300x50. A size that
        // matches nothing (100x100), or one without an "x" ("320"), leaves no banner view.
        assertEquals("320x50", size("320x90"));
        assertEquals("300x50", size("468x50"));
        assertEquals("728x90", size("728x90"));
        assertEquals("300x250", size("300x250"));
        assertNull(size("100x100"));
        assertNull(size("320"));
    }

    private String size(String adSize) {
        VungleBannerAdapter adapter = new VungleBannerAdapter();
        // A fresh adapter per size keeps one case's view from leaking into the next.
        adapter.loadAd(activity, null, Map.of("placementId", "size", "adSize", adSize));
        idle();
        View view = adapter.getBannerView();
        // The chosen size is read back from the view's layout params, and a null view stands for a
        // size that could not be mapped.
        return view == null ? null : view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    private List<String> play(WMCustomInterstitialAdapter adapter) {
        load(adapter, Map.of("placementId", "full"));
        adapter.showAd(activity, new HashMap<>(), null);
        // Show callbacks are posted, so the looper must run before readiness and events are
        // checked.
        idle();
        // A shown full-screen ad is no longer ready to show again.
        assertFalse(adapter.isReady());
        adapter.destroyAd();
        return adapter.getEvents();
    }

    /** Loads with client bidding as the SDK does; the bidding result changes nothing. */
    private void load(WMCustomAdapter adapter, Map<String, Object> server) {
        adapter.setBiddingType(1);
        if (adapter instanceof VungleBannerAdapter banner) {
            banner.loadAd(activity, null, server);
        } else {
            ((WMCustomInterstitialAdapter) adapter).loadAd(activity, null, server);
        }
        // Loading finishes on the main looper: the adapter is not ready until idle() runs the
        // posted result.
        assertFalse(adapter.isReady());
        idle();
        assertTrue(adapter.isReady());
        // Called after the load completes. The expected event lists contain no extra entry for it.
        adapter.notifyBiddingResult(true, "1.0", new HashMap<>());
    }

    private List<String> init(String appId) {
        VungleAdapterProxy proxy = new VungleAdapterProxy();
        // The app id reaches the proxy in the server map under "appId", and an empty string stands
        // for a missing id.
        proxy.initializeADN(activity, Map.of("appId", appId));
        idle();
        return proxy.getEvents();
    }

    private static List<String> logs(int from) {
        // Messages for the tag in logging order. The offset skips lines that earlier steps of the
        // same test already checked.
        List<String> logs = ShadowLog.getLogsForTag("Vungle").stream().map(log -> log.msg).toList();
        return logs.subList(from, logs.size());
    }

    private static void idle() {
        // Runs every task already queued on the main looper, which is where init, load, show and
        // close results are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
