/*
 * Maps the fixed product ids premium1, premium2 and premium3 to their row handlers, and sends
 * purchase and binding to the handler for a SKU's id.
 */
package com.dortevia.autoclicker.store.sku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SkuRegistry {

    private final Map<String, SkuItem> skuItems;

    public SkuRegistry(com.dortevia.autoclicker.billing.BillingController billing) {
        skuItems = new HashMap();
        skuItems.put("premium1", new CafeSkuItem(billing));
        skuItems.put("premium2", new FastFoodSkuItem(billing));
        skuItems.put("premium3", new RestaurantSkuItem(billing));
    }

    /**
     * The order follows HashMap iteration, not insertion. All three registered items return
     * "inapp", so that type yields every key.
     */
    public final List<String> findKeysByType(String type) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, SkuItem> entry : skuItems.entrySet()) {
            String key = entry.getKey();
            if (Objects.requireNonNull(entry.getValue()).getType().equals(type)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public void purchase(Sku sku) {
        // An id outside the three keys makes requireNonNull throw NullPointerException here; the
        // same holds for bindView.
        Objects.requireNonNull(skuItems.get(sku.getSkuId())).purchase(sku);
    }

    public void bindView(Sku sku, SkuViewHolder viewHolder) {
        Objects.requireNonNull(skuItems.get(sku.getSkuId())).bindView(sku, viewHolder);
    }
}
