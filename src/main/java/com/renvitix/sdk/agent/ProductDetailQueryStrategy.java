package com.renvitix.sdk.agent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

/**
 * How GooglePlayPayAgent talks to the Play Billing client: through ProductDetails where the store
 * supports them (FeatureProductDetailQueryStrategy), else through the older SkuDetails calls
 * (OldProductDetailQueryStrategy).
 */
public interface ProductDetailQueryStrategy {
    void queryProductDetails(List<QueryProductDetailsParams.Product> productList);

    boolean CheckCacheContain(String productId);

    /**
     * orderId is the game's order number, which GooglePlayPayAgent passes here from doPay's
     * orderNo.
     */
    void doPay(String orderId, String productId, String productName, String price, String extra);

    boolean isPayable(String productId);

    void onUnPayable(String productId);

    /**
     * GooglePlayPayAgent passes false for purchases that arrive from the purchase flow.
     */
    void solvePayResult(Purchase purchase, boolean isRestore);

    /**
     * channelOrderId is the Google order id that the game received with the purchase.
     */
    void callConfirmPaySuccess(String channelOrderId);

    void consumePurchaseEx(Purchase purchase, boolean isRestore);

    /** The purchase flow said the item is already owned: finish the owned purchase of lastPruchaseId. */
    void dealAlreadyPurchase();

    /** The purchase flow failed: finish a purchase of lastPruchaseId if the store has one, else report a failure. */
    void dealUnFinishPurchase();

    void callRestoreAllUnConsumeProducts(String extra);

    void queryPurchaseHistoryAsync();

    void queryPurchase();
}
