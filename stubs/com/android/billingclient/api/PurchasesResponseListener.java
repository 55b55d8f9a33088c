/*
 * Stand-in for Google Play Billing's owned-purchases listener (billing client 4.0.0), whose Play Store service can't
 * be had here; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
