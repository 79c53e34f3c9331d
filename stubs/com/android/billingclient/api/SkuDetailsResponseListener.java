// Stand-in for the Play Billing Library's SkuDetailsResponseListener (no registry here serves it).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
