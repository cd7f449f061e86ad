/*
 * Tests the Pangle banner and native adapters. With bidding type 1, the price set through
 * PAGBannerAd.setPrice or PAGNativeAd.setPrice for the placement is reported as
 * callLoadBiddingSuccess before the load success. Win and loss results are logged under the
 * "Pangle" tag with the price passed in, and a loss adds reason 102. Banner size comes from local
 * width and height when both are usable, else from a preset for bannerType, else the load fails.
 * The native adapter loads only for nativeAdType 1, and its ads are drawn through
 * BannerViewManager.
 */
package com.velrilio.pangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.widget.BannerViewInteractionListener;
import com.velrilio.sdk.widget.BannerViewManager;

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
public class PagAdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup screen = activity.findViewById(android.R.id.content);

    @Test
    public void bannerBidsLoadsShowsClicksTakesBiddingResultAndDestroys() {
        PAGBannerAd.setPrice("banner", 0.02);
        PagBannerAdapter adapter = new PagBannerAdapter();
        adapter.setBiddingType(1);
        // Local width and height are both given, so the banner takes 600x90 rather than a preset.
        adapter.loadAd(activity, new HashMap<>(Map.of("ad_key_width", 600, "ad_key_height", 90)), new HashMap<>(Map.of("placementId", "banner")));
        assertFalse(adapter.isReady());
        idle();
        assertTrue(adapter.isReady());
        View view = adapter.getBannerView();
        assertEquals("600x90", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        screen.addView(view);
        // The click is made while the view is attached, and removing it afterwards is followed by
        // the closed event in the list below.
        view.performClick();
        screen.removeView(view);
        adapter.notifyBiddingResult(true, "1.0", null);
        adapter.notifyBiddingResult(false, "2.0", null);
        adapter.destroyAd();
        // This win comes after destroyAd and leaves no log entry, so pangleLogs holds just the two
        // earlier results.
        adapter.notifyBiddingResult(true, "3.0", null);
        assertFalse(adapter.isReady());
        assertNull(adapter.getBannerView());
        assertEquals(List.of("callLoadBiddingSuccess(0.02)", "callLoadSuccess()", "callBannerAdShow()", "callBannerAdClick()", "callBannerAdClosed()"), adapter.getEvents());
        assertEquals(List.of("banner win 1.0", "banner loss 2.0 reason 102"), pangleLogs());
    }

    @Test
    public void bannerSizeExplicitWhenBothGivenElsePresetByTypeElseLoadFails() {
        // A width alone is ignored, so "2" gives the 728x90 preset. An empty map with "0" gives
        // 320x50. A width of 0 counts as unusable, so "1" gives 300x250.
        assertEquals("728x90", bannerSize(Map.of("ad_key_width", 600), "2"));
        assertEquals("320x50", bannerSize(Map.of(), "0"));
        assertEquals("300x250", bannerSize(Map.of("ad_key_width", 0, "ad_key_height", 90), "1"));
        PagBannerAdapter adapter = new PagBannerAdapter();
        // bannerType "3" has no preset, so with no local size the load fails.
        adapter.loadAd(activity, new HashMap<>(), new HashMap<>(Map.of("placementId", "size", "bannerType", "3")));
        assertEquals(List.of("callLoadFail(600100:loadAd with activity is null or adSize is error)"), adapter.getEvents());
    }

    @Test
    public void nativeLoaderListsAdsSendsPriceFirstAndPassesWinAndLoss() {
        PAGNativeAd.setPrice("native", 0.03);
        PagNativeAdAdapter adapter = nativeAdapter(1, 1, "native");
        assertFalse(adapter.isReady());
        idle();
        assertTrue(adapter.isReady());
        // The bid event comes first, then the load success with the number of ads loaded.
        assertEquals(List.of("callLoadBiddingSuccess(0.03)", "callLoadSuccess(1 ads)"), adapter.getEvents());
        List<String> seen = new ArrayList<>();
        for (WMNativeAdData ad : adapter.getNativeAdDataList()) {
            // Each loaded ad is drawn with a width and height of 0. The listener attaches the
            // rendered view and clicks it, so the ad should report show and then click, with no
            // error or close.
            new BannerViewManager(activity, 0, 0, ad, null, new BannerViewInteractionListener() {
                public void onAdShow() { seen.add("show"); }
                public void onAdClick() { seen.add("click"); }
                public void onAdClose() { seen.add("close"); }
                public void onAdRenderError(WMAdapterError error) { seen.add("render error"); }
                public void onAdRenderSuccess(View view) { screen.addView(view); view.performClick(); }
                public void onAdShowError(WMAdapterError error) { seen.add("show error"); }
            }).render();
        }
        assertEquals(List.of("show", "click"), seen);
        // The win and loss prices logged below are the ones passed in here, not the 0.03 bid.
        adapter.notifyBiddingResult(true, "1.5", null);
        adapter.notifyBiddingResult(false, "2.5", null);
        assertEquals(List.of("native win 1.5", "native loss 2.5 reason 102"), pangleLogs());
    }

    @Test
    public void nativeWaterfallSendsNoPriceOtherTypesAndLoadErrorsFail() {
        // Bidding type -1 loads without a bid event. nativeAdType 0 is refused, and an empty
        // placementId fails with code 400. All three loads run before the single idle below.
        PagNativeAdAdapter waterfall = nativeAdapter(-1, 1, "waterfall");
        PagNativeAdAdapter template = nativeAdapter(1, 0, "template");
        PagNativeAdAdapter noPlacement = nativeAdapter(1, 1, "");
        idle();
        assertEquals(List.of("callLoadSuccess(1 ads)"), waterfall.getEvents());
        assertEquals(List.of("callLoadFail(600100:not support nativeAdType)"), template.getEvents());
        assertFalse(template.isReady());
        // A failed load leaves the ad list null, not empty.
        assertNull(template.getNativeAdDataList());
        assertEquals(List.of("callLoadFail(400:placement id is empty)"), noPlacement.getEvents());
        assertFalse(noPlacement.isReady());
    }

    private PagNativeAdAdapter nativeAdapter(int biddingType, int nativeAdType, String placementId) {
        PagNativeAdAdapter adapter = new PagNativeAdAdapter();
        adapter.setBiddingType(biddingType);
        adapter.setNativeAdType(nativeAdType);
        adapter.loadAd(activity, new HashMap<>(), new HashMap<>(Map.of("placementId", placementId)));
        return adapter;
    }

    private String bannerSize(Map<String, Object> local, String bannerType) {
        PagBannerAdapter adapter = new PagBannerAdapter();
        adapter.loadAd(activity, new HashMap<>(local), new HashMap<>(Map.of("placementId", "size", "bannerType", bannerType)));
        idle();
        // Every size case must load successfully first, or getBannerView would hold no view to
        // measure.
        assertEquals(List.of("callLoadSuccess()"), adapter.getEvents());
        ViewGroup.LayoutParams params = adapter.getBannerView().getLayoutParams();
        return params.width + "x" + params.height;
    }

    private static List<String> pangleLogs() {
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("Pangle").forEach(item -> logs.add(item.msg));
        return logs;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the Pangle adapters deliver
        // their load callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
