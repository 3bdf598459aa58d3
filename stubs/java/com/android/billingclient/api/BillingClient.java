// Stand-in for the app store's billing library, written for this project. It plays a store where
// nothing was bought: setup finishes, queries answer with nothing and a purchase flow never completes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int ITEM_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 3;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // Would hear of completed purchases; this store completes none.
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected = false;
    // Answers reach the listeners later, on the main thread, as a store's do.
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(result()));
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult result() {
        if (connected) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "Not connected");
    }

    /** The store sells nothing, so no product details come back. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsResponse(result(), new ArrayList<SkuDetails>()));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        handler.post(() -> listener.onPurchaseHistoryResponse(result(), new ArrayList<PurchaseHistoryRecord>()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result()));
    }

    /** No flow starts: the product is not for sale here, and the purchases listener is never called. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "No products in this store");
    }
}
