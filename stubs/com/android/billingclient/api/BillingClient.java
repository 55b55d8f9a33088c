/*
 * Stand-in for Google Play Billing's client (billing client 4.0.0). Its Play Store service can't
 * be had here, so this one answers for it, on the main looper as the real client does: it
 * connects, answers product details from products.json beside it, and answers every purchase
 * flow unpaid (USER_CANCELED). The purchases it reports as owned are only those that test code
 * placed in ownedPurchases; nothing here makes a purchase paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static boolean unavailable;

    /** A test's own call: the billing service can't be reached. */
    public static synchronized void setUnavailableForTesting(boolean value) {
        unavailable = value;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here, whereas the real builder uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in's purchases are never pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        // No connection is made: the setup result is OK unless a test set unavailable, and unlike
        // the real client this stub never calls onBillingServiceDisconnected.
        final BillingResult result = new BillingResult(unavailable
                ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Details come from products.json rather than from Play, so a SKU or type missing from
        // that file is simply left out of the list.
        for (SkuDetails product : readProducts().values()) {
            if (params.skus.contains(product.getSku()) && params.type.equals(product.getType())) {
                details.add(product);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        Map<String, SkuDetails> products = readProducts();
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (skuType.equals(products.get(purchase.getSkus().get(0)).getType())) {
                    purchases.add(purchase);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    /**
     * Unlike the real client, this shows no purchase screen and gets no user choice. It returns OK
     * once the unpaid answer is posted.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** The products of products.json, by SKU. */
    private static Map<String, SkuDetails> readProducts() {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, SkuDetails> products = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                SkuDetails product = new SkuDetails(array.getJSONObject(i).toString());
                products.put(product.getSku(), product);
            }
            return products;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("products.json can't be read", e);
        }
    }
}
