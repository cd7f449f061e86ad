/*
 * Tests the Mintegral banner adapter under each bidding type. With type 1 it first reports the
 * price set on BidResponsed for the unit, then writes win and loss notices to the "Mintegral" log
 * tag. With types 0 and -1 it loads with no bid event and writes no notices. show() loads at
 * 320x50, idles the main looper so the load completes, attaches the view, then taps the view and
 * its close mark and returns the events.
 */
package com.velrilio.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mbridge.msdk.mbbid.out.BidResponsed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MintegralNBAdapterTest {
    private static final List<String> SHOWN = List.of("callLoadSuccess()", "callBannerAdShow()", "callBannerAdClick()", "callBannerAdClosed()");
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup screen = activity.findViewById(android.R.id.content);

    @Test
    public void clientBiddingBidsRendersShowsClicksClosesAndSendsNotices() {
        // The price is keyed by unit id and given as a string; it comes back as 0.04 in the bid
        // event and in both notices.
        BidResponsed.setPrice("unit", "0.04");
        MintegralNBAdapter adapter = new MintegralNBAdapter();
        adapter.setBiddingType(1);
        List<String> events = show(adapter, "unit");
        assertEquals("callLoadBiddingSuccess(0.04)", events.get(0));
        assertEquals(SHOWN, events.subList(1, events.size()));
        // The notices carry the adapter's own bid of 0.04, not the 1.0 or 2.0 passed in, and a
        // loss adds "bid price not highest".
        adapter.notifyBiddingResult(true, "1.0", null);
        adapter.notifyBiddingResult(false, "2.0", null);
        assertEquals(List.of("unit win notice 0.04", "unit loss notice 0.04, bid price not highest"), mintegralLogs());
        adapter.destroyAd();
        assertFalse(adapter.isReady());
        assertNull(adapter.getBannerView());
    }

    @Test
    public void headerBiddingAndDirectLoadsRenderWithoutBidOrNotices() {
        for (int biddingType : new int[]{0, -1}) {
            MintegralNBAdapter adapter = new MintegralNBAdapter();
            adapter.setBiddingType(biddingType);
            // A header-bidding token is set for both types, yet neither type reports a bid or logs
            // a notice.
            adapter.setHbResponseStr("hb-token");
            assertEquals(SHOWN, show(adapter, "unit-" + biddingType));
            // With a type other than 1, this win result leaves no log entry, as the empty list
            // checked below shows.
            adapter.notifyBiddingResult(true, "1.0", null);
        }
        assertEquals(List.of(), mintegralLogs());
    }

    @Test
    public void missingIdsOrActivityFailTheLoad() {
        MintegralNBAdapter noUnit = new MintegralNBAdapter();
        // Both placementId and unitId are required; a placementId alone fails the load.
        noUnit.loadAd(activity, null, new HashMap<>(Map.of("placementId", "p")));
        assertEquals(List.of("callLoadFail(600100:placementId or unitId is null)"), noUnit.getEvents());
        MintegralNBAdapter noActivity = new MintegralNBAdapter();
        // With both ids present, a null activity still fails the load, with its own message.
        noActivity.loadAd(null, null, new HashMap<>(Map.of("placementId", "p", "unitId", "u")));
        assertEquals(List.of("callLoadFail(600100:activity is null)"), noActivity.getEvents());
    }

    /** Loads at 320x50, puts the banner on screen, taps it, then its close mark. */
    private List<String> show(MintegralNBAdapter adapter, String unitId) {
        adapter.loadAd(activity, new HashMap<>(Map.of("ad_key_width", 320, "ad_key_height", 50)), new HashMap<>(Map.of("placementId", "p", "unitId", unitId)));
        assertFalse(adapter.isReady());
        idle();
        assertTrue(adapter.isReady());
        ViewGroup view = (ViewGroup) adapter.getBannerView();
        assertEquals("320x50", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        screen.addView(view);
        view.performClick();
        // The last child of the banner view is its close mark; tapping it records the closed event
        // and removes the banner from the screen, so the content view has no children left.
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertEquals(0, screen.getChildCount());
        return adapter.getEvents();
    }

    private static List<String> mintegralLogs() {
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("Mintegral").forEach(item -> logs.add(item.msg));
        return logs;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
