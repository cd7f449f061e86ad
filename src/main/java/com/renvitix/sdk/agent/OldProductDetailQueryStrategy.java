/*
 * Connects a Google Play pay agent to the older SKU-based billing calls. Product IDs are taken
 * from product-detail query params and queried as in-app SKU details. The results are cached in
 * skuDetailMap and sent to the game as JSON batches through the agent's sendProductInfoSuccess. A
 * purchase is launched from that cache and records its SKU in the agent's lastPruchaseId, which
 * the later purchase queries match to report success or failure. Purchased items are kept in the
 * agent's oderId2Purchase map by Google order ID and consumed only after callConfirmPaySuccess
 * names that ID. The billing client, connection flags, handlers and product-type map all live on
 * the shared agent, so queryProductDetails must succeed before isPayable or doPay can.
 */
package com.renvitix.sdk.agent;

import android.os.Build;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class OldProductDetailQueryStrategy    implements ProductDetailQueryStrategy  {
    String TAG = "";
    private  GooglePlayPayAgent target;

    /**
     * Keeps the agent reference and reuses its log tag; the callbacks below read and write the
     * agent's fields, not copies.
     */
    public OldProductDetailQueryStrategy( GooglePlayPayAgent agent) {
        target = agent;
        TAG = target.TAG;
    }

    /**
     * Reduces each product param to its ID string and hands the list to QuerySkuDetails.
     */
    @Override
    public  void queryProductDetails( List<QueryProductDetailsParams.Product> skuArray)
    {
        // Streams need API 24, so older devices build the same list with a plain loop; both
        // branches pass an identical ID list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<String> skuNames = skuArray.stream().map(v -> v.zza()).collect(Collectors.toList());
            QuerySkuDetails(skuNames);
        }
        else
        {
            List<String> skuNames = new ArrayList<>();
            for (QueryProductDetailsParams.Product sku : skuArray)
            {
                skuNames.add(sku.zza());
            }
            QuerySkuDetails(skuNames);
        }
    }

    /**
     * Issues an asynchronous in-app SKU query. The listener caches the results, turns each SKU
     * into JSON, and sends the items in batches of at most 15, ending with an object marked
     * isFinish. A non-OK response or an empty list calls SendSdkNotInit and clears
     * hasFetchPayInfo, which keeps isPayable false.
     */
    void QuerySkuDetails(List<String> skuNames)
    {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only the INAPP type is queried, so IDs of other product types get no details back.
        params.setSkusList(skuNames).setType(BillingClient.SkuType.INAPP);
        LogUtil.Log(TAG, "QuerySkuDetails "+skuNames.size());
        target.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            LogUtil.LogAndToast(TAG,"onSkuDetailsResponse: " + billingResult.getResponseCode() + "," + skuDetailsList.size() + Thread.currentThread().getId());
                        } else {
                            LogUtil.LogAndToast(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + ", skuDetailsList is null" + Thread.currentThread().getId());
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                // This flag is one of the four conditions that isPayable checks.
                                target.hasFetchPayInfo = true;
                                JSONArray jsonDetailArray = new JSONArray();
                                // Every returned SKU is cached before any JSON is built, so doPay
                                // can find a SKU even if building its JSON item fails below.
                                SetSkuDetailMap(skuDetailsList);
                                // Forcing '.' as the separator keeps the formatted text parseable
                                // by Double.parseDouble on any locale; a comma-decimal locale
                                // would otherwise give "4,99".
                                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                                symbols.setDecimalSeparator('.');
                                DecimalFormat decimalFormat = new DecimalFormat("0.00", symbols);
                                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    LogUtil.LogAndToast(TAG,"收到的原生商品数据:" + skuDetails.toString());
                                    JSONObject jsonDetail = new JSONObject();
                                    JSONObject jsonMeta = new JSONObject();
                                    try {
                                        jsonMeta.put("localizedPriceString", skuDetails.getPrice());
                                        jsonMeta.put("localizedTitle", skuDetails.getTitle());
                                        jsonMeta.put("localizedDescription", skuDetails.getDescription());
                                        jsonMeta.put("isoCurrencyCode", skuDetails.getPriceCurrencyCode());
                                        // This converts micros to units. The division runs in
                                        // float, so 4990000 micros gives about 4.9899998 rather
                                        // than exactly 4.99.
                                        double dPrice = skuDetails.getPriceAmountMicros() / 1000000f;
                                        // This is the fractional part; for 2000000 micros it is 0,
                                        // and for the 4.99 example it is about 0.9899998.
                                        double left = dPrice % 1;
                                        LogUtil.Log("RequestPayInfo ",(left + "," + Boolean.toString(left == 0)) + "," + Boolean.toString(left <= 0.001));
                                        double tempPrice;
                                        // Whole-number prices are sent without decimals
                                        if (left <= 0.001f) {
                                            // Truncation is used because the fraction is at most
                                            // 0.001 here, so 2000000 micros is sent as 2.
                                            long temp = (long)dPrice;
                                            LogUtil.Log("RequestPayInfo1 ", dPrice + "," + Long.toString(temp));
                                            tempPrice = temp;
                                        }
                                        else{
                                            LogUtil.Log("RequestPayInfo2 ", dPrice + "," + decimalFormat.format(dPrice));
                                            // Rounds half-up to two places and parses the result
                                            // back, so 4.9899998 is sent as 4.99.
                                            tempPrice = Double.parseDouble(decimalFormat.format(dPrice));
                                        }

                                        // The price is stored as a JSON number, not as text.
                                        jsonMeta.put("localizedPrice", tempPrice);
                                        jsonDetail.put("id", skuDetails.getSku());
                                        jsonDetail.put("skuType", skuDetails.getType());
                                        jsonDetail.put("metadata", jsonMeta);
                                        // These fields are constant for every item; only the
                                        // closing marker object carries isFinish true.
                                        jsonDetail.put("availableToPurchase", true);
                                        jsonDetail.put("transactionID", "");
                                        jsonDetail.put("receipt", "");
                                        jsonDetail.put("isFinish", false);
                                        jsonDetailArray.put(jsonDetail);
                                        // Every 15 items the array is sent and replaced with a new
                                        // one, so 32 SKUs arrive as 15, 15, then 2 plus the
                                        // marker.
                                        if (jsonDetailArray.length() >= 15) {
                                            final JSONArray tempArray;
                                            if (target.payInfoAsync) {
                                                // The array is copied through its string form
                                                // because the posted runnable runs later while
                                                // jsonDetailArray is reassigned and refilled.
                                                tempArray = new JSONArray(jsonDetailArray.toString());
                                                target.handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogUtil.Log(TAG, "pay info async " + Thread.currentThread().getId() + " "+ tempArray.length());
                                                        target.sendProductInfoSuccess(tempArray.toString());
                                                    }
                                                });

                                            }
                                            else {
                                                target.sendProductInfoSuccess(jsonDetailArray.toString());
                                            }
                                            jsonDetailArray = new JSONArray();
                                        }
                                    } catch (Exception e) {
                                        // A failure on one SKU is only logged; the loop goes on
                                        // with the next item, and the SKU stays cached.
                                        LogUtil.LogError(TAG,"detail to string fail: " + e);
                                    }
                                }
                                // The last array holds the leftover items plus an {isFinish:true}
                                // object. In async mode hasFetchProductFinish is set only inside
                                // the runnable that delivers this final batch, which is posted
                                // after any earlier batches.
                                if (target.payInfoAsync) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("isFinish", true);
                                        jsonDetailArray.put(jsonObject);
                                        final JSONArray tempArray = new JSONArray(jsonDetailArray.toString());
                                        target.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtil.Log(TAG, "pay info async " + Thread.currentThread().getId() + " "+ tempArray.length());
                                                target.hasFetchProductFinish = true;
                                                target.sendProductInfoSuccess(tempArray.toString());
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    // In sync mode the final batch and the finish flag are sent
                                    // and set on the calling thread.
                                    JSONObject quit = new JSONObject();
                                    try {
                                        quit.put("isFinish", true);
                                        jsonDetailArray.put(quit);
                                        target.hasFetchProductFinish = true;
                                        target.sendProductInfoSuccess(jsonDetailArray.toString());
                                    } catch (JSONException e) {
                                        LogUtil.Log(TAG, "Fetch Meta Product Error");
                                    }
                                }

                            }
                            else {
                                // An OK response with no details is handled like a failed
                                // connection: the game is told the SDK is not initialised.
                                target.SendSdkNotInit();
                                LogUtil.Log(TAG, "Fetch Meta Product Info And skuDetailsList.size() is 0 " + Thread.currentThread().getId());
                                target.hasFetchPayInfo = false;
                            }
                        } else {
                            // Any non-OK response code gets the same treatment, and the cached
                            // details are left as they were.
                            target.SendSdkNotInit();
                            target.hasFetchPayInfo = false;
                        }
                    }

                }
        );

    }

    /**
     * Maps a SKU ID to its details. SetSkuDetailMap only adds or overwrites entries and nothing
     * removes them, so a SKU stays cached even when a later query leaves it out.
     */
    HashMap<String, SkuDetails> skuDetailMap = new HashMap<>();


    @Override
    public boolean CheckCacheContain(String productId)
    {
        return skuDetailMap.containsKey(productId);
    }

    /**
     * Does nothing in this strategy; owned purchases are looked up by dealAlreadyPurchase,
     * dealUnFinishPurchase and callRestoreAllUnConsumeProducts.
     */
    @Override
    public void queryPurchase()
    {
    }

    @Override
    public void doPay(final String orderId,final String productId,String productName, String price, String extra) {
        // The debug toast appears only when logging is on, and it is posted through
        // mainThreadHandler rather than shown directly.
        if (LogUtil.isShowLog) {
            target.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity, "doPay" + orderId + "," + productId + "," + skuDetailMap.containsKey(productId), Toast.LENGTH_SHORT).show();
                }
            });
        }
        try {
            SkuDetails skuDetail = skuDetailMap.get(productId);
            target.lastPruchaseId = skuDetail.getSku();
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail);
            if (target.userId != null && !target.userId.equals("")) {
                builder.setObfuscatedAccountId(target.userId);
            }
            else {
                builder.setObfuscatedAccountId("DefaultUser");
            }
            if (orderId != null && !orderId.equals("")) {
                builder.setObfuscatedProfileId(orderId);
            }
            BillingFlowParams billingFlowParams = builder.build();
            BillingResult result = target.billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
            int code = result.getResponseCode();
            // A non-OK launch code becomes the failure reason and isPaying is cleared; OK only
            // means the flow started, so isPaying is set.
            if (code != BillingClient.BillingResponseCode.OK) {
                target.isPaying = false;
                target.sendPayFail(orderId, productId, Integer.toString(code));
            }
            else {
                target.isPaying = true;
            }
        } catch (Exception e) {
            target.sendPayFail(orderId, productId, "");
            e.printStackTrace();
        }
    }

    /**
     * All four conditions must hold: a billing client exists, Google is connected, product details
     * were fetched, and this product is cached.
     */
    @Override
    public boolean isPayable(String productId) {
        boolean isPayable = target.billingClient != null && target.hasConnectGoogle
                && target.hasFetchPayInfo && skuDetailMap.containsKey(productId);
        LogUtil.LogAndToast(TAG, "isPayable " + isPayable + " billingClient "+(target.billingClient != null)+"," + target.hasConnectGoogle + "," + target.hasFetchPayInfo + "," + skuDetailMap.containsKey(productId));

        return isPayable;
    }

    /**
     * Fixes the first failing isPayable condition in the same order: build the client, then
     * connect, then refetch product infos. Only one step runs per call, so several calls may be
     * needed before isPayable is true.
     */
    @Override
    public void onUnPayable(String productId)
    {
        if (target.billingClient == null) {
            target.BuildBillingClient();
        }
        else if (!target.hasConnectGoogle) {
            target.init("");
        }
        else if (!target.hasFetchPayInfo || !skuDetailMap.containsKey(productId)) {
            target.sendInitProductInfos();
        }
    }
    /**
     * Looks up owned in-app purchases and passes the first one whose first SKU equals
     * lastPruchaseId to solvePayResult as a restore. It then clears lastPruchaseId so the same
     * purchase is not matched again; if nothing matches, nothing is reported.
     */
    @Override
    public void dealAlreadyPurchase() {
        //查询已完成的订单
        target.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    LogUtil.Log(TAG, "run: ," + billingResult.getResponseCode() + "," + list.size());
                }
                else {
                    LogUtil.Log(TAG, "run: ," + billingResult.getResponseCode() + ", getPurchasesList is null");
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null && list.size() > 0
                ) {
                    for (final Purchase purchase : list) {
                        // Only the first SKU of each purchase is compared.
                        if (target.lastPruchaseId.equals(purchase.getSkus().get(0))) {
                            solvePayResult(purchase, true);
                            target.lastPruchaseId = "";
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the same lookup as dealAlreadyPurchase, but the match is not treated as a restore and
     * lastPruchaseId is kept.
     */
    @Override
    public void dealUnFinishPurchase()
    {
        target.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    LogUtil.Log(TAG, "runy: ," + billingResult.getResponseCode() + "," + list.size());
                }
                else {
                    LogUtil.Log(TAG, "runy: ," + billingResult.getResponseCode() + ", getPurchasesList is null");
                }
                boolean found = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null && list.size() > 0
                ) {
                    for (final Purchase purchase : list) {
                        if (target.lastPruchaseId.equals(purchase.getSkus().get(0))) {
                            solvePayResult(purchase, false);
                            found = true;
                            break;
                        }
                    }
                }
                // This covers three cases: no match, a failed query, or an empty list. Each one
                // reports the last SKU as failed, with an empty order ID and reason.
                if (!found) {
                    target.sendPayFail("", target.lastPruchaseId, "");
                }
            }
        });
    }

    /**
     * Only logs each record of the in-app purchase history; nothing is sent to the game.
     */
    @Override
    public void queryPurchaseHistoryAsync() {
        target.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (list != null) {
                    LogUtil.Log(TAG, "onPurchaseHistoryResponse: " + billingResult.getResponseCode() + "," + list.size());
                }
                else {
                    LogUtil.Log(TAG, "onPurchaseHistoryResponse: " + billingResult.getResponseCode() + ", list is null");
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : list) {
                        Date date = new Date(record.getPurchaseTime() * 1000);
                        LogUtil.Log(TAG, "onPurchaseHistoryResponse: " + date + "，"+record.getSkus().get(0) + "," + record.getOriginalJson());

                    }
                }
            }
        });
    }


    /**
     * Handles only purchases whose first SKU is in productId2ProductType; others are ignored. Each
     * handled purchase is stored in oderId2Purchase by Google order ID, so callConfirmPaySuccess
     * can consume it later. A purchased state reports success with the profile ID as the game's
     * order ID. Pending and unspecified states report a failure with empty fields, and isRestore
     * is not read.
     */
    @Override
    public void solvePayResult(Purchase purchase, boolean isRestore)
    {
        LogUtil.Log(TAG, "SolvePayResult: "+ purchase.getSkus().get(0)+","+isRestore+","+target.productId2ProductType.containsKey(purchase.getSkus().get(0)));
        if (target.productId2ProductType.containsKey(purchase.getSkus().get(0))) {
            int productType = target.productId2ProductType.get(purchase.getSkus().get(0));
            LogUtil.Log(TAG, "SolvePayResult1: "+productType+","+purchase.getPurchaseState());
            target.oderId2Purchase.put(purchase.getOrderId(), purchase);
            //支付成功处理
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                target.sendPaySuccess(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getSkus().get(0), purchase.getOriginalJson());
                LogUtil.Log(TAG, "SolvePayResult2: "+purchase.isAcknowledged());
                // Both product types only log here; consumption waits until callConfirmPaySuccess.
                if (productType == 0) {
                    LogUtil.Log(TAG, "SolvePayResult3: ");
                }
                else if (productType == 1) {
                    LogUtil.Log(TAG, "SolvePayResult4: ");
                }

            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                target.sendPayFail("", "", "");
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                target.sendPayFail("", "", "");
            }
        }

    }


    /**
     * Consumes a purchase the game has confirmed, looked up by Google order ID in oderId2Purchase;
     * an unknown ID is logged and dropped. Types 0 and 1 both consume with isRestore false, and
     * any other type value does nothing.
     */
    @Override
    public void callConfirmPaySuccess(String channelOrderId)
    {
        LogUtil.Log(TAG, "confirm order:"+channelOrderId);
        Purchase purchase = null;
        if (target.oderId2Purchase.containsKey(channelOrderId)) {
            purchase = target.oderId2Purchase.get(channelOrderId);
        }
        if (purchase == null) {
            LogUtil.Log(TAG, "confirm order error no purchase had orderid:" + channelOrderId);
            return;
        }
        else {
            //当前订单的商品是否在已知商品配置中
            if (target.productId2ProductType.containsKey(purchase.getSkus().get(0))) {
                int productType = target.productId2ProductType.get(purchase.getSkus().get(0));
                if (productType == 0) {
                    LogUtil.Log(TAG, "SolvePayResult3: ");
                    target.consumePurchaseEx(purchase,  false);
                }
                else if (productType == 1) {
                    LogUtil.Log(TAG, "SolvePayResult4: ");
                    target.consumePurchaseEx(purchase,  false);
                }
            }
            else {
                // A purchase whose SKU has no configured type is neither consumed nor removed from
                // oderId2Purchase.
                LogUtil.LogError(TAG, "When confirming the Google order, we found that the product ID :" + purchase.getSkus().get(0) + "contained in a Google order could not be found in the existing GM product configuration. We skipped it by default. Please check!");
            }
        }
    }

    /**
     * Consumes the purchase by its token. The entry leaves oderId2Purchase only when the consume
     * succeeds, so after a failure it stays there for another confirm call. The failure is
     * reported with the original purchase JSON as the reason.
     */
    @Override
    public void consumePurchaseEx(Purchase purchase,boolean isRestore) {
        String productId = purchase.getSkus().get(0);
        LogUtil.Log(TAG, "consumePurchaseEx: "+productId+","+isRestore);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        //consumeAsync并非阻塞步骤；其收到服务器响应后，会触发回调。
        ConsumeResponseListener onConsumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtil.Log(TAG, "onConsumeResponseEx: "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    target.oderId2Purchase.remove(purchase.getOrderId());
                    // isRestore changes only the log message.
                    if (isRestore) {
                        LogUtil.Log(TAG, "onConsumeResponseEx: "+"23zx 恢复订单只恢复非消耗品（如皮肤等），该订单不予恢复！");
                    } else {
                        LogUtil.Log(TAG, "onConsumeResponseEx: "+"24z");
                    }
                }
                else {
                    target.sendPayFail(purchase.getAccountIdentifiers().getObfuscatedProfileId(), productId, purchase.getOriginalJson());
                }

            }
        };

        target.billingClient.consumeAsync(consumeParams, onConsumeResponseListener);
    }


    /**
     * Sends every owned in-app purchase to the game as "recvHistoryOrders" messages in batches of
     * 15. The last message ends with a marker whose orderId is "-1" and whose extra is the total
     * count. hasSendPurchaseFinish works as a busy flag: this call clears it, and any call made
     * while it is false returns at once. Each purchase is also stored in oderId2Purchase, so
     * callConfirmPaySuccess can consume it.
     */
    @Override
    public void callRestoreAllUnConsumeProducts(String extra) {
        //重新恢复
        if (!target.hasSendPurchaseFinish) {
            LogUtil.Log(TAG, "当前向Unity发送订单数据还未完成，请稍后重试");
            return;
        }
        target.hasSendPurchaseFinish = false;
        //执行订单查询的后续操作
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP , new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (list != null) {
                            LogUtil.Log(TAG, "runx: ," + billingResult.getResponseCode() + "," + list.size());
                        }
                        else {
                            LogUtil.Log(TAG, "runx: ," + billingResult.getResponseCode() + ", getPurchasesList is null");
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            JSONArray jOrders = new JSONArray();
                            if (list.size() > 0) {
                                try {
                                    for (final Purchase purchase : list) {
                                        // The Google order ID is the key that
                                        // callConfirmPaySuccess later looks up.
                                        target.oderId2Purchase.put(purchase.getOrderId(), purchase);
                                        LogUtil.Log(TAG, "Number of history orders: " + list.size());
                                        LogUtil.Log(TAG, "OrderList : " + purchase);
                                        JSONObject jOrder = new JSONObject();
                                        jOrder.put("orderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                        jOrder.put("productId", purchase.getSkus().get(0));
                                        jOrder.put("purchaseToken", purchase.getPurchaseToken());
                                        jOrder.put("channelOrderId", purchase.getOrderId());
                                        jOrder.put("extra", purchase.getOriginalJson());
                                        jOrders.put(jOrder);
                                        if (jOrders.length() >= 15) {
                                            // No copy is needed here because jOrders is pointed at
                                            // a new array right after, so the posted runnable
                                            // keeps the full batch alone.
                                            final JSONArray tempArray = jOrders;
                                            if (target.payInfoAsync) {
                                                target.handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogUtil.Log(TAG, "purchase info async " + Thread.currentThread().getId() + " " + tempArray.length());
                                                        target.sendMessage("recvHistoryOrders", tempArray.toString());
                                                    }
                                                });
                                            } else {
                                                LogUtil.Log(TAG, "purchase info sync " + Thread.currentThread().getId() +" "+ jOrders.length());
                                                target.sendMessage("recvHistoryOrders", jOrders.toString());
                                            }
                                            jOrders = new JSONArray();
                                        }
                                    }

                                    // The leftover batch plus the marker is sent directly, even in
                                    // async mode; with 32 purchases the marker's extra is 32,
                                    // after two batches of 15.
                                    JSONObject jOrder = new JSONObject();
                                    jOrder.put("orderId", "-1");
                                    jOrder.put("extra", list.size());
                                    jOrders.put(jOrder);
                                    target.sendMessage("recvHistoryOrders", jOrders.toString());
                                } catch (Exception e) {
                                    // Any exception ends the loop without sending the marker, and
                                    // its message is shown as a toast.
                                    BasePlayerActivity.mActivity.toast(e.getMessage());
                                }
                            } else {
                                // With no purchases only the marker is sent, and its extra is 0
                                // because jOrders is still empty.
                                try {
                                    JSONObject jOrder = new JSONObject();
                                    jOrder.put("orderId", "-1");
                                    jOrder.put("extra", jOrders.length());
                                    jOrders.put(jOrder);
                                    target.sendMessage("recvHistoryOrders", jOrders.toString());
                                } catch (Exception e) {
                                    BasePlayerActivity.mActivity.toast(e.getMessage());
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * A SKU ID that appears more than once ends up mapped to the last details in the list.
     */
    void SetSkuDetailMap(List<SkuDetails> skuDetailsList) {
        for (SkuDetails skuDetails : skuDetailsList) {
            skuDetailMap.put(skuDetails.getSku(), skuDetails);
        }
    }
}
