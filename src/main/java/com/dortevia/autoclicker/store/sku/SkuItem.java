/*
 * Base for a store product row. It holds the billing controller and starts the purchase flow
 * through the selection state with the SKU's id and type. It fills description and price and
 * enables the state button. Subclasses supply the type string and add their own purchase guard,
 * label and icon.
 */
package com.dortevia.autoclicker.store.sku;

import android.widget.Toast;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.billing.BillingController;

abstract class SkuItem {

    final BillingController billing;

    public SkuItem(BillingController billing) {
        this.billing = billing;
    }

    public abstract String getType();

    public void purchase(Sku sku) {
        billing.getSelectionState().initiatePurchaseFlow(sku.getSkuId(), sku.getSkuType());
    }

    public void bindView(Sku sku, SkuViewHolder viewHolder) {
        viewHolder.descriptionView.setText(sku.getDescription());
        viewHolder.priceView.setText(sku.getPrice());
        viewHolder.stateButton.setEnabled(true);
    }

    void showAlreadyPurchasedToast() {
        Toast.makeText(billing.getSelectionState().getContext(), R.string.alert_already_purchased, Toast.LENGTH_SHORT).show();
    }
}
