package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

/**
 * Stand-in for IronSource's demand-only banner view, sized from its ISBannerSize. Once filled by
 * IronSource.loadISDemandOnlyBanner it is shown when on screen (attached to a window); a tap is a
 * click; IronSource.destroyISDemandOnlyBanner clears it.
 */
public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;
    private String placementId;
    private boolean shown;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        int width = size.getWidth() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(size.getWidth() * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, Math.round(size.getHeight() * density)));
        setOnClickListener(v -> {
            if (placementId != null && listener != null) {
                listener.onBannerAdClicked(placementId);
            }
        });
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    /** Called by IronSource when the load for this placement fills. */
    public void fill(String placementId) {
        this.placementId = placementId;
        if (listener != null) {
            listener.onBannerAdLoaded(placementId);
        }
        if (isAttachedToWindow()) {
            show();
        }
    }

    /** Called by IronSource when the banner is destroyed. */
    public void clear() {
        placementId = null;
        listener = null;
        shown = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        show();
    }

    private void show() {
        if (placementId != null && !shown) {
            shown = true;
            if (listener != null) {
                listener.onBannerAdShown(placementId);
            }
        }
    }
}
