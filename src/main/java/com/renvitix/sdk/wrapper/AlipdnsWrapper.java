/*
 * Exposes the Alibaba DNS resolver (DNSResolver) through static methods that take and return only
 * strings, booleans and ints, so callers never handle resolver objects directly. Configuration
 * setters and getters forward straight to DNSResolver's static calls, while lookups and the cache
 * size go through DNSResolver.getInstance(). Lookup results that come back as arrays are flattened
 * into one ';'-separated string. DomainInfo records are serialized as JSON text. In both cases a
 * null or empty result becomes the empty string. init is where the application context and the
 * account and key values are handed to the resolver.
 */
package com.renvitix.sdk.wrapper;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.pdns.DomainInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every member except onNetworkStatusChanged is static, so only that
 * one needs an instance of this class.
 */
public class AlipdnsWrapper {

    public static void init(Context context, String accoutId, String accessKey,String secretKey)
    {
        Log.d("init", accoutId);
        // The application context is passed rather than the given one, so the resolver is not
        // handed a reference to an Activity or another short-lived context.
        DNSResolver.Init(context.getApplicationContext(),accoutId,accessKey,secretKey);
    }

    public static void setAccountId(String accoutId)
    {
        Log.d("accountId", accoutId);
        DNSResolver.setAccountId(accoutId);
    }

    public static void setAccessKeySecret(String accessKeySecret)
    {
        // Only the tag is logged, with an empty message, so the secret value itself is not written
        // to the log, unlike the account and key id values logged by the neighbouring setters.
        Log.d("setAccessKeySecret", "");
        DNSResolver.setAccessKeySecret(accessKeySecret);
    }

    public static void setAccessKeyId(String accessKeyId)
    {
        Log.d("setAccessKeyId", accessKeyId);
        DNSResolver.setAccessKeyId(accessKeyId);
    }

    public static void setEnableIPv6(boolean enableIPv6)
    {
        DNSResolver.setEnableIPv6(enableIPv6);
    }

    public static void setIspEnable(boolean isp)
    {
        DNSResolver.setIspEnable(isp);
    }

    public static void setEnableCache(boolean enable)
    {
        DNSResolver.setEnableCache(enable);
    }

    public static void setMaxTtlCache(int maxTtl)
    {
        DNSResolver.setMaxTtlCache(maxTtl);
    }


    public static void setMinTtlCache(int minTtl)
    {
        DNSResolver.setMinTtlCache(minTtl);
    }


    public static void setMaxNegativeCache(int maxNegativeCache)
    {
        DNSResolver.setMaxNegativeCache(maxNegativeCache);
    }

    public static void setSchemaType(String schemaType)
    {
        DNSResolver.setSchemaType(schemaType);
    }

    public static void setEnableSpeedTest(boolean enableSpeedTest)
    {
        Log.d("setEnableSpeedTest", String.valueOf(enableSpeedTest));
        DNSResolver.setEnableSpeedTest(enableSpeedTest);
    }

    public static void setSpeedPort(int port)
    {
        DNSResolver.setSpeedPort(port);
    }

    public static void setEnableShort(boolean enableShort)
    {
        Log.d("setEnableShort", String.valueOf(enableShort));
        DNSResolver.setEnableShort(enableShort);
    }

    public static void setMaxCacheSize(int maxSize)
    {
        // Unlike the other setters, the cache size is set on the resolver instance from
        // getInstance() rather than through a static call.
        DNSResolver.getInstance().setMaxCacheSize(maxSize);
    }

    public static void setEnableLogger(boolean enableLogger)
    {
        Log.d("setEnableLogger", enableLogger+"");
        DNSResolver.setEnableLogger(enableLogger);
    }

    public static void preLoadDomains(String domainsString)
    {

        // Splits a ';'-separated list, e.g. "a.com;b.com" gives two domains; String.split drops
        // trailing empty pieces, so "a.com;" also gives just one.
        String[] domains = domainsString.split(";");
        // This check only logs; the preload call below runs whether or not it fires.
        if(domains == null || domains.length == 0)
        {
            Log.d("preLoadDomains", "preLoadDomains fail");
        }
        DNSResolver.getInstance().preLoadDomains(domains);
    }

