/*
 * Drives each AppLovin adapter, both the Max mediation kind and the direct kind, through load,
 * show and destroy, then compares the recorded events with expected lists. A load completes only
 * when the main looper is idled, so isReady is false right after loadAd and true after idle(). The
 * banner and play helpers share one Robolectric activity and return getEvents(), so each list
 * holds every callback in order. Further tests cover empty placements, showing without a loaded
 * ad, bid price reporting for bidding type 1, and how the banner size is chosen.
 */
package com.velrilio.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdaptersTest {
    private static final List<String> BANNER = List.of("callLoadSuccess()", "callBannerAdShow()", "callBannerAdClick()", "callBannerAdClosed()");
    private static final List<String> INTERSTITIAL = List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdPlayComplete()", "callVideoAdClosed()");
    private static final List<String> REWARD = List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdPlayComplete()", "callVideoAdReward(true)", "callVideoAdClosed()");
    /**
     * Event a show records when no loaded ad is held, either before any load or after the ad was
     * shown and destroyed.
     */
    private static final String NOT_LOADED = "callVideoAdPlayError(600101:Please load the ad before showing it!)";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void maxAdaptersLoadShowAndDestroy() {
        assertEquals(BANNER, banner(new AppLovinMaxBannerAdapter()));
        // Unlike INTERSTITIAL, the Max interstitial's expected list has no
        // callVideoAdPlayComplete() event, so it is written inline.
        assertEquals(List.of("callLoadSuccess()", "callVideoAdShow()", "callVideoAdClosed()"), play(new AppLovinMaxInterstitialAdapter()));
        assertEquals(REWARD, play(new AppLovinMaxRewardAdapter()));
    }

    @Test
    public void directAdaptersLoadShowAndDestroy() {
        assertEquals(BANNER, banner(new AppLovinBannerAdapter()));
        assertEquals(INTERSTITIAL, play(new AppLovinInterstitialAdapter()));
        assertEquals(REWARD, play(new AppLovinRewardAdapter()));
    }

    @Test
    public void emptyPlacementFailsLoadAndShowNeedsALoadedAd() {
        WMCustomRewardAdapter[] adapters = {new AppLovinMaxInterstitialAdapter(), new AppLovinMaxRewardAdapter(),
                new AppLovinInterstitialAdapter(), new AppLovinRewardAdapter()};
        for (WMCustomRewardAdapter adapter : adapters) {
            // For all four full-screen adapters an empty placementId fails the load with "codeId
            // is null". The show that follows then hits the not-loaded error, so each adapter
            // records exactly two events.
            adapter.loadAd(activity, null, new HashMap<>(Map.of("placementId", "")));
            adapter.showAd(activity, new HashMap<>(), null);
            assertEquals(List.of("callLoadFail(600100:codeId is null)", NOT_LOADED), adapter.getEvents());
        }
        AppLovinMaxBannerAdapter banner = new AppLovinMaxBannerAdapter();
        // With no placementId key at all, the Max banner fails with its own message rather than
        // "codeId is null".
        banner.loadAd(activity, null, new HashMap<>());
        assertEquals(List.of("callLoadFail(600100:No ad unit ID specified)"), banner.getEvents());

        AppLovinInterstitialAdapter once = new AppLovinInterstitialAdapter();
        // play() records four events at indexes 0 to 3 and ends with destroyAd, so a second show
        // without a new load records the not-loaded error at index 4.
        play(once);
        once.showAd(activity, new HashMap<>(), null);
        assertEquals(NOT_LOADED, once.getEvents().get(4));
    }

    @Test
    public void biddingTypeOneSendsTheRevenueAsBidPriceBeforeLoadSuccess() {
        // Sets the revenue MaxAd reports for the placement id "bid". With bidding type 1, both
        // adapters pass this revenue on as the bid price before the load success event.
        MaxAd.setRevenue("bid", 0.015);
        AppLovinMaxRewardAdapter reward = new AppLovinMaxRewardAdapter();
        AppLovinMaxBannerAdapter banner = new AppLovinMaxBannerAdapter();
        reward.setBiddingType(1);
        banner.setBiddingType(1);
        reward.loadAd(activity, null, new HashMap<>(Map.of("placementId", "bid")));
        banner.loadAd(activity, null, new HashMap<>(Map.of("placementId", "bid")));
        // Both loads are queued, and a single idle completes them together.
        idle();
        List<String> bidThenLoad = List.of("callLoadBiddingSuccess(0.015)", "callLoadSuccess()");
        assertEquals(bidThenLoad, reward.getEvents());
        assertEquals(bidThenLoad, banner.getEvents());
    }

    @Test
    public void bannerSizeFromLocalExtrasElseAdSizeElseScreenWidth() {
        for (WMCustomBannerAdapter adapter : new WMCustomBannerAdapter[]{new AppLovinMaxBannerAdapter(), new AppLovinBannerAdapter()}) {
            // Width and height both present in local extras win over adSize. With a width alone,
            // the server "adSize" of "300x250" is used. With adSize null, or a value like "300"
            // without both parts, the size falls back to 320x50.
            assertEquals("600x90", size(adapter, Map.of("ad_key_width", 600, "ad_key_height", 90), "300x250"));
            assertEquals("300x250", size(adapter, Map.of("ad_key_width", 600), "300x250"));
            assertEquals("320x50", size(adapter, Map.of(), null));
            assertEquals("320x50", size(adapter, Map.of(), "300"));
        }
    }

    private String size(WMCustomBannerAdapter adapter, Map<String, Object> local, String adSize) {
        Map<String, Object> server = new HashMap<>(Map.of("placementId", "size"));
        // put is used rather than Map.of because adSize may be null, which Map.of rejects.
        server.put("adSize", adSize);
        adapter.loadAd(activity, local, server);
        ViewGroup.LayoutParams params = adapter.getBannerView().getLayoutParams();
        return params.width + "x" + params.height;
    }

    private List<String> banner(WMCustomBannerAdapter adapter) {
        adapter.loadAd(activity, null, new HashMap<>(Map.of("placementId", "banner")));
        assertFalse(adapter.isReady());
        idle();
        assertTrue(adapter.isReady());
        // The banner view is attached to the activity's content view so the show and click events
        // can be driven and the view removed again.
        ViewGroup screen = activity.findViewById(android.R.id.content);
        View view = adapter.getBannerView();
        screen.addView(view);
        view.performClick();
        screen.removeView(view);
        adapter.destroyAd();
        assertFalse(adapter.isReady());
        // destroyAd must clear the view as well as the ready flag.
        assertNull(adapter.getBannerView());
        return adapter.getEvents();
    }

    private List<String> play(WMCustomRewardAdapter adapter) {
        adapter.loadAd(activity, null, new HashMap<>(Map.of("placementId", "full")));
        assertFalse(adapter.isReady());
        idle();
        assertTrue(adapter.isReady());
        adapter.showAd(activity, new HashMap<>(), null);
        // A second idle lets the callbacks queued by showAd run before destroyAd, or the
        // play-complete, reward and closed events would be missing.
        idle();
        adapter.destroyAd();
        assertFalse(adapter.isReady());
        return adapter.getEvents();
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the adapters deliver their
        // load and show callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
