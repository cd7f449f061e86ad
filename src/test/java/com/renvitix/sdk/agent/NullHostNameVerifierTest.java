/*
 * Checks NullHostNameVerifier against a process-wide default verifier installed by the test that
 * refuses hosts starting with "bad.". Empty and null hosts are expected to be refused, and every
 * other host gets that default's answer.
 */
package com.renvitix.sdk.agent;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NullHostNameVerifierTest {

    @Test
    public void emptyHostIsRejectedAndOthersGoToThePlatformVerifier() {
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> !host.startsWith("bad."));
        try {
            NullHostNameVerifier verifier = new NullHostNameVerifier();
            assertEquals(List.of(false, false, true, false), List.of(verifier.verify("", null),
                    verifier.verify(null, null), verifier.verify("x.org", null), verifier.verify("bad.x.org", null)));
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
        }
    }
}
