/*
 * Row handler for an in-app product. It refuses purchases with a toast while billing.hasItems() is
 * true, and adds an own or buy label and a restaurant icon to the base description and price.
 */
package com.dortevia.autoclicker.store.sku;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.billing.BillingController;

public class RestaurantSkuItem extends SkuItem {

    public RestaurantSkuItem(BillingController billing) {
        super(billing);
    }

    @Override
    public String getType() {
        return "inapp";
    }

    @Override
    public void purchase(Sku sku) {
        if (sku != null && billing.hasItems()) {
            showAlreadyPurchasedToast();
        } else {
            super.purchase(sku);
        }
    }

    @Override
    public void bindView(Sku sku, SkuViewHolder viewHolder) {
        super.bindView(sku, viewHolder);
        // Uses the same hasItems check as purchase, so the button reads own exactly when a tap
        // would be refused.
        int btext = billing.hasItems() ? R.string.button_own : R.string.button_buy;
        viewHolder.stateButton.setText(btext);
        viewHolder.iconView.setImageResource(R.drawable.ic_round_restaurant_24px);
    }
}
