package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Pangle native ad. loadAd fills on the main looper (an empty placement id is
 * refused). Once the app registers its rendered view, the ad is shown when the view first comes
 * on screen, and a tap on a click view is a click. Its media extra "price" is what an ad server
 * would bid: what setPrice set for the placement, else 0. Win and loss notices are logged under
 * "Pangle".
 */
public class PAGNativeAd {
    private static final Map<String, Double> PRICES = new HashMap<>();
    private final String placementId;
    private final double price;
    private final PAGNativeAdData data = new PAGNativeAdData();

    private PAGNativeAd(String placementId) {
        this.placementId = placementId;
        synchronized (PRICES) {
            price = PRICES.getOrDefault(placementId, 0d);
        }
    }

    public static void loadAd(String placementId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(400, "placement id is empty");
            } else {
                listener.onAdLoaded(new PAGNativeAd(placementId));
            }
        });
    }

    /** Stand-in only: the price the next ads of this placement carry. */
    public static void setPrice(String placementId, double price) {
        synchronized (PRICES) {
            PRICES.put(placementId, price);
        }
    }

    public PAGNativeAdData getNativeAdData() {
        return data;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", price);
        return info;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, PAGNativeAdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked());
        }
        if (container.isAttachedToWindow()) {
            listener.onAdShowed();
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShowed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void win(Double price) {
        Log.i("Pangle", placementId + " win " + price);
    }

    public void loss(Double price, String reason, String winner) {
        Log.i("Pangle", placementId + " loss " + price + " reason " + reason);
    }
}
