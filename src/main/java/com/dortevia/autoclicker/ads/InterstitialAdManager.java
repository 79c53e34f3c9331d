/*
 * Holds one interstitial ad in a lazily created singleton and shows it on some calls. load creates
 * the ad and starts a request. Its close listener requests the next ad on the same object, so
 * after the first load a new ad is fetched each time one is dismissed. maybeShow acts only when
 * AppFlags.strictMode is on and an instance exists.
 */
package com.dortevia.autoclicker.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.AppUtils;

/**
 * Interstitial ad manager.
 */

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private InterstitialAd interstitial;

    private InterstitialAdManager() {

    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public static void maybeShow(Context c) {
        if(!AppFlags.strictMode) {
            return;
        }
        if(instance != null) {
            instance.show(c);
        }
    }

    public void load(Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.loadAd(adRequest);

        // Request the next ad once the current one is closed
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The same InterstitialAd object is reused; only the request is new.
                interstitial.loadAd(adRequest);
            }
        });
    }

    public void show(Context context) {
        // AppUtils.randomChance(80) decides whether this call tries at all. When the ad has not
        // finished loading, nothing is shown and the call simply returns.
        if(AppUtils.randomChance(80)) {
            if (interstitial == null) {
                load(context);
            }
            if(interstitial.isLoaded())
                interstitial.show();
        }
    }
}
