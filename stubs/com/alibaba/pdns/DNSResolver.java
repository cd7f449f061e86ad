/*
 * Answers lookups through the system resolver (InetAddress.getAllByName) rather than the public
 * DNS service the SDK queries, so the account and key settings affect nothing. Every getter goes
 * through lookup, which tries the cache and falls back to resolve, and pick then keeps the
 * addresses of one family. Each answer is kept for maxTtlCache seconds whatever the record's TTL.
 * The minimum TTL, negative cache, speed test, short and ISP settings are only stored. Failed
 * lookups are counted but never cached, and the cache drops its oldest names once it holds more
 * than maxCacheSize.
 */
package com.alibaba.pdns;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the public DNS SDK's resolver. No DNS service is reached: it keeps the settings it
 * is given, resolves names through the system resolver (InetAddress) and keeps what it finds in a
 * cache for maxTtlCache seconds, holding at most maxCacheSize names.
 */
public class DNSResolver {
    private static final String TAG = "DNSResolver";

    private static Context context;
    private static String accountId = "";
    private static String accessKeyId = "";
    private static String accessKeySecret = "";
    private static String schemaType = "https";
    private static boolean enableIPv6;
    private static boolean ispEnable;
    private static boolean enableCache = true;
    private static boolean enableSpeedTest;
    private static boolean enableShort;
    private static boolean enableLogger;
    private static int maxTtlCache = 3600;
    private static int minTtlCache = 60;
    private static int maxNegativeCache = 30;
    private static int speedPort = 80;
    private static DNSResolver instance;

    private static class Entry {
        final InetAddress[] addresses;
        final long expiresAt;

        Entry(InetAddress[] addresses, long expiresAt) {
            this.addresses = addresses;
            this.expiresAt = expiresAt;
        }
    }

