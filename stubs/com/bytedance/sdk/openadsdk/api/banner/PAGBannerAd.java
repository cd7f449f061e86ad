package com.bytedance.sdk.openadsdk.api.banner;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Pangle banner ad. loadAd fills on the main looper (an empty placement id is
 * refused) with a view of the requested size, made in the app's context as the SDK finds it; the
 * ad is shown while the view is on screen and dismissed when it is taken off; a tap is a click.
 * Its media extra "price" is what an ad server would bid: what setPrice set for the placement,
 * else 0. Win and loss notices are logged under "Pangle"; destroy drops the view and listener.
 */
public class PAGBannerAd {
    private static final Map<String, Double> PRICES = new HashMap<>();
    private final String placementId;
    private final double price;
    private FrameLayout view;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(String placementId, PAGBannerSize size) {
        this.placementId = placementId;
        synchronized (PRICES) {
            price = PRICES.getOrDefault(placementId, 0d);
        }
        Context context = ActivityThread.currentApplication();
        float density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
    }

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(400, "placement id is empty");
            } else {
                listener.onAdLoaded(new PAGBannerAd(placementId, request.size));
            }
        });
    }

    /** Stand-in only: the price the next ads of this placement carry. */
    public static void setPrice(String placementId, double price) {
        synchronized (PRICES) {
            PRICES.put(placementId, price);
        }
    }

    public View getBannerView() {
        return view;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", price);
        return info;
    }

    public void win(Double price) {
        Log.i("Pangle", placementId + " win " + price);
    }

    public void loss(Double price, String reason, String winner) {
        Log.i("Pangle", placementId + " loss " + price + " reason " + reason);
    }

    public void destroy() {
        view = null;
        listener = null;
    }
}
