/*
 * Drives AndroidNetworkMonitor through Robolectric's connectivity manager, set up with one
 * validated, unmetered wifi network, and checks what the monitor publishes through the calls
 * ShadowNativeLinkMonitor records. setUp clears that recording, builds the wifi state and
 * initialises the monitor, and the @After method shuts the monitor down so each test starts from a
 * fresh registration. The tests fire network callbacks by hand and compare the whole ordered list
 * of recorded calls, so any extra, missing or reordered publication fails them.
 */
package com.renvitix.datachannel;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renvitix.datachannel", shadows = ShadowNativeLinkMonitor.class)
public class AndroidNetworkMonitorTest {
    /**
     * Expected status for the setUp network in the recorder's format: one link as
     * type/available/expensive/constrained/interface/description, then overall available, metered
     * and the final number.
     */
    private static final String WIFI = "status 1/true/false/false/wlan0/wifi true false 4";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Network wifi = ShadowNetwork.newInstance(TYPE_WIFI);
    private ShadowConnectivityManager connectivity;

    private static NetworkCapabilities caps(int transport, int... capabilities) {
        NetworkCapabilities.Builder builder = new NetworkCapabilities.Builder().addTransportType(transport);
        for (int capability : capabilities) builder.addCapability(capability);
        return builder.build();
    }

    private static LinkProperties link(String name) {
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(name);
        return link;
    }

    @Before
    public void setUp() {
        // The recording list is static, so it is cleared here; otherwise calls from earlier tests
        // would show up in these assertions.
        ShadowNativeLinkMonitor.calls.clear();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        connectivity = shadowOf(manager);
        connectivity.setActiveNetworkInfo(manager.getNetworkInfo(TYPE_WIFI));
        // Removing the mobile network leaves wifi as the only network to report, which is why the
        // expected status holds a single link.
        connectivity.removeNetwork(ShadowNetwork.newInstance(TYPE_MOBILE));
        connectivity.setNetworkCapabilities(wifi, caps(TRANSPORT_WIFI, NET_CAPABILITY_INTERNET,
                NET_CAPABILITY_NOT_METERED, NET_CAPABILITY_VALIDATED));
        connectivity.setLinkProperties(wifi, link("wlan0"));
        AndroidNetworkMonitor.initialize(context);
    }

    @After
    public void shutdown() {
        AndroidNetworkMonitor.shutdown();
    }

    @Test
    public void mirrorsDropsResyncsAndShutsDown() {
        // The monitor was already initialised in setUp, and this second call adds nothing to the
        // recording.
        AndroidNetworkMonitor.initialize(context);
        assertEquals(List.of("ready true", WIFI), ShadowNativeLinkMonitor.calls);

        // Losing the only network is expected to publish an empty link list with linkAvailable
        // false.
        connectivity.getNetworkCallbacks().iterator().next().onLost(wifi);
        // The connectivity manager still lists wifi, so the full sync publishes the wifi status
        // again once the main looper runs.
        AndroidNetworkMonitor.requestFullSync();
        ShadowLooper.idleMainLooper();
        // A sync queued at shutdown publishes the disconnected state.
        AndroidNetworkMonitor.requestFullSync();
        AndroidNetworkMonitor.shutdown();
        // The sync queued before shutdown runs here; the expected list places its empty status
        // after ready false.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ready true", WIFI, "status false true 1", WIFI, "ready false",
                "status false true 1"), ShadowNativeLinkMonitor.calls);
        // Shutdown must have unregistered the monitor's network callback.
        assertEquals(0, connectivity.getNetworkCallbacks().size());
    }

    @Test
    public void capabilityChangesKeepInterfaceAndGradeLink() {
        NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
        // A VPN transport on the same network keeps the wlan0 name from setUp's link properties
        // and reports expensive and constrained, with final number 2.
        callback.onCapabilitiesChanged(wifi, caps(TRANSPORT_VPN, NET_CAPABILITY_INTERNET));
        // Without NOT_METERED or VALIDATED, and with a captive portal, the link is unavailable,
        // expensive and constrained, and the final number is 3.
        callback.onCapabilitiesChanged(wifi, caps(TRANSPORT_WIFI, NET_CAPABILITY_CAPTIVE_PORTAL));
        // A network with link properties only is not listed.
        callback.onLinkPropertiesChanged(ShadowNetwork.newInstance(7), link("eth0"));
        // The portal status is expected twice: once from the capability change and again from the
        // link-properties event for the unlisted network.
        String portal = "status 1/false/true/true/wlan0/wifi false true 3";
        assertEquals(List.of("ready true", WIFI, "status 5/true/true/true/wlan0/vpn true true 2", portal, portal),
                ShadowNativeLinkMonitor.calls);
    }
}
