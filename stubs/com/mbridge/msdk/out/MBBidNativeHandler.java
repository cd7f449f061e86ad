package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Mintegral native handler that loads the ad won in an auction, named by its bid
 * token. As no ad server runs here, the token selects nothing: bidLoad fills like a plain load.
 */
public class MBBidNativeHandler extends MBNativeHandler {

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String bidToken) {
        load();
    }
}
