package com.velrilio.sdk.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.Map;

/**
 * Stand-in for the mediation SDK's banner renderer: render() builds a banner view from a native
 * ad model (title, text, button, and a close mark) at the given size in dp (0: full width,
 * wrapped height), binds it to the model and reports to the listener: render success or error,
 * then the model's impressions and clicks, and a tap on the close mark.
 */
public class BannerViewManager {
    private final Context context;
    private final int width;
    private final int height;
    private final WMNativeAdData adData;
    private final BannerViewInteractionListener listener;

    public BannerViewManager(Context context, int width, int height, WMNativeAdData adData,
                             Map<String, Object> serverExtra, BannerViewInteractionListener listener) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.adData = adData;
        this.listener = listener;
    }

    public void render() {
        if (context == null || adData == null) {
            listener.onAdRenderError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "no context or ad to render"));
            return;
        }
        try {
            LinearLayout banner = new LinearLayout(context);
            float density = context.getResources().getDisplayMetrics().density;
            banner.setLayoutParams(new ViewGroup.LayoutParams(
                    width > 0 ? Math.round(width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? Math.round(height * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(new TextView(context), adData.getTitle()));
            texts.addView(text(new TextView(context), adData.getDesc()));
            banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            banner.addView(text(new Button(context), adData.getCTAText()));
            TextView close = text(new TextView(context), "\u00d7");
            close.setOnClickListener(v -> listener.onAdClose());
            banner.addView(close);

            adData.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
                @Override
                public void onADExposed() {
                    listener.onAdShow();
                }

                @Override
                public void onADClicked() {
                    listener.onAdClick();
                }
            });
            adData.bindViewForInteraction(banner);
            listener.onAdRenderSuccess(banner);
        } catch (Throwable e) {
            listener.onAdRenderError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), String.valueOf(e)));
        }
    }

    private static <T extends TextView> T text(T view, String text) {
        view.setText(text);
        return view;
    }
}
