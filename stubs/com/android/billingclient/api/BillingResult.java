/*
 * Stand-in for Google Play Billing's result (billing client 4.0.0), whose Play Store service can't
 * be had here; see BillingClient.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
