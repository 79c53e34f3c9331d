/*
 * Supplies SkuAdapter with the row count and the SKU at each position.
 */
package com.dortevia.autoclicker.store.sku;

public interface SkuProvider {

    Sku getSku(int position);

    int getSkuCount();
}
