// Stand-in for the app store's billing library, written for this project. It plays a store where
// nothing was bought: setup finishes, queries answer with nothing and a purchase flow never completes.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }
}
