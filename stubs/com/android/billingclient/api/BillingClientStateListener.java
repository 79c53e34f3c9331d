// Stand-in for the Play Billing Library's BillingClientStateListener (no registry here serves it).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
