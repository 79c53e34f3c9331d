/*
 * Keeps one medium-rectangle AdView in a lazily created singleton so the same banner can be moved
 * between containers. loadBanner builds the view and starts its request. The static showBanner and
 * reload act on the existing instance and return at once when AppFlags.strictMode is off, so
 * getInstance and loadBanner must have run before showBanner has anything to attach. Attaching
 * first removes the view from any current parent, because a view can have only one parent.
 */
package com.dortevia.autoclicker.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.DevLog;

public class BannerAdManager {
    /**
     * Created by getInstance; the static helpers read the field directly and never create it.
     */
    private static BannerAdManager instance;

    private AdView adView;

    private BannerAdManager() {

    }

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * Returns without effect when strictMode is off, the container is null or no instance exists
     * yet.
     */
    public static void showBanner(FrameLayout adContainer) {
        if(!AppFlags.strictMode) {
            return;
        }
        if(adContainer == null) {
            return;
        }

        if(instance != null) {
            instance.attachBanner(adContainer);
        }
    }

    /**
     * Needs getInstance to have run already. The old view is taken out of its container before
     * loadBanner destroys it and makes a new one. The replacement is not added anywhere until
     * showBanner is called again.
     */
    public static void reload(Context c) {
        if(!AppFlags.strictMode) {
            return;
        }
        instance.detachBanner();
        instance.loadBanner(c);
    }

    private void attachBanner(FrameLayout adContainer) {
        detachBanner();
        // addView throws when the child still has a parent, which the detachBanner call above
        // prevents.
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void detachBanner() {
        if (adView != null && adView.getParent() != null) {
            ViewGroup parent = (ViewGroup)adView.getParent();
            parent.removeView(adView);
        }

    }


    /**
     * Each call destroys the previous view and replaces adView with a new one.
     */
    public void loadBanner(final Context context) {

        AdRequest adRequest = new AdRequest.Builder().build();

        destroy();
        adView = new AdView(context);

        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_1");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // The request starts before the listener below is set, so events that fire before that
        // assignment are not logged.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DevLog.logDebug("onAdLoaded : " + instance);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DevLog.logDebug("onAdFailedToLoad : " + errorCode);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                DevLog.logDebug("onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                DevLog.logDebug("onAdClosed");
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                DevLog.logDebug("onAdLeftApplication");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                DevLog.logDebug("onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                DevLog.logDebug("onAdImpression");
                super.onAdImpression();
            }
        });

    }

    public void pause() {
        if (adView != null) adView.pause();
    }

    public void resume() {
        if (adView != null) adView.resume();
    }

    public void destroy() {
        if (adView != null) adView.destroy();
    }

}
