package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener of the purchase history answer.
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
