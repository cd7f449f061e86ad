/*
 * Bridges a native ad load request to a delegate and relays the delegate's results back through
 * the base adapter's callbacks. loadAd reads placementId from serverExtras and creates a
 * PagNativeAdLoader only when the native ad type is 1; any other type is reported as a load
 * failure. The adapter passes itself as the listener, so results arrive in onNativeAdLoadSuccess
 * and onNativeAdFailToLoad. Until loadAd has created the delegate, isReady returns false,
 * getNativeAdDataList returns null and notifyBiddingResult does nothing.
 */
package com.velrilio.pangle;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public class PagNativeAdAdapter extends WMCustomNativeAdapter implements PagNativeAdDelegate.PagNativeAdListener {
    private PagNativeAdDelegate delegate;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtras) {
        // Any throwable, such as a ClassCastException when placementId is not a String, becomes a
        // load failure carrying its message.
        try {
            String placementId = (String) serverExtras.get("placementId");
            int nativeAdType = this.getNativeAdType();
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType);
            if (nativeAdType == 1) {
                delegate = new PagNativeAdLoader(this, this);
                delegate.loadAd(placementId);
            } else {
                WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "not support nativeAdType");
                callLoadFail(error);
            }
        } catch (Throwable e) {
            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
            callLoadFail(error);
        }
    }


    @Override
    public void notifyBiddingResult(boolean isWin, String price, Map<String, Object> localExtra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWin + ":" + price);
        if (null != delegate) {
            if (isWin) {
                // Double.parseDouble throws on a null or non-numeric price, and this method does
                // not catch it.
                delegate.notifyBiddingWin(Double.parseDouble(price));
            } else {
                // A loss is always reported with code 102 and an empty winner id.
                int lossCode = 102;
                delegate.notifyBiddingLoss(Double.parseDouble(price), String.valueOf(lossCode), "");
            }
        }
    }


    @Override
    public boolean isReady() {
        // An exception from the delegate is swallowed and reported as not ready.
        try {
            if (null != delegate) {
                return delegate.isReady();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void destroyAd() {

    }

    @Override
    public List<WMNativeAdData> getNativeAdDataList() {
        if (null != delegate) {
            return delegate.getNativeAdDataList();
        } else {
            // Before loadAd has created a delegate, this returns null rather than an empty list.
            return null;
        }
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMNativeAdData> list, Object price) {
        SigmobLog.i(getClass().getSimpleName() + " onNativeAdLoadSuccess:" + price);
        // For bidding type 1 the bid price is reported before the load success. A null price
        // becomes "0", and a price of 12.5 becomes "12.5".
        if (getBiddingType() == 1) {
            String biddingPrice = "0";
            if (null != price) {
                biddingPrice = String.valueOf(price);
            }
            callLoadBiddingSuccess(new BidPrice(biddingPrice));
        }
        callLoadSuccess(list);
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        SigmobLog.i(getClass().getSimpleName() + " onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }
}
