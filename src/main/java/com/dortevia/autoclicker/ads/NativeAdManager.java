/*
 * Loads one unified native ad and renders it into an inflated native_ad_unit view that can be
 * placed in any FrameLayout. init runs only when AppFlags.strictMode is on; it detaches any view
 * on screen and calls load, which inflates a new view and starts an AdLoader request. The ad
 * arrives later and is stored in nativeAd. showNativeAd then binds that ad into the view through
 * populateAdView and adds the view to the container. The view is replaced on every load, while the
 * ad is replaced only when a new one arrives.
 */
package com.dortevia.autoclicker.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.DevLog;

import java.util.Locale;

/**
 * Native ads manager.
 *
 */

public class NativeAdManager {
    private static NativeAdManager instance;

    /**
     * Written only by the AdLoader callback, and kept across reloads until a newer ad replaces it.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Replaced on each load. Because it may still sit in a container, it is detached before it is
     * reused or replaced.
     */
    private UnifiedNativeAdView adView;
    /**
     * Set by populateAdView according to whether the ad supplies call-to-action text.
     */
    private boolean hasCallToAction = false;

    private NativeAdManager() {

    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Detaching comes first so the view that load is about to destroy and replace is no longer
     * inside a container.
     */
    public static void init(Context context) {
        if(!AppFlags.strictMode) {
            return;
        }
        if(instance == null) {
            instance = getInstance();
        }
        if(instance != null) {
            instance.detachAdView();
            instance.load(context);
        }
    }

    public static void showNativeAd(FrameLayout adContainer) {
        if(!AppFlags.strictMode) {
            return;
        }
        if(adContainer == null) {
            return;
        }

        if(instance != null) {
            instance.attachAdView(adContainer);
        }
    }

    /**
     * Binding happens here rather than on load, so the latest nativeAd is pushed into the current
     * view each time it is shown. With no ad yet, populateAdView returns early and the inflated
     * view is added empty.
     */
    private void attachAdView(FrameLayout adContainer) {
        detachAdView();
        populateAdView(nativeAd, adView);
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Becomes true once any ad has arrived, and stays true after a reload replaces the view,
     * because nativeAd is kept across loads.
     */
    public static boolean isReady() {
        if (instance != null && instance.nativeAd != null) {
            return true;
        }
        DevLog.logDebug("readyToShow ? INSTANCE : " + instance);
        return false;
    }

    private void detachAdView() {
        if (adView != null && adView.getParent() != null) {
            DevLog.logDebug("hideView?");
            ViewGroup parent = (ViewGroup) adView.getParent();
            if(parent != null) {
                parent.removeView(adView);
            }
        }
    }

    /**
     * Each asset view is registered with the ad view before its content is set, so the SDK knows
     * which child shows which asset. The ids must exist in native_ad_unit; otherwise the getters
     * below return null and the visibility and text calls throw.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        if(nativeAd == null || adView == null) {
            return;
        }
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        TextView headlineView = (TextView) adView.getHeadlineView();
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
        }

        // Optional assets are hidden when the ad doesn't provide them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            hasCallToAction = false;
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            hasCallToAction = true;
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Body, call to action, rating and advertiser use INVISIBLE and keep their space in the
        // layout. Icon, price and store use GONE and give their space up.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attach the populated native ad to its view.
        adView.setNativeAd(nativeAd);

        // The controller is used only for logging: the aspect ratio of a video ad, printed with
        // %.2f (for example 1.78:1), and the end of playback.
        VideoController mediaController = nativeAd.getVideoController();

        // Log whether or not this ad has a video asset.
        if (mediaController != null && mediaController.hasVideoContent()) {
            DevLog.logDebug(String.format(Locale.getDefault(),
                    "Video status: Ad contains a %.2f:1 video asset.",
                    mediaController.getAspectRatio()));

            mediaController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    DevLog.logDebug("Video status: Video playback has ended.");
                    super.onVideoEnd();
                }
            });
        } else {
            DevLog.logDebug("Video status: Ad does not contain a video asset.");
        }
    }

    public void load(Context context) {
        // With no parent the root's layout_* attributes are dropped. addView later gives it the
        // container's default params. A view from an earlier load is destroyed first.
        destroy();
        adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.native_ad_unit, null);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
        // Runs after load has returned, once the ad arrives. The previous ad is destroyed before
        // it is replaced, and the new ad is drawn only on the next showNativeAd.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                DevLog.logDebug("populating GO");
            }
        });

        // Native video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Failures are only logged. nativeAd keeps any earlier ad, so isReady can still return
        // true afterwards.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                DevLog.logDebug("Failed to load native ad: " + errorCode);
            }
        }).build();

        adLoader.loadAd(adRequest);

    }

    /**
     * Only the view is destroyed here. nativeAd is left in place and is destroyed by the load
     * callback when a newer ad replaces it.
     */
    public void destroy() {
        if (adView != null) adView.destroy();
    }
}
