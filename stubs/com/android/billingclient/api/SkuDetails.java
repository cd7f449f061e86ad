package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's older SkuDetails: the same catalog entry as ProductDetails, read
 * through the SkuDetails getters.
 */
public class SkuDetails {
    private final ProductDetails details;

    SkuDetails(ProductDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getProductId();
    }

    public String getType() {
        return details.getProductType();
    }

    public String getTitle() {
        return details.getTitle();
    }

    public String getDescription() {
        return details.getDescription();
    }

    public String getPrice() {
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        return details.getOneTimePurchaseOfferDetails().priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }
}
