// Stand-in for the Play Billing Library's SkuDetails (no registry here serves it). Its details
// are placeholders: the title carries the "(app name)" suffix that Play adds.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return "Product " + sku + " (Auto Clicker)";
    }

    public String getPrice() {
        // A fixed price for every SKU, unlike Play's per-product price.
        return "$0.99";
    }

    public String getDescription() {
        return "Description of " + sku;
    }
}
