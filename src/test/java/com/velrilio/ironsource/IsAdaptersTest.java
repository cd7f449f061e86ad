/*
 * Tests the IronSource adapters, which share static registries on IsAdapterProxy. adapterMap and
 * bannerAdapterMap hold the adapter that loaded each placement id, and playingStatus marks whether
 * a placement is showing. The privacy test reads the "IronSource" log tag, where each call the
 * proxy makes appears as one message, so an expected list pins both the calls and their order.
 * Load and show callbacks run only when the main looper is idled. Destroying an adapter must leave
 * a later adapter on the same placement its callbacks.
 */
package com.velrilio.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IsAdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initPassesPrivacyConsentAndSegmentOnAndSucceeds() {
        WindMillAd ads = WindMillAd.sharedAds();
        ads.setCanCollectPersonalInformation(false);
        ads.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);
        ads.setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusYES);
        // The age is passed on as "setSegment(age 30)" on every privacy pass.
        ads.setUserAge(30);
        IsAdapterProxy proxy = new IsAdapterProxy();
        // The first init logs five messages at indexes 0 to 4. These are do_not_sell true because
        // personal data may not be collected, consent true for ACCEPT, and child-directed true for
        // YES. The age segment follows, then the demand-only init with all three ad types.
        proxy.initializeADN(activity, Map.of("appId", "key"));
        assertEquals(List.of("callInitSuccess()"), proxy.getEvents());
        assertEquals(List.of("setMetaData(do_not_sell, true)", "setConsent(true)", "setMetaData(is_child_directed, true)",
                "setSegment(age 30)", "initISDemandOnly(key, [INTERSTITIAL, REWARDED_VIDEO, BANNER])"), logs(0));

        ads.setCanCollectPersonalInformation(true);
        ads.setUserGDPRConsentStatus(WindMillConsentStatus.DENIED);
        ads.setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        // The notice logs four messages at indexes 5 to 8 with every flag flipped, and it does not
        // repeat the init call.
        proxy.notifyPrivacyStatusChange();
        assertEquals(List.of("setMetaData(do_not_sell, false)", "setConsent(false)", "setMetaData(is_child_directed, false)",
                "setSegment(age 30)"), logs(5));

        // With UNKNOWN consent and unknown age status, the consent and child-directed calls are
        // left out, so only two messages follow from index 9.
        ads.setUserGDPRConsentStatus(WindMillConsentStatus.UNKNOWN);
        ads.setAgeRestrictedStatus(WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown);
        proxy.notifyPrivacyStatusChange();
        assertEquals(List.of("setMetaData(do_not_sell, false)", "setSegment(age 30)"), logs(9));
    }

    @Test
    public void adaptersLoadShowByPlacementAndDestroy() {
        IsBannerAdapter banner = new IsBannerAdapter();
        banner.loadAd(activity, Map.of("ad_key_width", 320, "ad_key_height", 50), Map.of("placementId", "b"));
        // loadAd registers the banner under its placement id before any callback runs; destroyAd
        // must remove it again.
        assertSame(banner, IsAdapterProxy.bannerAdapterMap.get("b"));
        assertFalse(banner.isReady());
        idle();
        assertTrue(banner.isReady());
        ViewGroup screen = activity.findViewById(android.R.id.content);
        View view = banner.getBannerView();
        screen.addView(view);
        view.performClick();
        banner.destroyAd();
        assertFalse(IsAdapterProxy.bannerAdapterMap.containsKey("b"));
        assertFalse(banner.isReady());
        // The view stays attached here and is never removed, and the expected list ends at the
        // click.
        assertEquals(List.of("callLoadSuccess()", "callBannerAdShow()", "callBannerAdClick()"), banner.getEvents());

        // The interstitial records no play-complete event, and the reward adapter records its
        // reward just before the closed event.
        assertEquals(List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdClosed()"), play(new IsInterstitialAdapter(), "i"));
        assertEquals(List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdReward(true)", "callVideoAdClosed()"),
                play(new IsRewardAdapter(), "r"));
    }

    @Test
    public void missingPlacementFailsLoadShowNeedsALoadAndPlayingPlacementRefusesALoad() {
        String notLoaded = "callVideoAdPlayError(600101:Please load the ad before showing it!)";
        for (WMCustomRewardAdapter adapter : new WMCustomRewardAdapter[]{new IsInterstitialAdapter(), new IsRewardAdapter()}) {
            // Map.of() gives no placementId, so the load fails with "codeId is null" and the show
            // then records the not-loaded error.
            adapter.loadAd(activity, null, Map.of());
            adapter.showAd(activity, new HashMap<>(), Map.of("placementId", "none"));
            assertEquals(List.of("callLoadFail(600100:codeId is null)", notLoaded), adapter.getEvents());
        }
        IsBannerAdapter banner = new IsBannerAdapter();
        // With no placementId and no local extras, the banner fails with this message instead of
        // "codeId is null".
        banner.loadAd(activity, null, Map.of("bannerType", "0"));
        assertEquals(List.of("callLoadFail(600100:loadAd with activity is null or adSize is error)"), banner.getEvents());

        // Marking "p" as playing in the shared map makes every load for it fail with "ad is
        // playing". It also keeps the adapter out of adapterMap, as the check after the loop
        // confirms.
        IsAdapterProxy.playingStatus.put("p", true);
        for (WMCustomRewardAdapter adapter : new WMCustomRewardAdapter[]{new IsInterstitialAdapter(), new IsRewardAdapter()}) {
            adapter.loadAd(activity, null, Map.of("placementId", "p"));
            assertEquals(List.of("callLoadFail(600100:ad is playing)"), adapter.getEvents());
        }
        assertFalse(IsAdapterProxy.adapterMap.containsKey("p"));
    }

    @Test
    public void destroyingAStaleAdapterLeavesTheOthersTheirCallbacks() {
        Map<String, Object> size = Map.of("ad_key_width", 320, "ad_key_height", 50);
        IsBannerAdapter staleBanner = new IsBannerAdapter();
        IsBannerAdapter banner = new IsBannerAdapter();
        staleBanner.loadAd(activity, size, Map.of("placementId", "shared-b"));
        // Both banners load the same placement, the second after the first. Destroying the first
        // must not take the second's registry entry, so after idle the second still gets its load
        // success.
        banner.loadAd(activity, size, Map.of("placementId", "shared-b"));
        staleBanner.destroyAd();
        idle();
        assertTrue(banner.isReady());
        assertEquals(List.of("callLoadSuccess()"), banner.getEvents());

        WMCustomRewardAdapter[][] kinds = {{new IsInterstitialAdapter(), new IsInterstitialAdapter(), new IsInterstitialAdapter()},
                {new IsRewardAdapter(), new IsRewardAdapter(), new IsRewardAdapter()}};
        for (WMCustomRewardAdapter[] kind : kinds) {
            // The class name goes into the placement id so the interstitial and reward runs never
            // share a placement.
            String shared = "shared-" + kind[0].getClass().getSimpleName();
            kind[0].loadAd(activity, null, Map.of("placementId", shared));
            idle();
            // kind[1] reloads the placement kind[0] already loaded and kind[2] loads another one.
            // Destroying kind[0] afterwards must still let both pending loads record their success
            // on the next idle.
            kind[1].loadAd(activity, null, Map.of("placementId", shared));
            kind[2].loadAd(activity, null, Map.of("placementId", "other-" + shared));
            kind[0].destroyAd();
            idle();
            assertEquals(List.of("callLoadSuccess()"), kind[1].getEvents());
            assertEquals(List.of("callLoadSuccess()"), kind[2].getEvents());
        }
    }

    @Test
    public void bannerSizeFromLocalExtrasElseBannerType() {
        // Local width and height together win. A width alone falls back to bannerType, as does no
        // local extras. For bannerType, "0" gives 320x50, "1" gives 320x90, "2" gives 300x250, and
        // "3" gives width -1 (MATCH_PARENT) by 50. "4" or a non-numeric value leaves no banner
        // view.
        assertEquals("600x90", size(Map.of("ad_key_width", 600, "ad_key_height", 90), "0"));
        assertEquals("320x50", size(Map.of("ad_key_width", 600), "0"));
        assertEquals("320x90", size(null, "1"));
        assertEquals("300x250", size(null, "2"));
        assertEquals("-1x50", size(null, "3"));
        assertNull(size(null, "4"));
        assertNull(size(null, "wide"));
    }

    private String size(Map<String, Object> local, String bannerType) {
        IsBannerAdapter adapter = new IsBannerAdapter();
        adapter.loadAd(activity, local, Map.of("placementId", "size", "bannerType", bannerType));
        View view = adapter.getBannerView();
        // Returns null when the load produced no view, which is how an unsupported bannerType
        // shows up.
        return view == null ? null : view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    private List<String> play(WMCustomRewardAdapter adapter, String placementId) {
        Map<String, Object> data = Map.of("placementId", placementId);
        adapter.loadAd(activity, null, data);
        assertSame(adapter, IsAdapterProxy.adapterMap.get(placementId));
        idle();
        assertTrue(adapter.isReady());
        adapter.showAd(activity, new HashMap<>(), data);
        // runOneTask runs only the first queued task, so the test can see playingStatus true while
        // the ad is showing, before idle runs the close.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(IsAdapterProxy.playingStatus.get(placementId));
        idle();
        // Once closed, the placement is no longer marked as playing and the adapter is not ready,
        // so each load allows only one show.
        assertFalse(IsAdapterProxy.playingStatus.get(placementId));
        assertFalse(adapter.isReady());
        adapter.destroyAd();
        assertFalse(IsAdapterProxy.adapterMap.containsKey(placementId));
        return adapter.getEvents();
    }

    private static List<String> logs(int from) {
        // Keeps the message text of every entry under the tag, in logging order, so logs(from) can
        // skip the entries from earlier privacy passes.
        List<String> logs = ShadowLog.getLogsForTag("IronSource").stream().map(log -> log.msg).toList();
        return logs.subList(from, logs.size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
