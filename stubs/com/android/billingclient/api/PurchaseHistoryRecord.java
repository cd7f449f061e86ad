package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's record of a past purchase, read from the purchase's JSON.
 */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final JSONObject json;

    PurchaseHistoryRecord(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public List<String> getSkus() {
        // Reads only productId; Play Billing also reads productIds.
        return Collections.singletonList(json.optString("productId"));
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
