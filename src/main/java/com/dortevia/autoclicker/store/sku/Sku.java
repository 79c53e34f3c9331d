/*
 * Pairs the billing library's product details with a list view type. Every getter except
 * getViewType reads through to those details, so the details must be non-null.
 */
package com.dortevia.autoclicker.store.sku;

import com.android.billingclient.api.SkuDetails;

/**
 * One store row: a product's details from the billing client and the row's view type (0 is a
 * header).
 */
public class Sku {

    private final SkuDetails details;
    private final int viewType;

    public Sku(SkuDetails details, int viewType) {
        this.details = details;
        this.viewType = viewType;
    }

    public String getSkuId() {
        return details.getSku();
    }

    public String getSkuType() {
        return details.getType();
    }

    public String getTitle() {
        return details.getTitle();
    }

    public String getPrice() {
        return details.getPrice();
    }

    public String getDescription() {
        return details.getDescription();
    }

    public int getViewType() {
        return viewType;
    }
}
