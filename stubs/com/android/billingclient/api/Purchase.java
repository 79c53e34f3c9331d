// Stand-in for the Play Billing Library's Purchase (no registry here serves it).
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries no data, unlike the library's Purchase with its SKU and token.
 */
public class Purchase {
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
