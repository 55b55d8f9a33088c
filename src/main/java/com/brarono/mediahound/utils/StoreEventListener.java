/*
 * Callbacks from the store: billing ready, a finished purchase, or an int error code.
 */
package com.brarono.mediahound.utils;

import com.android.billingclient.api.Purchase;

public interface StoreEventListener {

    void storeBillingInitialized();

    void storePurchaseComplete(Purchase purchase);

    void storePurchaseError(int error);
}
