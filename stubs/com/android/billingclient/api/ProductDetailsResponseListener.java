package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's listener of the product details answer.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
