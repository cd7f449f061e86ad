package com.renvitix.sdk.agent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.BasePlayerApplication;
import com.dallania.sdkbridge.LifeCycleCallback;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play pay agent. It owns the billing client and the state that the query strategies
 * share; the work itself is done by the strategy chosen once the client is connected:
 * FeatureProductDetailQueryStrategy where the store supports product details, else
 * OldProductDetailQueryStrategy. Results reach the game through BasePlayerActivity.sendMessage.
 */
public class GooglePlayPayAgent extends BasePayAgent {
    String TAG = "GooglePlayPayAgent";
    BillingClient billingClient;
    /**
     * Set from the setup result, and cleared on disconnect and on destroy.
     */
    boolean hasConnectGoogle = false;
    /** Set when the last product query returned at least one product. */
    boolean hasFetchPayInfo = false;
    /**
     * Cleared by sendInitProductInfos as each product query starts.
     */
    boolean hasFetchProductFinish = false;
    /** False while a restore is sending orders; its closing entry sets it back. */
    boolean hasSendPurchaseFinish = true;
    /**
     * Cleared by every purchase update, whatever its result code.
     */
    boolean isPaying = false;
    /** When set, product and order batches reach the game from the background handler. */
    boolean payInfoAsync = false;
    /**
     * Taken from BasePlayerActivity.userInfo at each doPay.
     */
    String userId = "";
    /**
     * The product id put in failure reports that come from the purchase flow.
     */
    String lastPruchaseId = "";
    /**
     * Posts to the agent's own HandlerThread, which the constructor starts.
     */
    Handler handler;
    Handler mainThreadHandler;
    /** The game's product table: product id to its type (0 or 1). */
    HashMap<String, Integer> productId2ProductType = new HashMap<>();
    /** Purchases reported to the game, by Google order id, until confirmed and consumed. */
    HashMap<String, Purchase> oderId2Purchase = new HashMap<>();
    /**
     * Swapped in onBillingSetupFinished when product-detail support differs from the current
     * strategy.
     */
    ProductDetailQueryStrategy strategy;

