/*
 * Runs each ad network's custom adapters through the steps a mediation SDK takes, under
 * Robolectric. Instead of asserting, it prints the new events from each adapter after every step.
 * The test method lists the networks, network initialises a proxy when there is one and builds
 * per-adapter server extras, and run(name, server) loads, reports the bidding win, shows and
 * destroys one adapter. step uses the printed field to print only events added since the previous
 * step, so run resets printed to zero for each adapter.
 */
package com.velrilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomAdapter;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.widget.BannerViewInteractionListener;
import com.velrilio.sdk.widget.BannerViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad example: does the mediation SDK's part for each custom network (init the proxy, then for
 * each adapter: load with client bidding, notify the bidding result, show or put the banner on
 * screen, take it off, destroy) and prints the events the adapters report. Run:
 * mvn -B -q test -Dtest=AdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
    private Activity activity;
    private ViewGroup screen;
    /**
     * Number of the current adapter's events already printed; step prints from this index and then
     * moves it to the end.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content frame where banners and rendered native ads are added.
        screen = activity.findViewById(android.R.id.content);
        // One line per network: proxy (null if none), init settings, server extras, adapters.
        network("applovin.AppLovinAdapterProxy", Map.of("apiKey", "example-sdk-key"), Map.of(),
                "applovin.AppLovinMaxBannerAdapter", "applovin.AppLovinMaxInterstitialAdapter", "applovin.AppLovinMaxRewardAdapter",
                "applovin.AppLovinBannerAdapter", "applovin.AppLovinInterstitialAdapter", "applovin.AppLovinRewardAdapter");
        network("ironsource.IsAdapterProxy", Map.of("appId", "example-app-key"), Map.of(),
                "ironsource.IsBannerAdapter", "ironsource.IsInterstitialAdapter", "ironsource.IsRewardAdapter");
        network("vungle.VungleAdapterProxy", Map.of("appId", "example-app-id"), Map.of("adSize", "320x50"),
                "vungle.VungleBannerAdapter", "vungle.VungleInterstitialAdapter", "vungle.VungleRewardVideoAdapter");
        network("pangle.PagAdapterProxy", Map.of("appId", "example-app"), Map.of(), "pangle.PagBannerAdapter", "pangle.PagNativeAdAdapter");
        // With no proxy, initialisation is skipped; this network's unit id goes into every
        // adapter's server extras.
        network(null, Map.of(), Map.of("unitId", "example-unit"), "mtg.MintegralNBAdapter");
    }

    private void network(String proxyName, Map<String, Object> init, Map<String, Object> server, String... adapters) throws Exception {
        if (proxyName != null) {
            WMCustomAdapterProxy proxy = (WMCustomAdapterProxy) create(proxyName);
            proxy.initializeADN(activity, new HashMap<>(init));
            // Runs work posted to the main looper during initialisation before the proxy's events
            // are printed.
            idle();
            System.out.println(proxyName + " initializeADN -> " + proxy.getEvents());
        }
        for (String name : adapters) {
            Map<String, Object> serverExtras = new HashMap<>(server);
            // Each adapter gets a placementId from its name after the first dot, so x.FooAdapter
            // gives example-FooAdapter, unless the network's extras already set one.
            serverExtras.putIfAbsent("placementId", "example-" + name.substring(name.indexOf('.') + 1));
            run(name, serverExtras);
        }
    }

    private void run(String name, Map<String, Object> server) throws Exception {
        WMCustomAdapter adapter = (WMCustomAdapter) create(name);
        // Local extras ask for a 320 by 50 ad; the same map is later passed to native rendering.
        Map<String, Object> local = new HashMap<>(Map.of("ad_key_width", 320, "ad_key_height", 50));
        printed = 0;
        System.out.println(name);
        adapter.setBiddingType(1);
        // Banners and full-screen ads each have their own loadAd; any other adapter is cast to the
        // native type and given native ad type 1 before loading.
        if (adapter instanceof WMCustomBannerAdapter banner) {
            banner.loadAd(activity, local, server);
        } else if (adapter instanceof WMCustomInterstitialAdapter fullScreen) {
            fullScreen.loadAd(activity, local, server);
        } else {
            ((WMCustomNativeAdapter) adapter).setNativeAdType(1);
            ((WMCustomNativeAdapter) adapter).loadAd(activity, local, server);
        }
        idle();
        step("load, ready " + adapter.isReady(), adapter);
        // Reports a won bid at price 1.0 before anything is shown.
        adapter.notifyBiddingResult(true, "1.0", new HashMap<>());
        if (adapter instanceof WMCustomBannerAdapter banner) {
            // Banners are shown by adding their view to the screen, full-screen ads through
            // showAd, and native ads by rendering each loaded ad, with a null list treated as
            // empty.
            onScreen(banner.getBannerView());
        } else if (adapter instanceof WMCustomInterstitialAdapter fullScreen) {
            fullScreen.showAd(activity, new HashMap<>(), server);
        } else {
            List<WMNativeAdData> ads = ((WMCustomNativeAdapter) adapter).getNativeAdDataList();
            for (WMNativeAdData ad : ads == null ? List.<WMNativeAdData>of() : ads) {
                // Rendering reports back through Printer, whose success callback puts the rendered
                // view on screen.
                new BannerViewManager(activity, 0, 0, ad, local, new Printer()).render();
            }
        }
        idle();
        step("bidding won at 1.0, show", adapter);
        adapter.destroyAd();
        step("destroy, ready " + adapter.isReady(), adapter);
    }

    /** The banner goes on screen, takes a tap, and comes off again. */
    private void onScreen(View view) {
        if (view != null) {
            screen.addView(view);
            idle();
            // The tap comes after one looper pass, while the view is still attached.
            view.performClick();
            screen.removeView(view);
        }
    }

    private void step(String step, WMCustomAdapter adapter) {
        List<String> events = adapter.getEvents();
        // subList from printed shows only the events added since this adapter's last step.
        System.out.println("  " + step + " -> " + events.subList(printed, events.size()));
        printed = events.size();
    }

    private static Object create(String name) throws Exception {
        // Names are relative to com.velrilio, and each class needs an accessible no-argument
        // constructor.
        return Class.forName("com.velrilio." + name).getDeclaredConstructor().newInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a rendered native ad on screen and prints what it reports. */
    private class Printer implements BannerViewInteractionListener {
        public void onAdShow() { System.out.println("  native ad shown"); }
        public void onAdClick() { System.out.println("  native ad clicked"); }
        public void onAdClose() { System.out.println("  native ad closed"); }
        public void onAdRenderError(WMAdapterError error) { System.out.println("  native ad render error " + error); }
        public void onAdRenderSuccess(View view) { onScreen(view); }
        public void onAdShowError(WMAdapterError error) { System.out.println("  native ad show error " + error); }
    }
}
