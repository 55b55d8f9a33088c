/*
 * Stand-in for Google Play Billing's acknowledgement listener (billing client 4.0.0), whose Play Store service can't
 * be had here; see BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
