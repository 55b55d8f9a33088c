/*
 * Stand-in for Google Play Billing's purchase flow parameters (billing client 4.0.0), whose Play Store service can't
 * be had here; see BillingClient. The stand-in's flow ends unpaid whatever it is given, so these hold nothing.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
