// Stand-in for the Play Billing Library's BillingFlowParams (no registry here serves it).
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public String getSku() {
        return sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            // The type is dropped here; the library keeps it in the params.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