    public static void preLoadDomains(String domainsString, String accountId)
    {

        // Same splitting as the single-argument form; the resulting domains are handed to the
        // resolver together with accountId, which is passed ahead of the array.
        String[] domains = domainsString.split(";");
        if(domains == null || domains.length == 0)
        {
            Log.d("preLoadDomains", "preLoadDomains fail");
        }
        DNSResolver.getInstance().preLoadDomains(accountId, domains);
    }

    public static String getIPV6ByHost(String host)
    {
        return DNSResolver.getInstance().getIPV6ByHost(host);
    }

    public static String getIPV4ByHost(String host)
    {
        return DNSResolver.getInstance().getIPV4ByHost(host);

    }

    public static String getIpsByCacheWithDomain(String domain, boolean refresh) {

        // refresh is passed to the resolver's cache lookup unchanged.
        String[] result = DNSResolver.getInstance().getIpsByHostFromCache(domain, refresh);
        // A null or empty array becomes "" so that callers get a string in every case and never
        // have to test for null.
        if (result == null || result.length == 0){
            Log.d("getIpsByHostFromCache", "getIpsByHostFromCache fail");

            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Puts ';' between entries and none after the last, e.g. {"A","B"} gives "A;B" and a
        // single-entry {"A"} gives "A".
        for(int i=0; i<result.length; i++){
            builder.append(result[i]);
            if(i != result.length -1){
                builder.append(";");
            }
        }
        String ips = builder.toString();
        Log.d("getIpsByHostFromCache ", "getIpsByHostFromCache resolver is: " + ips);
        return ips;
    }

    public static String getIpsByHost(String host) {

        // Same null-or-empty-to-"" rule and ';' join as getIpsByCacheWithDomain, applied to the
        // resolver's getIpsByHost lookup.
        String[] result = DNSResolver.getInstance().getIpsByHost(host);
        if (result == null || result.length == 0){
            Log.d("getIpsByHost", "getIpsByHost fail");

            return "";
        }

        StringBuilder builder = new StringBuilder();
        for(int i=0; i<result.length; i++){
            builder.append(result[i]);
            if(i != result.length -1){
                builder.append(";");
            }
        }
        String ips = builder.toString();
        Log.d("getIpsByHost ", "getIpsByHost resolver is: " + ips);
        return ips;
    }

    public static String getIPsV6ByHost(String host) {
        // Same empty handling and ';' join, applied to the IPv6 address list.
        String[] result = DNSResolver.getInstance().getIPsV6ByHost(host);
        if (result == null || result.length == 0){
            Log.d("getIPsV6ByHost", "getIPsV6ByHost fail");

            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<result.length; i++){
            builder.append(result[i]);
            if(i != result.length -1){
                builder.append(";");
            }
        }
        String ips = builder.toString();
        Log.d("getIPsV6ByHost ", "getIPsV6ByHost resolver is: " + ips);
        return ips;
    }

    public static String getIPsV4ByHost(String host) {
        // Same empty handling and ';' join, applied to the IPv4 address list.
        String[] result = DNSResolver.getInstance().getIPsV4ByHost(host);
        if (result == null || result.length == 0){
            Log.d("getIPsV4ByHost", "getIPsV4ByHost fail");

            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<result.length; i++){
            builder.append(result[i]);
            if(i != result.length -1){
                builder.append(";");
            }
        }
        String ips = builder.toString();
        Log.d("getIPsV4ByHost ", "getIPsV4ByHost resolver is: " + ips);
        return ips;
    }

    public static String getIpv6ByCacheWithDomain(String domain, boolean refresh) {

        // Cached IPv6 lookup with refresh passed through; the result is joined with ';' and an
        // empty or null array gives "".
        String[] result = DNSResolver.getInstance().getIpv6ByHostFromCache(domain, refresh);
        if (result == null || result.length == 0){
            Log.d("getIpv6ByHostFromCache", "getIpv6ByHostFromCache fail");

            return "";
        }

        StringBuilder builder = new StringBuilder();
        for(int i=0; i<result.length; i++){
            builder.append(result[i]);
            if(i != result.length -1){
                builder.append(";");
            }
        }
        String ips = builder.toString();
        Log.d("getIpv6ByHostFromCache ", "getIpv6ByHostFromCache resolver is: " + ips);
        return ips;

    }

    public static String getIpv4ByCacheWithDomain(String domain, boolean refresh) {

        // Cached IPv4 lookup with refresh passed through; the result is joined with ';' and an
        // empty or null array gives "".
        String[] result = DNSResolver.getInstance().getIpv4ByHostFromCache(domain, refresh);
        if (result == null || result.length == 0){
            Log.d("getIpv4ByHostFromCache", "getIpv4ByHostFromCache fail");

            return "";
        }

        StringBuilder builder = new StringBuilder();
        for(int i=0; i<result.length; i++){
            builder.append(result[i]);
            if(i != result.length -1){
                builder.append(";");
            }
        }
        String ips = builder.toString();
        Log.d("getIpv4ByHostFromCache ", "getIpv4ByHostFromCache resolver is: " + ips);
        return ips;

    }

    public static String getRequestReportInfo()
    {
        return DNSResolver.getInstance().getRequestReportInfo();
    }


    public void onNetworkStatusChanged(NetworkInfo netInfo)
    {
        // netInfo is used only for this log line, and toString is called on it, so a null argument
        // throws here; the resolver call itself receives no network details.
        Log.d("onNetworkStatusChanged", netInfo.toString());
        DNSResolver.getInstance().onNetworkStatusChanged();
    }

    public static boolean isEnableSpeedTest()
    {
        Log.d("isEnableSpeedTest", "");
        return DNSResolver.isEnableSpeedTest();
    }

    public static boolean ispEnable()
    {
        Log.d("ispEnable", "");
        return DNSResolver.ispEnable();
    }

    public static boolean isEnableIPv6()
    {
        Log.d("isEnableIPv6", "");
        return DNSResolver.isEnableIPv6();
    }

    public static int getMinTtlCache()
    {
        Log.d("getMinTtlCache", "");
        return DNSResolver.getMinTtlCache();
    }

    public static int getMaxTtlCache()
    {
        Log.d("getMaxTtlCache", "");
        return DNSResolver.getMaxTtlCache();
    }

    public static String getAccessKeyId()
    {
        Log.d("getAccessKeyId", "");
        return DNSResolver.getAccessKeyId();
    }

    public static String getSchemaType()
    {
        Log.d("getSchemaType", "");
        return DNSResolver.getSchemaType();
    }

    public static boolean iSEnableShort()
    {
        Log.d("iSEnableShort", "");
        return DNSResolver.iSEnableShort();
    }

    public static int getSpeedPort()
    {
        Log.d("getSpeedPort", "");
        return DNSResolver.getSpeedPort();
    }

    public static String getIPV4DInfoByUrl(String url)
    {
        // Returns "" when the resolver yields no DomainInfo, otherwise a single JSON object
        // carrying all seven fields.
        return  domainInfoToJson(DNSResolver.getInstance().getIPV4DInfoByUrl(url));
    }

    public static String getIPV6DInfoByUrl(String url)
    {
        return  domainInfoToJson(DNSResolver.getInstance().getIPV6DInfoByUrl(url));
    }


    public static String getIPsV4DInfoByUrl(String url)
    {
        // Returns "" for a null or empty array; otherwise each entry becomes one JSON object in a
        // JSON array.
        DomainInfo[] domainInfos = DNSResolver.getInstance().getIPsV4DInfoByUrl(url);

        if (domainInfos == null || domainInfos.length == 0)
        {
            Log.d("getIPsV4DInfoByUrl", " fail");
            return "";
        }

        JSONArray jsonArray = new JSONArray();

        for(DomainInfo domainInfo : domainInfos){
            JSONObject jsonObject = new JSONObject();
            try{

                jsonObject.put("id", domainInfo.id);
                jsonObject.put("url", domainInfo.url);
                jsonObject.put("host", domainInfo.host);
                jsonObject.put("startTime", domainInfo.startTime);
                // Only id, url, host and startTime are copied per entry; data, stopTime and code
                // are written as empty strings, whereas domainInfoToJson copies all seven fields.
                jsonObject.put("data", "");
                jsonObject.put("stopTime", "");
                jsonObject.put("code", "");
                jsonArray.put(jsonObject);
            }catch (JSONException e) {
                // The JSONException is rethrown unchecked, so a failure on one entry ends the
                // whole call instead of skipping that entry.
                throw new RuntimeException(e);
            }

        }
        String jsonDomainInfos = jsonArray.toString();
        Log.d("getIPsV4DInfoByUrl ", " is: " + jsonDomainInfos);
        return jsonDomainInfos;
    }

    /**
     * Serializes one DomainInfo into a JSON object string with keys id, url, host, startTime,
     * data, stopTime and code; null input gives "" rather than "null" or "{}".
     */
    public static  String domainInfoToJson(  DomainInfo domainResolveInfo) {

        if(domainResolveInfo == null){
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("id", domainResolveInfo.id);
            jsonObject.put("url", domainResolveInfo.url);
            jsonObject.put("host", domainResolveInfo.host);
            jsonObject.put("startTime", domainResolveInfo.startTime);
            jsonObject.put("data", domainResolveInfo.data);
            jsonObject.put("stopTime", domainResolveInfo.stopTime);
            jsonObject.put("code", domainResolveInfo.code);
        }catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    public static String getIPsV6DInfoByUrl(String url)
    {
        // Builds the same per-entry JSON array as getIPsV4DInfoByUrl, with data, stopTime and code
        // left empty, over the IPv6 lookup.
        DomainInfo[] domainInfos = DNSResolver.getInstance().getIPsV6DInfoByUrl(url);

        if (domainInfos == null || domainInfos.length == 0)
        {
            Log.d("getIPsV6DInfoByUrl", " fail");
            return "";
        }

        JSONArray jsonArray = new JSONArray();

        for(DomainInfo domainInfo : domainInfos){
            JSONObject jsonObject = new JSONObject();
            try{

                jsonObject.put("id", domainInfo.id);
                jsonObject.put("url", domainInfo.url);
                jsonObject.put("host", domainInfo.host);
                jsonObject.put("startTime", domainInfo.startTime);
                jsonObject.put("data", "");
                jsonObject.put("stopTime", "");
                jsonObject.put("code", "");
                jsonArray.put(jsonObject);
            }catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
        String jsonDomainInfos = jsonArray.toString();
        Log.d("getIPsV6DInfoByUrl ", " is: " + jsonDomainInfos);
        return jsonDomainInfos;
        
    }


    /**
     * Returns the resolver's array as is, with no null check or joining, for callers that want the
     * raw list rather than the ';' string of getIpv4ByCacheWithDomain.
     */
    public static String[] getIpv4ByHostFromCache(String domain, boolean forceRefresh)
    {
        return DNSResolver.getInstance().getIpv4ByHostFromCache(domain, forceRefresh);
    }

    /**
     * Raw-array counterpart of getIpv6ByCacheWithDomain; null or empty results are passed straight
     * back to the caller.
     */
    public static String[] getIpv6ByHostFromCache(String domain, boolean forceRefresh)
    {
        return DNSResolver.getInstance().getIpv6ByHostFromCache(domain, forceRefresh);
    }


    public static String getAccessKeySecret()
    {
       return DNSResolver.getAccessKeySecret();
    }

    public static boolean getEnableCache()
    {
        return DNSResolver.getEnableCache();
    }

    public static String getAccountId()
    {
        return DNSResolver.getAccountId();
    }

    public static int getMaxNegativeCache()
    {
        return DNSResolver.getMaxNegativeCache();
    }

}
