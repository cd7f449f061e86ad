package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mintegral native ad handler. load fills on the main looper with as many
 * campaigns as the properties' "ad_num" asks (default 1). Once the app registers its view for a
 * campaign, the campaign is shown (impression) when the view first comes on screen, and a tap is
 * a click. No redirection or download happens, so the tracking listener hears nothing.
 */
public class MBNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId, String placementId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        properties.put("placement_id", placementId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
    }

    /**
     * Loads never fail in this stub, so onAdLoadError is never called; the real handler reports
     * failed loads there.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object adNum = properties.get("ad_num");
            int count = adNum instanceof Integer ? (Integer) adNum : 1;
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                campaigns.add(new Campaign());
            }
            if (adListener != null) {
                adListener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClick(campaign);
            }
        });
        if (view.isAttachedToWindow()) {
            impression();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                impression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void impression() {
        if (adListener != null) {
            adListener.onLoggingImpression(0);
        }
    }
}
