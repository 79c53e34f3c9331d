// Stand-in for the Play Billing Library's BillingClient (no registry here serves that library).
// It answers unpaid: no purchase is ever owned unless a test's own call to setOwned says so.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<String> ownedSkus = new ArrayList<>();
    private static final List<String> launchedSkus = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Test hook: marks a product owned. */
    public static void setOwned(String skuId) {
        ownedSkus.add(skuId);
    }

    /** Test hook: back to unpaid, no flow launched. */
    public static void reset() {
        ownedSkus.clear();
        launchedSkus.clear();
    }

    /** Test hook: the products whose purchase flow was launched. */
    public static List<String> getLaunchedSkus() {
        return launchedSkus;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Reports setup as OK on the next main-looper pass, unlike the library, which binds to the
        // Play billing service and can fail or disconnect.
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No user completes the flow here, so nothing becomes owned.
        launchedSkus.add(params.getSku());
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : ownedSkus) purchases.add(new Purchase());
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Makes details for every requested SKU; the library returns only products Play knows.
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku, params.getSkuType()));
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            // No purchase ever completes here, so the listener is never called.
            return this;
        }

        public BillingClient build() {
            // Builds without checking for a listener; the library's build throws when none was
            // set.
            return new BillingClient();
        }
    }
}
