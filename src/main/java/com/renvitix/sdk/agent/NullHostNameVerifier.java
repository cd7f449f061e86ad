/*
 * Rejects empty hostnames and any hostname listed in a static block array, then passes every other
 * hostname to the default verifier of HttpsURLConnection.
 */
package com.renvitix.sdk.agent;

import android.text.TextUtils;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {
    /**
     * This starts empty, so out of the box only empty hostnames are refused before the default
     * check.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[0];

    public NullHostNameVerifier() {
    }

    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }

        if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostname)) {
            return false;
        }

        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
