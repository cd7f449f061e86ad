/*
 * Plays the client and the store in one object, gated by the connected flag. Every result built
 * through result() turns into SERVICE_DISCONNECTED until startConnection runs, so even a consume
 * of an owned token fails before connecting. completeNextPurchase is a one-shot flag that
 * launchBillingFlow clears when it records a purchase. That purchase goes into both owned and
 * history. consumeAsync removes it from owned only, so it stays in the history.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's client, with the store it talks to in the same object: no
 * Play Store runs here. The catalog starts empty and holds what addProduct puts in; queries answer
 * from it. A launched purchase ends as cancelled by the user unless completeNextPurchase was
 * called; a completed one is owned until it is consumed. Answers come on the main thread.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "productDetails";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final LinkedHashMap<String, ProductDetails> catalog = new LinkedHashMap<>();
    private final List<Purchase> owned = new ArrayList<>();
    private final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private boolean connected;
    private boolean productDetailsSupported = true;
    private boolean completeNext;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check is made here. The Play Billing library's build throws IllegalArgumentException
         * when no PurchasesUpdatedListener is set or when enablePendingPurchases was not called,
         * while this one builds either way.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Store side: puts a one-time product in the catalog. */
    public void addProduct(String productId, String title, String description, long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        catalog.put(productId, new ProductDetails(productId, title, description, priceAmountMicros, currencyCode,
                format.format(priceAmountMicros / 1e6)));
    }

    /** Store side: the next purchase flow ends paid instead of cancelled. */
    public void completeNextPurchase() {
        completeNext = true;
    }

    /** Store side: whether this Play Store answers product details queries. */
    public void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.PRODUCT_DETAILS.equals(feature) && productDetailsSupported
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Catalog products are one-time products ("inapp"); a query for another type finds none. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.INAPP.equals(product.productType) && catalog.containsKey(product.zza())) {
                found.add(catalog.get(product.zza()));
            }
        }
        BillingResult r = result(productDetailsSupported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
        main.post(() -> l.onProductDetailsResponse(r, new QueryProductDetailsResult(
                r.getResponseCode() == BillingResponseCode.OK ? found : new ArrayList<>())));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (SkuType.INAPP.equals(params.type) && catalog.containsKey(sku)) {
                found.add(new SkuDetails(catalog.get(sku)));
            }
        }
        BillingResult r = result(BillingResponseCode.OK);
        main.post(() -> l.onSkuDetailsResponse(r, r.getResponseCode() == BillingResponseCode.OK ? found : null));
    }

    /**
     * Opens the purchase flow; its outcome reaches the PurchasesUpdatedListener afterwards.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launch = catalog.containsKey(params.productId) ? result(BillingResponseCode.OK)
                : result(BillingResponseCode.ITEM_UNAVAILABLE, params.productId + " is not in the catalog");
        if (launch.getResponseCode() != BillingResponseCode.OK) {
            return launch;
        }
        for (Purchase p : owned) {
            if (p.getProducts().contains(params.productId)) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
                return launch;
            }
        }
        if (!completeNext) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return launch;
        }
        completeNext = false;
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("productId", params.productId).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId).put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString());
            owned.add(purchase);
            history.add(new PurchaseHistoryRecord(json.toString()));
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), list));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return launch;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.productType, l);
    }

    /** Owned purchases, those not consumed yet. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<Purchase> list = r.getResponseCode() == BillingResponseCode.OK && ProductType.INAPP.equals(productType)
                ? new ArrayList<>(owned) : new ArrayList<>();
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    /**
     * skuType is ignored here: every recorded purchase comes back. Play Billing returns only the
     * history of the type asked for.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<PurchaseHistoryRecord> list = r.getResponseCode() == BillingResponseCode.OK ? new ArrayList<>(history) : null;
        main.post(() -> l.onPurchaseHistoryResponse(r, list));
    }

    /** Consuming an owned purchase ends the ownership, so the product can be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : owned) {
            if (connected && p.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(p);
                code = BillingResponseCode.OK;
                break;
            }
        }
        BillingResult r = result(code);
        main.post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    /** Every call on a client that is not connected answers SERVICE_DISCONNECTED. */
    private BillingResult result(int code) {
        return result(code, "");
    }

    private BillingResult result(int code, String debugMessage) {
        return connected ? new BillingResult(code, debugMessage)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "the client is not connected");
    }
}
