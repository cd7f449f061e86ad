/*
 * Connects Google Play Billing one-time (INAPP) products to the Unity side through a shared
 * GooglePlayPayAgent. queryProductDetails fills a cache of ProductDetails keyed by product id and
 * sends the product list to Unity as JSON batches. doPay and isPayable need that cache filled
 * first, and onUnPayable redoes whichever setup step is missing. Purchases come back through
 * solvePayResult, which stores them in the agent's order map keyed by Google order id;
 * callConfirmPaySuccess then consumes them from that map. The agent's flags (hasFetchPayInfo,
 * hasFetchProductFinish, isPaying, hasSendPurchaseFinish) and lastPruchaseId are read and written
 * here and by the agent.
 */
package com.renvitix.sdk.agent;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureProductDetailQueryStrategy implements ProductDetailQueryStrategy {
    /**
     * The agent that owns the billing client, handlers, flags and maps; every state change this
     * strategy makes is written onto it.
     */
    private GooglePlayPayAgent target;

    /**
     * Copied from the agent once in the constructor, so a later change to target.TAG is not picked
     * up here.
     */
    String TAG = "";
    /**
     * Product id to ProductDetails cache read by doPay, isPayable, CheckCacheContain and
     * onUnPayable. Entries are only added, and a later query overwrites the entries for the same
     * ids.
     */
    HashMap<String,ProductDetails> productDetaillMapFeature = new HashMap<>();
    public FeatureProductDetailQueryStrategy(GooglePlayPayAgent target)
    {
        this.target = target;
        TAG = target.TAG;
    }

    @Override
    public void queryProductDetails(List<QueryProductDetailsParams.Product> productList)
    {
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // check billingResult
                // process returned productDetailsList
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                // A null list is replaced by an empty one, so the size log and the isEmpty check
                // below can run without a null check.
                if(productDetailsList == null)
                {
                    productDetailsList = new ArrayList<>();
                }
                LogUtil.LogAndToast(target.TAG, "onProductDetailsListResponse: "+billingResult.getResponseCode()+",数量："+productDetailsList.size()+",线程ID"+Thread.currentThread().getId());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if(!productDetailsList.isEmpty())
                    {
                        // The flag is set before any batch is sent; isPayable also needs it.
                        target.hasFetchPayInfo = true;
                        JSONArray jsonArray = new JSONArray();
                        // The cache is filled from the whole list before any JSON is built, so an
                        // entry that later fails to serialize is still payable.
                        SetProductDetailMap(productDetailsList);
                        for (ProductDetails skuDetail: productDetailsList) {
                            LogUtil.LogAndToast(TAG, "收到的原生商品数据:"+skuDetail.toString());
                            JSONObject jsonObject = new JSONObject();
                            JSONObject payInfo = new JSONObject();
                            try {
                                // Price and currency both come from the one-time purchase offer
                                // details.
                                payInfo.put("localizedPriceString", skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                payInfo.put("localizedTitle", skuDetail.getTitle());
                                payInfo.put("localizedDescription", skuDetail.getDescription());
                                payInfo.put("isoCurrencyCode", skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());

                                jsonObject.put("id", skuDetail.getProductId());
                                jsonObject.put("skuType",skuDetail.getProductType());
                                jsonObject.put("metadata", payInfo);
                                // Each product entry has fixed placeholder fields:
                                // availableToPurchase true, empty transactionID and receipt, and
                                // isFinish false so Unity can tell it apart from the closing
                                // marker.
                                jsonObject.put("availableToPurchase", true);
                                jsonObject.put("transactionID", "");
                                jsonObject.put("receipt", "");
                                jsonObject.put("isFinish", false);
                                jsonArray.put(jsonObject);
                                // Entries go out in batches of 15 and the array is reset after
                                // each batch. For 32 products, two batches of 15 go out here, and
                                // the final message below carries the remaining 2 plus the
                                // isFinish marker.
                                if(jsonArray.length() >= 15)
                                {
                                    if(target.payInfoAsync)
                                    {
                                        LogUtil.Log("RequestPayInfo3", "满足15条，开始发送到Unity");
                                        // jsonArray is reassigned below, so the Runnable cannot
                                        // capture it; retArray is an effectively final copy of
                                        // this batch.
                                        JSONArray retArray = new JSONArray(jsonArray.toString());
                                        target.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                target.sendProductInfoSuccess(retArray.toString());
                                            }
                                        });
                                    }
                                    else
                                    {
                                        target.sendProductInfoSuccess(jsonArray.toString());
                                    }
                                    jsonArray = new JSONArray();
                                }

                            } catch (Exception e) {
                                // A product that fails to serialize is logged and skipped, and the
                                // loop moves on to the next product.
                                LogUtil.LogError(TAG, "detail to string fail: "+e);
                            }
                        }
                        // The closing message holds the leftover entries plus an {isFinish: true}
                        // object as its last element. In async mode it is posted to the same
                        // handler as the earlier batches, so it is queued after them.
                        if(target.payInfoAsync)
                        {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("isFinish", true);
                                jsonArray.put(jsonObject);

                                JSONArray retArray = new JSONArray(jsonArray.toString());
                                target.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.Log(TAG, "pay info async "+ Thread.currentThread().getId() +" " + retArray.length());
                                        // hasFetchProductFinish becomes true only when the closing
                                        // message is actually sent, not when the callback returns.
                                        target.hasFetchProductFinish = true;
                                        LogUtil.Log(TAG, "获取谷歌商品数据完成,最后一条消息");
                                        target.sendProductInfoSuccess(retArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        else
                        {
                            // Sync mode sends the closing message directly on the thread that
                            // delivered the billing callback.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("isFinish", true);
                                jsonArray.put(jsonObject);
                                LogUtil.Log(TAG, "获取谷歌商品数据完成,最后一条消息");
                                target.hasFetchProductFinish = true;
                                target.sendProductInfoSuccess(jsonArray.toString());
                            } catch (JSONException e)
                            {
                                LogUtil.Log(TAG, "Fetch Meta Product Error");
                            }
                        }
                    } else {
                        // An OK response with no products counts as an initialization failure, and
                        // hasFetchPayInfo is cleared so isPayable returns false.
                        target.SendSdkNotInit();
                        LogUtil.Log(TAG, "Fetch Meta Product Info And skuDetailsList.size() is 0 "+Thread.currentThread().getId());
                        target.hasFetchPayInfo = false;
                    }
                } else {
                    // For FEATURE_NOT_SUPPORTED, a long toast is shown using the string resource
                    // found by the name google_play_update_required. It is posted to
                    // mainThreadHandler so it is not created on the callback thread.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                    {
                        target.mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getResources().getIdentifier("google_play_update_required", "string", UnityPlayer.currentActivity.getPackageName()), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Every non-OK response reports not-initialized and clears hasFetchPayInfo,
                    // whatever its code.
                    target.SendSdkNotInit();
                    target.hasFetchPayInfo = false;
                }
            }
        };
        // The query is asynchronous: this method returns at once, and all the work above happens
        // in the listener.
        target.billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * Adds each returned product under its id, overwriting any earlier entry with the same id.
     */
    private void SetProductDetailMap(List<ProductDetails> productDetailsList) {
        for (ProductDetails productDetails:productDetailsList) {
            productDetaillMapFeature.put(productDetails.getProductId(), productDetails);
        }
    }

    @Override
    public boolean CheckCacheContain(String productId) {
        return productDetaillMapFeature.containsKey(productId);
    }

    @Override
    public void doPay(final String orderId, final String productId, String productName, String price, String extra ) {
        // The diagnostic toast with order id, product id and cache hit is shown only when logging
        // is on.
        if(LogUtil.isShowLog)
        {
            target.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity, "doPay"+orderId+"," + productId +"," + productDetaillMapFeature.containsKey(productId), Toast.LENGTH_SHORT).show();
                }
            });
        }

        try
        {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            // productDetails were cached from queryProductDetailsAsync()
            ProductDetails productDetails = productDetaillMapFeature.get(productId);
            // The product id is recorded so dealAlreadyPurchase and dealUnFinishPurchase can match
            // owned purchases to the last attempted product. If the product is not cached, the
            // lookup yields null and this call throws, which lands in the catch block below.
            target.lastPruchaseId = productDetails.getProductId();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList);
            // The account id is the agent's userId, or DefaultUser when it is null or empty.
            if(target.userId != null && !target.userId.isEmpty())
            {
                billingFlowParamsBuilder.setObfuscatedAccountId(target.userId);
            }
            else
            {
                billingFlowParamsBuilder.setObfuscatedAccountId("DefaultUser");
            }
            if(orderId != null && !orderId.isEmpty())
            {
                billingFlowParamsBuilder.setObfuscatedProfileId(orderId);
            }
            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

            // Launch the billing flow
            BillingResult billingResult = target.billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
            // isPaying is true only when the flow actually launched. Otherwise the failure is
            // reported with extra text built from the billing result.
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
                target.isPaying = false;
                target.sendPayFail(orderId,productId, target.buildBillingResultExtra(billingResult));
            }else
            {
                target.isPaying = true;
            }
        }catch (Exception e)
        {
            // Any exception during setup or launch, including a missing cache entry, is reported
            // as a pay failure with empty extra text.
            target.sendPayFail(orderId,productId, "");
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPayable(String productId) {
        // There are four conditions, checked in this order: client exists, connected, details
        // fetched, product cached. onUnPayable repairs them in the same order.
        boolean hasFeatureProductDetail = target.billingClient != null
                && target.hasConnectGoogle
                && target.hasFetchPayInfo
                && productDetaillMapFeature.containsKey(productId);
        LogUtil.LogAndToast(TAG,"isPayable " + hasFeatureProductDetail + " billingClient "+ (target.billingClient == null? false:true) +"," + target.hasConnectGoogle + "," + target.hasFetchPayInfo + "," + productDetaillMapFeature.containsKey(productId));
        return hasFeatureProductDetail;
    }



    @Override
    public void onUnPayable(String productId) {
        // Only the first missing step is acted on in each call: rebuild the client, else reconnect
        // through init(""), else request product info again. When all conditions hold, nothing
        // happens.
        if(target.billingClient == null)
        {
            target.BuildBillingClient();
        }
        else if(!target.hasConnectGoogle)
        {
            target.init("");
        }
        else if(!target.hasFetchPayInfo || !productDetaillMapFeature.containsKey(productId))
        {
            target.sendInitProductInfos();
        }
    }

    @Override
    public void solvePayResult(Purchase purchase, boolean isOwnerQueryHistory) {
        // Only the first product id of a purchase is used throughout this class.
        LogUtil.Log(TAG, "SolvePayResult: "+purchase.getProducts().get(0) + "," + isOwnerQueryHistory + "," + target.productId2ProductType.containsKey(purchase.getProducts().get(0)));
        // A purchase whose product is not in productId2ProductType is only logged; nothing is
        // stored or reported for it.
        if(target.productId2ProductType.containsKey(purchase.getProducts().get(0)))
        {
            int productType = target.productId2ProductType.get(purchase.getProducts().get(0));
            LogUtil.Log(TAG, "SolvePayResult1: "+productType +"," + purchase.getPurchaseState());
            // The purchase is stored under its Google order id before its state is checked, so
            // pending purchases enter the map as well. callConfirmPaySuccess looks them up by this
            // key.
            target.oderId2Purchase.put(purchase.getOrderId(), purchase);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Success reports the game order id stored in doPay, together with the raw
                // purchase JSON. Nothing is consumed here; that waits for callConfirmPaySuccess.
                // isOwnerQueryHistory only appears in the log.
                target.sendPaySuccess(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getProducts().get(0), purchase.getOriginalJson());
                LogUtil.Log(TAG, "SolvePayResult2: "+purchase.isAcknowledged());
            }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                // Pending and unspecified purchases are both reported as failures with empty
                // order, product and extra values.
                target.sendPayFail("", "", "");
            }else if(purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)
            {
                target.sendPayFail("", "", "");
            }
        }
    }

    @Override
    public void callConfirmPaySuccess(String orderId)
    {
        LogUtil.Log(TAG,"confirm order:"+ orderId);
        Purchase info = null;
        // The key is the Google order id, the same one solvePayResult and the restore query store
        // under, not the game order id passed to doPay.
        if(target.oderId2Purchase.containsKey(orderId))
        {
            info = target.oderId2Purchase.get(orderId);
        }

        if(info == null){
            LogUtil.Log(TAG,"confirm order error no purchase had orderid:"+ orderId);
            return;
        }

        if(target.productId2ProductType.containsKey(info.getProducts().get(0)))
        {
            int consumableType = target.productId2ProductType.get(info.getProducts().get(0));

            // Types 0 and 1 both lead to consumption with isOwnerQueryHistory false. Any other
            // type value does nothing, and the purchase stays in the map.
            if(consumableType == 0)
            {
                LogUtil.Log(TAG, "SolvePayResult3: ");
                target.consumePurchaseEx(info, false);
            }
            else if(consumableType == 1)
            {
                LogUtil.Log(TAG, "SolvePayResult4: ");
                target.consumePurchaseEx(info, false);
            }
        }
        else
        {
            // When the product is unknown, the mismatch is only logged and the purchase stays in
            // the order map.
            LogUtil.LogError(TAG, "When confirming the Google order, we found that the product ID :"+ info.getProducts().get(0)+"contained in a Google order could not be found in the existing GM product configuration. We skipped it by default. Please check!");
        }

    }

    @Override
    public void consumePurchaseEx(Purchase purchase, boolean isOwnerQueryHistory)
    {
        String productId = purchase.getProducts().get(0);
        LogUtil.Log(TAG, "consumePurchaseEx: "+productId+","+isOwnerQueryHistory);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                // The listener keeps purchase and productId from the enclosing call so it can
                // report which order the result belongs to.
                LogUtil.Log(TAG, "onConsumeResponseEx: "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    {
                        // Only a successful consume removes the purchase from the order map.
                        // isOwnerQueryHistory changes nothing but the log line.
                        target.oderId2Purchase.remove(purchase.getOrderId());
                        if (isOwnerQueryHistory)
                        {
                            LogUtil.Log(TAG, "onConsumeResponseEx: 23zx "+"恢复订单只恢复非消耗品（如皮肤等），该订单不予恢复！");
                        }
                        else
                        {
                            // 正常消耗商品
                            LogUtil.Log(TAG, "onConsumeResponseEx: 24z");
                        }
                    }
                }else {
                    // On a failed consume, the game order id from the profile id (or an empty
                    // string) is reported with the product and the raw purchase JSON.
                    String extraInfo = purchase.getAccountIdentifiers() != null? purchase.getAccountIdentifiers().getObfuscatedProfileId():"";
                    target.sendPayFail(extraInfo, productId, purchase.getOriginalJson());
                }
            }
        };
        // Consumption is asynchronous; the map entry stays in place until the listener gets an OK
        // result.
        target.billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void dealAlreadyPurchase() {
        // Looks up owned INAPP purchases and handles the first one whose product matches
        // lastPruchaseId as a history purchase. A non-OK result or no match sends nothing.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        target.billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // check billingResult
                        LogUtil.Log(TAG, "run: QueryPurchases,"+billingResult.getResponseCode()+",size:"+purchases.size());
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            if(!purchases.isEmpty()){
                                for(Purchase purchase : purchases)
                                {
                                    if(target.lastPruchaseId.equals(purchase.getProducts().get(0)))
                                    {
                                        solvePayResult(purchase, true);
                                        // lastPruchaseId is cleared after a match, so a second
                                        // call does not process the same product again.
                                        target.lastPruchaseId = "";
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void dealUnFinishPurchase() {
        QueryPurchasesParams minusPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        target.billingClient.queryPurchasesAsync(
                minusPurchaseParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // check billingResult
                        LogUtil.Log(TAG, "run: QueryPurchases,"+billingResult.getResponseCode()+",size:"+purchases.size());
                        // isFind stays false on a non-OK result as well, so that case also ends in
                        // the failure report below.
                        boolean isFind = false;
                        if(billingResult.getResponseCode()  == BillingClient.BillingResponseCode.OK){
                            if(!purchases.isEmpty()) {
                                for (Purchase purchase : purchases) {
                                    if(target.lastPruchaseId.equals(purchase.getProducts().get(0)))
                                    {
                                        isFind = true;
                                        // Unlike dealAlreadyPurchase, this passes false and leaves
                                        // lastPruchaseId unchanged.
                                        solvePayResult(purchase, false);
                                        break;
                                    }

                                }
                            }
                        }
                        if(!isFind)
                        {
                            // When no owned purchase matches, a failure is reported for
                            // lastPruchaseId with an empty order id.
                            target.sendPayFail("", target.lastPruchaseId, "");
                        }
                    }
                }
        );
    }

    @Override
    public void callRestoreAllUnConsumeProducts(String extra)
    {
        // The flag guards against overlapping restores. It is cleared before the query starts, so
        // later calls return early until it is true again.
        if(!target.hasSendPurchaseFinish)
        {
            LogUtil.Log(TAG,"当前向Unity发送订单数据还未完成，请稍后重试");
            return;
        }
        target.hasSendPurchaseFinish = false;
        // The purchase query is started from a Runnable on the activity's UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                QueryPurchasesParams minusPurchaseParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                target.billingClient.queryPurchasesAsync(
                        minusPurchaseParams,
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                // check billingResult
                                LogUtil.Log(TAG, "runx: ,"+billingResult.getResponseCode()+","+purchases.size());
                                if(billingResult.getResponseCode()  == BillingClient.BillingResponseCode.OK){
                                    JSONArray jsonArray = new JSONArray();
                                    if(!purchases.isEmpty()) {
                                        try {
                                            for (Purchase purchase : purchases) {
                                                // Each owned purchase is put back into the order map
                                                // under its Google order id, so
                                                // callConfirmPaySuccess can consume restored
                                                // purchases too.
                                                target.oderId2Purchase.put(purchase.getOrderId(), purchase);
                                                LogUtil.Log(TAG, "Number of history orders: "+ purchases.size());
                                                LogUtil.Log(TAG, "OrderList : "+ purchase);
                                                JSONObject jsonObject = new JSONObject();
                                                String orderId = "";
                                                if(purchase.getAccountIdentifiers() != null)
                                                {
                                                    orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                                                }

                                                // 该产品ID
                                                String productId = purchase.getProducts().get(0);
                                                String purchaseToken = purchase.getPurchaseToken();
                                                // 渠道订单ID
                                                String channelOrderId = purchase.getOrderId();
                                                String extra = purchase.getOriginalJson();

                                                jsonObject.put("orderId",orderId);
                                                jsonObject.put("productId",productId);
                                                jsonObject.put("purchaseToken",purchaseToken);
                                                jsonObject.put("channelOrderId",channelOrderId);
                                                jsonObject.put("extra",extra);
                                                jsonArray.put(jsonObject);
                                                // Same 15-per-message batching as the product list,
                                                // sent under the recvHistoryOrders message.
                                                if(jsonArray.length() >= 15)
                                                {
                                                    if(target.payInfoAsync)
                                                    {
                                                        // An effectively final copy, because jsonArray is
                                                        // reassigned after the batch is sent.
                                                        JSONArray retArray = new JSONArray(jsonArray.toString());
                                                        target.handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LogUtil.Log(TAG, "purchase info async "+ Thread.currentThread().getId() +" "+ retArray.length());
                                                                target.sendMessage("recvHistoryOrders", retArray.toString());
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        LogUtil.Log(TAG, "purchase info sync "+ Thread.currentThread().getId() +" "+ jsonArray.length());
                                                        target.sendMessage("recvHistoryOrders", jsonArray.toString());
                                                    }
                                                    jsonArray = new JSONArray();
                                                }
                                            }
                                            // The closing message ends with a marker whose orderId
                                            // is -1 and whose extra is the total purchase count.
                                            // For 20 purchases, one batch of 15 goes out, then a
                                            // message with 5 entries plus the marker carrying 20.
                                            JSONObject extraJsonObject = new JSONObject();
                                            extraJsonObject.put("orderId","-1");
                                            extraJsonObject.put("extra",purchases.size());
                                            jsonArray.put(extraJsonObject);
                                            target.sendMessage("recvHistoryOrders", jsonArray.toString());
                                        } catch (Exception e) {
                                            // Any exception during the batching is shown as a
                                            // toast on the activity, and no closing marker is sent
                                            // in that case.
                                            BasePlayerActivity.mActivity.toast(e.getMessage());
                                        }
                                    }
                                    else
                                    {
                                        try
                                        {
                                            // With no purchases, the message holds only the
                                            // marker, and its extra is jsonArray.length(), which
                                            // is 0 here.
                                            JSONObject extraJsonObject = new JSONObject();
                                            extraJsonObject.put("orderId","-1");
                                            extraJsonObject.put("extra",jsonArray.length());
                                            jsonArray.put(extraJsonObject);
                                            target.sendMessage("recvHistoryOrders", jsonArray.toString());
                                        }
                                        catch (Exception e) {
                                            BasePlayerActivity.mActivity.toast(e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                );
            }
        });
    }

    @Override
    public void queryPurchaseHistoryAsync() {
    }

    @Override
    public void queryPurchase() {

    }
}
