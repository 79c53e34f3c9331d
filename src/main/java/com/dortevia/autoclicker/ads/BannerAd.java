/*
 * Builds one smart-banner AdView, requests an ad and adds the view to a caller-supplied
 * FrameLayout. The container is made visible only once an ad arrives. pause, resume and destroy
 * forward to the held view, and do nothing before loadBanner has run or after destroy.
 */
package com.dortevia.autoclicker.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dortevia.autoclicker.util.DevLog;

public class BannerAd {
    private AdView adView;

    public void pause() {
        if (adView != null) adView.pause();
    }

    public void loadBanner(Context context, FrameLayout layout) {

        AdRequest adRequest = new AdRequest.Builder().build();

        adView = new AdView(context);

        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_2");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DevLog.logDebug("onAdLoaded");
                // The container keeps whatever visibility the caller gave it until this callback
                // runs, so a failed load leaves it unchanged.
                layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DevLog.logDebug("onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
            }
        });

        layout.addView(adView);
    }

    public void resume() {
        if (adView != null) adView.resume();
    }

    public void destroy() {
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            // Clearing the field turns later pause, resume and destroy calls into no-ops until
            // loadBanner runs again.
            adView = null;
        }
    }

}
