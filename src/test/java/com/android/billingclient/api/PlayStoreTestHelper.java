package com.android.billingclient.api;

import java.util.Collections;
import java.util.UUID;

/**
 * Test code only: what the Play Store holds or sends once a purchase is paid, which the billing
 * stand-in never does by itself.
 */
public final class PlayStoreTestHelper {

    private PlayStoreTestHelper() {
    }

    /** Places a bought purchase of this SKU among the stand-in's owned purchases. */
    public static Purchase own(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        synchronized (BillingClient.class) {
            BillingClient.ownedPurchases.add(purchase);
        }
        return purchase;
    }

    /** Sends listener what the Play Store sends after a paid flow for this SKU. */
    public static void deliverPaidFlow(PurchasesUpdatedListener listener, String sku) {
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(own(sku)));
    }
}
