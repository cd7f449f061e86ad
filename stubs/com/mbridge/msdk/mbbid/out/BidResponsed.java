package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Mintegral bid response. Its price is what an ad server would bid: what setPrice
 * set for the unit, else "0"; its bid token is empty. Win and loss notices are logged under
 * "Mintegral".
 */
public class BidResponsed {
    private static final Map<String, String> PRICES = new HashMap<>();
    private final String unitId;
    private final String price;

    BidResponsed(String unitId) {
        this.unitId = unitId;
        synchronized (PRICES) {
            price = PRICES.getOrDefault(unitId, "0");
        }
    }

    /** Stand-in only: the price the next bids for this unit carry. */
    public static void setPrice(String unitId, String price) {
        synchronized (PRICES) {
            PRICES.put(unitId, price);
        }
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        // Always empty; a real response carries a token for bidLoad.
        return "";
    }

    public void sendWinNotice(Context context) {
        Log.i("Mintegral", unitId + " win notice " + price);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        Log.i("Mintegral", unitId + " loss notice " + price + ", " + code);
    }
}
