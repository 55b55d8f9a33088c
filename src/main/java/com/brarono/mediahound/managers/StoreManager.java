/*
 * Connects the billing client, then chains four asynchronous steps: subscription SKU details,
 * owned one-time purchases, owned subscriptions, and finally storeInitialized(true). The first
 * failing step calls storeInitialized(false) and ends the chain. Owned purchases from that chain
 * and purchases from a finished purchase flow both pass through recordPurchase, which writes the
 * flags. The flags live in one SharedPreferences file, and the state shared between callbacks is
 * the client, context, SKU details and loaded flag. Only isSubscribed and makeSubscription need
 * setupBillingProcessor to have run, because they use the stored context and details.
 */
package com.brarono.mediahound.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brarono.mediahound.utils.Constants;
import com.brarono.mediahound.utils.StoreEventListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton over the Play Billing client. What the last billing answer said of
 * premium (a one-time purchase) and the subscription is kept in SharedPreferences, so that screens
 * which never set billing up can read it.
 */
public class StoreManager implements PurchasesUpdatedListener {
    /**
     * Built during class initialisation while INSTANCE is still null, so the constructor check
     * passes once; any later construction, such as by reflection, throws.
     */
    private static final StoreManager INSTANCE = new StoreManager();

    private static final String PREFS_NAME = "store";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_SUBSCRIBED = "subscribed";

    /**
     * Only one listener is held: setListener replaces the previous one, and callbacks that fire
     * while none is set are dropped.
     */
    private StoreEventListener listener;
    private BillingClient billingClient;
    /**
     * The application context from setupBillingProcessor, null until that runs; the billing
     * callbacks and isSubscribed read preferences through it.
     */
    private Context context;
    /**
     * Null until SKU details load with an OK result, and then holds the list exactly as billing
     * returned it.
     */
    private List<SkuDetails> subscriptionItems;
    /**
     * True only after both owned-purchase queries succeed; any failure in the chain, or a
     * disconnect, sets it back to false.
     */
    private boolean storeLoaded;

    private StoreManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static StoreManager getInstance() {
        return INSTANCE;
    }

    public void setListener(StoreEventListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    public boolean isStoreLoaded() {
        return storeLoaded;
    }

    public List<SkuDetails> getAllAvailableSubscriptionItems() {
        return subscriptionItems;
    }

    /**
     * Connects, then loads the subscription details and the owned purchases. The listener hears
     * storeBillingInitialized once the store is loaded, or once it has failed to load.
     */
    public void setupBillingProcessor(Activity activity) {
        // Holding the application context rather than the activity keeps the singleton from
        // holding on to the activity.
        context = activity.getApplicationContext();
        // setListener(this) routes purchase-flow results to onPurchasesUpdated; pending purchases
        // are allowed here but skipped later by recordPurchase's state check.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadSubscriptionItems();
                } else {
                    storeInitialized(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is reported like a failed load, even when it comes after a
                // successful one.
                storeInitialized(false);
            }
        });
    }

    private void loadSubscriptionItems() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(Constants.SKUS_SUBSCRIPTIONS))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    subscriptionItems = details;
                    // The chain continues with one-time purchases; subscriptions are queried only
                    // after those succeed.
                    loadOwnedPurchases(BillingClient.SkuType.INAPP);
                } else {
                    storeInitialized(false);
                }
            }
        });
    }

    /**
     * Owned one-time purchases, then owned subscriptions: each answer replaces what was kept of
     * its kind.
     */
    private void loadOwnedPurchases(final String skuType) {
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    storeInitialized(false);
                    return;
                }
                boolean subs = BillingClient.SkuType.SUBS.equals(skuType);
                // The flag for this kind is cleared before re-recording, so a purchase that is no
                // longer owned stops counting; for example, an empty SUBS answer leaves subscribed
                // false.
                preferences(context).edit().putBoolean(subs ? KEY_SUBSCRIBED : KEY_PREMIUM, false).apply();
                for (Purchase purchase : purchases) {
                    recordPurchase(purchase);
                }
                // The SUBS answer ends the chain; the INAPP answer starts the SUBS query.
                if (subs) {
                    storeInitialized(true);
                } else {
                    loadOwnedPurchases(BillingClient.SkuType.SUBS);
                }
            }
        });
    }

    /**
     * Success and failure reach the listener through the same callback, so the listener must read
     * isStoreLoaded to tell them apart.
     */
    private void storeInitialized(boolean loaded) {
        storeLoaded = loaded;
        if (listener != null) {
            listener.storeBillingInitialized();
        }
    }

    /**
     * Keeps a bought purchase as the subscription when its SKU is a subscription SKU, else as
     * premium, and acknowledges it if that is not done yet.
     */
    private void recordPurchase(Purchase purchase) {
        // Pending purchases get no flag and no acknowledgement.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Any shared SKU makes it a subscription; a purchase whose SKUs include none of the
        // subscription SKUs counts as premium.
        boolean subscription = !Collections.disjoint(purchase.getSkus(), Arrays.asList(Constants.SKUS_SUBSCRIPTIONS));
        // apply updates the in-memory preferences at once, so reads right after this see the new
        // flag.
        preferences(context).edit().putBoolean(subscription ? KEY_SUBSCRIBED : KEY_PREMIUM, true).apply();

        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // An acknowledgement that fails is tried again with the owned purchases on the next
            // load.
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list falls to the else branch and is reported as an error
        // carrying the OK code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // The purchase is recorded before the listener hears of it, so the listener
                // already reads the new flags.
                recordPurchase(purchase);
                if (listener != null) {
                    listener.storePurchaseComplete(purchase);
                }
            }
        } else if (listener != null) {
            // Cancelled or failed flows reach the listener only as the billing response code.
            listener.storePurchaseError(billingResult.getResponseCode());
        }
    }

    /** Launches the purchase flow for the loaded details of this SKU. */
    public void makeSubscription(String sku, Activity activity) {
        // Needs subscriptionItems loaded; an SKU with no matching details launches nothing.
        for (SkuDetails details : subscriptionItems) {
            if (details.getSku().equals(sku)) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
            }
        }
    }

    public boolean isSubscribed() {
        // False until setupBillingProcessor has stored a context in this process, whatever the
        // preferences file holds.
        return context != null && preferences(context).getBoolean(KEY_SUBSCRIBED, false);
    }

    /**
     * Takes its own context, so it reads what the last load or purchase wrote, defaulting to
     * false, without billing being set up.
     */
    public boolean hasPremiumOnly(Context context) {
        return preferences(context).getBoolean(KEY_PREMIUM, false);
    }

    public boolean hasPremiumOrSub(Context context) {
        return hasPremiumOnly(context) || preferences(context).getBoolean(KEY_SUBSCRIBED, false);
    }

    private static SharedPreferences preferences(Context context) {
        // Every read and write uses this one private file, so writers and readers see the same
        // flags.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
