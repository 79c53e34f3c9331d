/*
 * Wraps one BillingClient for an activity. The client connects as soon as the object is built, and
 * setup results and purchase lists go to one BillingCallback that can be set later. Both the owned
 * purchases read after setup and the live purchase updates go through onPurchasesUpdated, so the
 * callback sees one path. selectedIndex tracks the connection state, and release ends the
 * connection.
 */
package com.dortevia.autoclicker.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing manager: connects to the billing client, reports the owned purchases to its
 * callback and starts purchase flows.
 */
public class SelectionState implements PurchasesUpdatedListener {

    private final Activity activity;
    private final BillingClient billingClient;
    private BillingCallback billingCallback;
    /**
     * The billing client's setup response code, -1 until setup has finished.
     */
    private int selectedIndex = -1;

    public interface BillingCallback {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * The connection starts in the constructor, before any callback can be set. If setup finishes
     * first, the null checks skip the setup notice and the owned purchase list is dropped.
     */
    public SelectionState(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any code is stored, not only OK, so callers can tell a failed setup from a
                // pending one (-1).
                selectedIndex = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (billingCallback != null) billingCallback.onBillingClientSetupFinished();
                    // Owned purchases are read only after a successful setup and go through the
                    // same path as live updates.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Back to -1. The shown code does not reconnect here.
                selectedIndex = -1;
            }
        });
    }

    public void setBillingCallback(BillingCallback billingCallback) {
        this.billingCallback = billingCallback;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * This object is the client's listener, so the purchase result comes back through
     * onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build();
        billingClient.launchBillingFlow(activity, params);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // This passes the result's response code, so a failed query is dropped by the same check
        // as a failed live update.
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Non-OK codes are dropped, and so is any result that arrives before a callback is set. An
        // OK result with a null list is passed as an empty list, which PremiumState reads as not
        // premium.
        if (responseCode == BillingClient.BillingResponse.OK && billingCallback != null) {
            billingCallback.onPurchasesUpdated(purchases != null ? purchases : new ArrayList<Purchase>());
        }
    }

    public void release() {
        // Ends the client connection. The shown code does not set selectedIndex back here.
        billingClient.endConnection();
    }
}