    private int maxCacheSize = 100;
    private final Map<String, Entry> cache = new LinkedHashMap<String, Entry>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > maxCacheSize;
        }
    };
    private int lookups;
    private int failures;
    private int cacheHits;
    private int infoIds;

    public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) {
        DNSResolver.context = context;
        DNSResolver.accountId = accountId;
        DNSResolver.accessKeyId = accessKeyId;
        DNSResolver.accessKeySecret = accessKeySecret;
    }

    public static synchronized DNSResolver getInstance() {
        if (instance == null) {
            instance = new DNSResolver();
        }
        return instance;
    }

    public static void setAccountId(String v) { accountId = v; }
    public static String getAccountId() { return accountId; }
    public static void setAccessKeyId(String v) { accessKeyId = v; }
    public static String getAccessKeyId() { return accessKeyId; }
    public static void setAccessKeySecret(String v) { accessKeySecret = v; }
    public static String getAccessKeySecret() { return accessKeySecret; }
    public static void setEnableIPv6(boolean v) { enableIPv6 = v; }
    public static boolean isEnableIPv6() { return enableIPv6; }
    public static void setIspEnable(boolean v) { ispEnable = v; }
    public static boolean ispEnable() { return ispEnable; }
    public static void setEnableCache(boolean v) { enableCache = v; }
    public static boolean getEnableCache() { return enableCache; }
    public static void setMaxTtlCache(int v) { maxTtlCache = v; }
    public static int getMaxTtlCache() { return maxTtlCache; }
    public static void setMinTtlCache(int v) { minTtlCache = v; }
    public static int getMinTtlCache() { return minTtlCache; }
    public static void setMaxNegativeCache(int v) { maxNegativeCache = v; }
    public static int getMaxNegativeCache() { return maxNegativeCache; }
    public static void setSchemaType(String v) { schemaType = v; }
    public static String getSchemaType() { return schemaType; }
    public static void setEnableSpeedTest(boolean v) { enableSpeedTest = v; }
    public static boolean isEnableSpeedTest() { return enableSpeedTest; }
    public static void setSpeedPort(int v) { speedPort = v; }
    public static int getSpeedPort() { return speedPort; }
    public static void setEnableShort(boolean v) { enableShort = v; }
    public static boolean iSEnableShort() { return enableShort; }
    public static void setEnableLogger(boolean v) { enableLogger = v; }

    public synchronized void setMaxCacheSize(int maxSize) {
        maxCacheSize = maxSize;
    }

    /** Resolves each name now and keeps the answers in the cache. */
    public void preLoadDomains(String[] domains) {
        for (String domain : domains) {
            resolve(domain);
        }
    }

    /** As preLoadDomains(domains); the account only matters to the real service. */
    public void preLoadDomains(String accountId, String[] domains) {
        preLoadDomains(domains);
    }

    /** Both address families when IPv6 is enabled, else IPv4 only. */
    public String[] getIpsByHost(String host) {
        return pick(lookup(host), enableIPv6 ? null : Inet4Address.class);
    }

    public String[] getIPsV4ByHost(String host) {
        return pick(lookup(host), Inet4Address.class);
    }

    public String[] getIPsV6ByHost(String host) {
        return pick(lookup(host), Inet6Address.class);
    }

    public String getIPV4ByHost(String host) {
        String[] ips = getIPsV4ByHost(host);
        return ips.length == 0 ? null : ips[0];
    }

    public String getIPV6ByHost(String host) {
        String[] ips = getIPsV6ByHost(host);
        return ips.length == 0 ? null : ips[0];
    }

    /** Reads only the cache; with refresh the name is resolved again first. */
    public String[] getIpsByHostFromCache(String host, boolean refresh) {
        return pick(fromCache(host, refresh), enableIPv6 ? null : Inet4Address.class);
    }

    public String[] getIpv4ByHostFromCache(String host, boolean refresh) {
        return pick(fromCache(host, refresh), Inet4Address.class);
    }

    public String[] getIpv6ByHostFromCache(String host, boolean refresh) {
        return pick(fromCache(host, refresh), Inet6Address.class);
    }

    public DomainInfo getIPV4DInfoByUrl(String url) {
        return firstInfo(url, Inet4Address.class);
    }

    public DomainInfo getIPV6DInfoByUrl(String url) {
        return firstInfo(url, Inet6Address.class);
    }

    public DomainInfo[] getIPsV4DInfoByUrl(String url) {
        return infos(url, Inet4Address.class);
    }

    public DomainInfo[] getIPsV6DInfoByUrl(String url) {
        return infos(url, Inet6Address.class);
    }

    /** Counts of the lookups made so far, as JSON. */
    public synchronized String getRequestReportInfo() {
        return "{\"lookups\":" + lookups + ",\"failures\":" + failures + ",\"cacheHits\":" + cacheHits + "}";
    }

    /** Addresses found on the old network may not hold on the new one, so the cache is emptied. */
    public synchronized void onNetworkStatusChanged() {
        cache.clear();
    }

    private DomainInfo firstInfo(String url, Class<? extends InetAddress> family) {
        DomainInfo[] infos = infos(url, family);
        if (infos == null) {
            return null;
        }
        return infos.length > 0 ? infos[0] : new DomainInfo(nextId(), url, Uri.parse(url).getHost(), "",
                System.currentTimeMillis(), System.currentTimeMillis(), -1);
    }

    /** One DomainInfo per address found; null when the URL names no host. */
    private DomainInfo[] infos(String url, Class<? extends InetAddress> family) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        long start = System.currentTimeMillis();
        String[] ips = pick(lookup(host), family);
        long stop = System.currentTimeMillis();
        DomainInfo[] infos = new DomainInfo[ips.length];
        for (int i = 0; i < ips.length; i++) {
            infos[i] = new DomainInfo(nextId(), url, host, ips[i], start, stop, 0);
        }
        return infos;
    }

    private synchronized int nextId() {
        return ++infoIds;
    }

    private static String[] pick(Entry entry, Class<? extends InetAddress> family) {
        List<String> ips = new ArrayList<>();
        if (entry != null) {
            for (InetAddress address : entry.addresses) {
                if (family == null || family.isInstance(address)) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        return ips.toArray(new String[0]);
    }

    private synchronized Entry fromCache(String host, boolean refresh) {
        if (refresh) {
            resolve(host);
        }
        Entry entry = cache.get(host);
        if (entry != null && entry.expiresAt <= System.currentTimeMillis()) {
            cache.remove(host);
            entry = null;
        }
        if (entry != null) {
            cacheHits++;
        }
        return entry;
    }

    private synchronized Entry lookup(String host) {
        Entry entry = fromCache(host, false);
        return entry != null ? entry : resolve(host);
    }

    /** Asks the system resolver; an empty name resolves to nothing. */
    private synchronized Entry resolve(String host) {
        lookups++;
        InetAddress[] addresses = new InetAddress[0];
        if (host != null && !host.isEmpty()) {
            try {
                addresses = InetAddress.getAllByName(host);
            } catch (UnknownHostException e) {
                addresses = new InetAddress[0];
            }
        }
        if (enableLogger) {
            Log.d(TAG, "resolve " + host + ": " + addresses.length + " addresses");
        }
        if (addresses.length == 0) {
            failures++;
            return null;
        }
        Entry entry = new Entry(addresses, System.currentTimeMillis() + maxTtlCache * 1000L);
        if (enableCache) {
            cache.put(host, entry);
        }
        return entry;
    }
}
