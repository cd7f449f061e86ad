/*
 * Tests AlipdnsWrapper's static API under Robolectric against the system resolver, using localhost
 * as a name that resolves and a name under .invalid that never does. Expected answers come from
 * InetAddress.getAllByName, so the tests hold for whatever addresses the machine gives localhost.
 * Settings and the cache are static and shared between tests. The lookup and cache tests turn IPv6
 * on themselves, the settings test turns caching back on, and the cache test first calls the
 * network-change hook to start from an empty cache.
 */
package com.renvitix.sdk.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.StringJoiner;

@RunWith(RobolectricTestRunner.class)
public class AlipdnsWrapperTest {
    /**
     * The .invalid top-level name is reserved and never resolves, so every lookup for it should
     * come back empty.
     */
    private static final String NONE = "nothing.invalid";

    /** What the system resolver gives for localhost: all addresses, IPv4 ones, IPv6 ones. */
    private static String[] localhost() throws Exception {
        // Addresses are joined with ';' in resolver order, the form the wrapper's string lookups
        // are expected to return.
        StringJoiner all = new StringJoiner(";"), v4 = new StringJoiner(";"), v6 = new StringJoiner(";");
        for (InetAddress address : InetAddress.getAllByName("localhost")) {
            all.add(address.getHostAddress());
            (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress());
        }
        return new String[] {all.toString(), v4.toString(), v6.toString()};
    }

    private static int lookups() throws Exception {
        // Reads the lookups counter from the report JSON; the lookup test expects it to rise by
        // one per lookup.
        return new JSONObject(AlipdnsWrapper.getRequestReportInfo()).getInt("lookups");
    }

