// Stand-in for the Play Billing Library's PurchasesUpdatedListener (no registry here serves it).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
