// Stand-in for the app store's billing library, written for this project. It plays a store where
// nothing was bought: setup finishes, queries answer with nothing and a purchase flow never completes.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }
}