    public GooglePlayPayAgent() {
        HandlerThread thread = new HandlerThread(TAG);
        // Must start before getLooper, which returns null for a thread that has not started.
        thread.start();
        handler = new Handler(thread.getLooper());
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Until the connection tells otherwise, product details are taken as supported.
        strategy = new FeatureProductDetailQueryStrategy(this);
        // Only onDestroy is overridden. It ends the connection and drops the client, so a later
        // init builds a new one.
        lifeCycleCallback = new LifeCycleCallback() {
            @Override
            public void onDestroy() {
                if (billingClient != null) {
                    billingClient.endConnection();
                    billingClient = null;
                }
                hasConnectGoogle = false;
            }
        };
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            LogUtil.Log(TAG, "onPurchasesUpdated: " + code);
            // Reset first, so a new purchase can start whatever the outcome below.
            isPaying = false;
            // An OK code with a null list falls to the last branch and is treated as unfinished.
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Each purchase in the update is handled on its own, as a new purchase rather
                    // than a restore.
                    strategy.solvePayResult(purchase, false);
                }
            } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                strategy.dealAlreadyPurchase();
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                // No order id is known for a cancel, so orderId is "".
                sendPayFail("", lastPruchaseId, buildBillingResultExtra(billingResult));
            } else {
                // The purchase may have gone through all the same.
                strategy.dealUnFinishPurchase();
            }
        }
    };

    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            LogUtil.Log(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
            // Any setup code other than OK leaves the agent unconnected, and the game is not told
            // here.
            hasConnectGoogle = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            // billingClient can be null here when onDestroy ran before setup finished.
            if (!hasConnectGoogle || billingClient == null) {
                return;
            }
            boolean productDetails = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                    == BillingClient.BillingResponseCode.OK;
            // Swaps only when the support differs from the current strategy, so the current
            // strategy's state is kept otherwise.
            if (productDetails != strategy instanceof FeatureProductDetailQueryStrategy) {
                strategy = productDetails ? new FeatureProductDetailQueryStrategy(GooglePlayPayAgent.this)
                        : new OldProductDetailQueryStrategy(GooglePlayPayAgent.this);
            }
            // A product table that the game gave before the connection is queried now.
            if (!productId2ProductType.isEmpty()) {
                sendInitProductInfos();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogUtil.Log(TAG, "onBillingServiceDisconnected");
            hasConnectGoogle = false;
        }
    };

    public void BuildBillingClient() {
        // Purchase updates from this client reach purchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(BasePlayerApplication.application).setListener(purchasesUpdatedListener).build();
    }

    /**
     * Connects the billing client, building it first when there is none.
     */
    @Override
    public void init(String appId) {
        if (billingClient == null) {
            BuildBillingClient();
        }
        // The connection result arrives later, in billingClientStateListener.
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * The game's product table as a JSON object of product id to type, for example
     * {"gem_small":0,"skin_1":1}. The store is queried for it now if connected, else on connecting.
     */
    public void callRequestPayInfo(String productInfos, boolean async) {
        // Stored before parsing, so it changes even when the table is bad.
        payInfoAsync = async;
        try {
            JSONObject table = new JSONObject(productInfos);
            // Entries add to the table or overwrite it; earlier products are never removed.
            for (Iterator<String> ids = table.keys(); ids.hasNext(); ) {
                String id = ids.next();
                // getInt throws for a type that is not a number, which ends the whole call;
                // entries read before it stay in the table.
                productId2ProductType.put(id, table.getInt(id));
            }
        } catch (JSONException e) {
            LogUtil.LogError(TAG, "bad product table: " + e);
            return;
        }
        // When not yet connected, onBillingSetupFinished runs the query instead.
        if (hasConnectGoogle) {
            sendInitProductInfos();
        }
    }

    /**
     * Queries the store for every product in the game's table.
     */
    public void sendInitProductInfos() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every product is queried as INAPP, whatever its type in the table.
        for (String productId : productId2ProductType.keySet()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP).build());
        }
        hasFetchProductFinish = false;
        strategy.queryProductDetails(productList);
    }

    @Override
    public boolean isPayable(String productId) {
        return strategy.isPayable(productId);
    }

    @Override
    public void onUnPayable(String productId) {
        strategy.onUnPayable(productId);
    }

    @Override
    public void doPay(String productId, String productName, String price, String orderNo, String orderInfo) {
        // userInfo must be set before paying, since its UserId is read here.
        userId = BasePlayerActivity.userInfo.UserId;
        // The arguments are reordered for the strategy: the order number comes first and orderInfo
        // is passed as extra.
        strategy.doPay(orderNo, productId, productName, price, orderInfo);
    }

    /**
     * The game has delivered the order with this Google order id: its purchase is consumed.
     */
    @Override
    public void callConfirmPaySuccess(String orderNo) {
        // orderNo here is the Google order id, which is the key of oderId2Purchase.
        strategy.callConfirmPaySuccess(orderNo);
    }

    /**
     * Sends the owned purchases that are not consumed yet to the game (recvHistoryOrders).
     */
    public void callRestoreAllUnConsumeProducts(String extra) {
        strategy.callRestoreAllUnConsumeProducts(extra);
    }

    public void consumePurchaseEx(Purchase purchase, boolean isRestore) {
        strategy.consumePurchaseEx(purchase, isRestore);
    }

    /**
     * For example {"responseCode":1,"debugMessage":"..."}; if the JSON fails, only the code is
     * returned, as text.
     */
    public String buildBillingResultExtra(BillingResult billingResult) {
        try {
            return new JSONObject().put("responseCode", billingResult.getResponseCode())
                    .put("debugMessage", billingResult.getDebugMessage()).toString();
        } catch (JSONException e) {
            return Integer.toString(billingResult.getResponseCode());
        }
    }

    public void SendSdkNotInit() {
        // The message is empty; the method name alone carries the signal.
        sendMessage("recvSdkNotInit", "");
    }

    public void sendProductInfoSuccess(String productInfos) {
        sendMessage("recvProductInfoSuccess", productInfos);
    }

    public void sendPaySuccess(String orderId, String productId, String extra) {
        sendMessage("recvPaySuccess", payResult(orderId, productId, extra));
    }

    public void sendPayFail(String orderId, String productId, String extra) {
        sendMessage("recvPayFail", payResult(orderId, productId, extra));
    }

    /**
     * For example {"orderId":"","productId":"gem_small","extra":"..."}, or "" if building it
     * fails.
     */
    private String payResult(String orderId, String productId, String extra) {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", productId).put("extra", extra).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public void sendMessage(String methodName, String message) {
        // A restore ends with its closing entry (orderId "-1"); the next restore may start then.
        if ("recvHistoryOrders".equals(methodName) && message.contains("\"orderId\":\"-1\"")) {
            hasSendPurchaseFinish = true;
        }
        // Every agent message passes through here, so the restore flag stays in step.
        BasePlayerActivity.sendMessage(methodName, message);
    }
}
