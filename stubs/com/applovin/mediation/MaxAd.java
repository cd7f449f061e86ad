package com.applovin.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a MAX ad. Its revenue is what an ad server would bid for the ad unit: here what
 * the host set with setRevenue (stand-in only), else zero.
 */
public class MaxAd {
    private static final Map<String, Double> REVENUES = new HashMap<>();
    private final double revenue;

    public MaxAd(String adUnitId) {
        synchronized (REVENUES) {
            revenue = REVENUES.getOrDefault(adUnitId, 0d);
        }
    }

    /** Stand-in only: the revenue the next ads of this ad unit carry. */
    public static void setRevenue(String adUnitId, double revenue) {
        synchronized (REVENUES) {
            REVENUES.put(adUnitId, revenue);
        }
    }

    public double getRevenue() {
        return revenue;
    }
}
