package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Mintegral client-side bid: bid answers on the main looper with a response for
 * the unit (an empty unit id is refused). No ad server is called.
 */
public class BidManager {
    private final String unitId;
    private BidListennning listener;

    public BidManager(String unitId, String placementId) {
        this.unitId = unitId;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                listener.onFailed("unit id is empty");
            } else {
                listener.onSuccessed(new BidResponsed(unitId));
            }
        });
    }
}