    private static void networkChanged() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passes the current active network info to the change hook, which the cache test expects
        // to empty the cache.
        new AlipdnsWrapper().onNetworkStatusChanged(cm.getActiveNetworkInfo());
    }

    @Test
    public void settingsAreKept() {
        AlipdnsWrapper.init(RuntimeEnvironment.getApplication(), "acc", "key", "secret");
        assertEquals("acc", AlipdnsWrapper.getAccountId());
        assertEquals("key", AlipdnsWrapper.getAccessKeyId());
        assertEquals("secret", AlipdnsWrapper.getAccessKeySecret());
        AlipdnsWrapper.setAccountId("acc2");
        AlipdnsWrapper.setAccessKeyId("key2");
        AlipdnsWrapper.setAccessKeySecret("secret2");
        AlipdnsWrapper.setEnableIPv6(true);
        AlipdnsWrapper.setIspEnable(true);
        AlipdnsWrapper.setEnableCache(false);
        AlipdnsWrapper.setMaxTtlCache(600);
        AlipdnsWrapper.setMinTtlCache(6);
        AlipdnsWrapper.setMaxNegativeCache(7);
        AlipdnsWrapper.setSchemaType("http");
        AlipdnsWrapper.setEnableSpeedTest(true);
        AlipdnsWrapper.setSpeedPort(8443);
        AlipdnsWrapper.setEnableShort(true);
        assertEquals("acc2 key2 secret2 true true false 600 6 7 http true 8443 true", String.join(" ",
                AlipdnsWrapper.getAccountId(), AlipdnsWrapper.getAccessKeyId(), AlipdnsWrapper.getAccessKeySecret(),
                "" + AlipdnsWrapper.isEnableIPv6(), "" + AlipdnsWrapper.ispEnable(), "" + AlipdnsWrapper.getEnableCache(),
                "" + AlipdnsWrapper.getMaxTtlCache(), "" + AlipdnsWrapper.getMinTtlCache(), "" + AlipdnsWrapper.getMaxNegativeCache(),
                AlipdnsWrapper.getSchemaType(), "" + AlipdnsWrapper.isEnableSpeedTest(), "" + AlipdnsWrapper.getSpeedPort(),
                "" + AlipdnsWrapper.iSEnableShort()));
        // Caching is static, so it is turned back on for the other tests.
        AlipdnsWrapper.setEnableCache(true);
    }

    @Test
    public void lookupsJoinAddressesAndGiveEmptyWhenNothingResolves() throws Exception {
        String[] expected = localhost();
        // IPv6 is turned on before comparing, since the expected all-address and IPv6 lists
        // include the resolver's IPv6 addresses.
        AlipdnsWrapper.setEnableIPv6(true);
        assertEquals(expected[0], AlipdnsWrapper.getIpsByHost("localhost"));
        assertEquals(expected[1], AlipdnsWrapper.getIPsV4ByHost("localhost"));
        assertEquals(expected[2], AlipdnsWrapper.getIPsV6ByHost("localhost"));
        // Makes sure localhost has an IPv4 address here; otherwise the IPv4 checks would compare
        // empty strings.
        assertFalse(expected[1].isEmpty());
        int before = lookups();
        assertEquals("", AlipdnsWrapper.getIpsByHost(NONE));
        assertEquals("", AlipdnsWrapper.getIPsV4ByHost(NONE));
        assertEquals("", AlipdnsWrapper.getIPsV6ByHost(NONE));
        // Failed lookups still count, so the three empty answers add three.
        assertEquals(before + 3, lookups());
    }

    @Test
    public void preloadFillsTheCacheUntilTheNetworkChanges() throws Exception {
        String[] expected = localhost();
        AlipdnsWrapper.setEnableIPv6(true);
        networkChanged();
        // Right after a network change nothing is cached, so a cache-only read gives empty text.
        assertEquals("", AlipdnsWrapper.getIpsByCacheWithDomain("localhost", false));

        // Preloading takes a ';'-separated list; localhost fills all three cache views, and the
        // unresolvable name leaves no entry.
        AlipdnsWrapper.preLoadDomains("localhost;" + NONE);
        assertEquals(expected[0], AlipdnsWrapper.getIpsByCacheWithDomain("localhost", false));
        assertEquals(expected[1], AlipdnsWrapper.getIpv4ByCacheWithDomain("localhost", false));
        assertEquals(expected[2], AlipdnsWrapper.getIpv6ByCacheWithDomain("localhost", false));
        assertEquals("", AlipdnsWrapper.getIpsByCacheWithDomain(NONE, false));

        networkChanged();
        // A second network change empties the cache again.
        assertEquals("", AlipdnsWrapper.getIpv4ByCacheWithDomain("localhost", false));
        // The overload that takes an account id preloads as well; the list-returning cache read is
        // joined with ';' to compare with the string form.
        AlipdnsWrapper.preLoadDomains(NONE + ";localhost", "acc");
        assertEquals(expected[1], String.join(";", AlipdnsWrapper.getIpv4ByHostFromCache("localhost", false)));
    }

    @Test
    public void urlLookupsGiveDomainInfoJson() throws Exception {
        String[] v4 = localhost()[1].split(";");
        // The single-address lookup by URL gives one JSON object with the URL, its host, the first
        // IPv4 address, code 0 and ordered start and stop times; text with no host gives an empty
        // string.
        JSONObject info = new JSONObject(AlipdnsWrapper.getIPV4DInfoByUrl("http://localhost:8080/save"));
        assertEquals("http://localhost:8080/save", info.getString("url"));
        assertEquals("localhost", info.getString("host"));
        assertEquals(v4[0], info.getString("data"));
        assertEquals(0, info.getInt("code"));
        assertTrue(info.getLong("stopTime") >= info.getLong("startTime"));
        assertEquals("", AlipdnsWrapper.getIPV4DInfoByUrl("no host"));

        // The list form gives one object per IPv4 address; in the first object, data, stopTime and
        // code are empty strings, so the joined line ends in three spaces, and only startTime is
        // set.
        JSONArray infos = new JSONArray(AlipdnsWrapper.getIPsV4DInfoByUrl("http://localhost/save"));
        assertEquals(v4.length, infos.length());
        JSONObject first = infos.getJSONObject(0);
        assertEquals("localhost http://localhost/save   ", String.join(" ", first.getString("host"),
                first.getString("url"), first.getString("data"), first.getString("stopTime"), first.getString("code")));
        assertTrue(first.getLong("startTime") > 0);
        // An unresolvable host gives empty text rather than an empty array.
        assertEquals("", AlipdnsWrapper.getIPsV4DInfoByUrl("http://" + NONE + "/"));
    }
}
