/*
 * Runs the rewarded-video flow that updates the ad flags kept in PrefsStore. initialize must run
 * first: it obtains the SDK's rewarded video instance, routes its onRewarded and close callbacks
 * into handleRewardResult, and starts the first load. presentRewardedAd shows a loaded video when
 * AppFlags.strictMode is on; when no video is loaded, it applies the same settings change at once.
 * Granting clears needToShowAds, redraws needForcedAds with randomChance(80), calls
 * MainActivity.disableTasksFragment and, on the callback path, requests the next video.
 */
package com.dortevia.autoclicker.ads;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.main.MainActivity;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.AppUtils;
import com.dortevia.autoclicker.util.DevLog;

public class RewardedAdManager {
    private static RewardedAdManager instance;

    /**
     * Null until initialize runs; pauseRewardedAd, resumeRewardedAd and destroyRewardedAd use it
     * without a check.
     */
    private RewardedVideoAd rewardedAd;
    // Set when the reward callback granted, so the close that follows grants nothing more.
    private boolean rewardGranted;

    private RewardedAdManager() {

    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
        }
        return instance;
    }

    /**
     * Receives true from onRewarded and false from onRewardedVideoAdClosed. A finished video
     * therefore usually arrives twice: first true, then false on close; a close after a granted
     * reward only ends that video.
     */
    private void handleRewardResult(Context context, boolean reward) {
        if (!reward && rewardGranted) {
            rewardGranted = false;
            return;
        }
        // The context is the one captured in initialize, and it is cast to MainActivity further
        // down, so initialize must receive that activity.
        Context appContext = context.getApplicationContext();
        PrefsStore prefsStore = Repositories.createSettingsRepository(appContext);
        boolean needForcedAds = prefsStore.needsForcedAds();

        // With forced ads on, onRewarded grants and sets rewardGranted, and the close that follows
        // is absorbed by the first check. A close with no reward before it lands here: a new video
        // is requested and the user is told the video was not completed.
        if (needForcedAds && !reward) {
            // not completed
            loadRewardedAd();
            Toast.makeText(appContext, appContext.getString(R.string.st_reward_video_not_completed), Toast.LENGTH_LONG).show();
            return;
        }
        // With forced ads off, the true from onRewarded is ignored. The grant happens on the close
        // that follows, whether or not the video finished, and rewardGranted is then set to false.
        if (!needForcedAds && reward) {
            return;
        }

        // Stays true only after a reward callback, which marks the next close to be skipped.
        rewardGranted = reward;
        Toast.makeText(appContext, appContext.getString(R.string.st_reward_completed), Toast.LENGTH_LONG).show();
        prefsStore.setNeedToShowAds(false);
        prefsStore.setNeedForcedAds(AppUtils.randomChance(80));
        ((MainActivity)context).disableTasksFragment();
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        DevLog.logDebug("load");
        // A request is made only when the instance exists and holds no loaded video, so a call
        // while a video is ready does nothing.
        if(rewardedAd != null && !rewardedAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
        }
    }

    public static void presentRewardedAd(Context context) {
        if(!AppFlags.strictMode) {
            return;
        }
        if (instance == null) {
            instance = getInstance();
        }
        instance.showRewardedAd(context);

    }

    public void initialize(final Context context) {

        // The SDK instance is bound to the application context, while the listener keeps the
        // context passed in here for the later cast.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context.getApplicationContext());
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                          @Override
                          public void onRewardedVideoAdLoaded() {
                              DevLog.logDebug("onRewardedVideoAdLoaded");
                          }

                          @Override
                          public void onRewardedVideoAdFailedToLoad(int i) {
                              DevLog.logDebug("onRewardedVideoAdFailedToLoad : " + i);
                          }

                          @Override
                          public void onRewarded(RewardItem reward) {
                              DevLog.logDebug("onRewarded");
                              handleRewardResult(context, true);
                          }

                          @Override
                          public void onRewardedVideoAdOpened() {
                              DevLog.logDebug("onRewardedVideoAdOpened");
                          }

                          @Override
                          public void onRewardedVideoStarted() {
                              DevLog.logDebug("onRewardedVideoStarted");
                          }

                          @Override
                          public void onRewardedVideoAdClosed() {
                              DevLog.logDebug("onRewardedVideoAdClosed");
                              handleRewardResult(context, false);
                          }

                          @Override
                          public void onRewardedVideoAdLeftApplication() {
                              DevLog.logDebug("onRewardedVideoAdLeftApplication");
                          }

                          @Override
                          public void onRewardedVideoCompleted() {

                              DevLog.logDebug("onRewardedVideoCompleted");
                          }
                      }
        );

        loadRewardedAd();
    }

    /**
     * With a video loaded, the reward is settled later by the callbacks. Otherwise it is applied
     * right here and no new video is requested.
     */
    public void showRewardedAd(Context context) {
        Context appContext = context.getApplicationContext();
        PrefsStore prefsStore = Repositories.createSettingsRepository(appContext);
        DevLog.logDebug("showRewardedAd()");
        if(rewardedAd != null && rewardedAd.isLoaded()) {
            DevLog.logDebug("showRewardedAd() show");
            rewardedAd.show();
        } else {
            // No ad available: grant the reward directly
            Toast.makeText(appContext, appContext.getString(R.string.st_reward_completed), Toast.LENGTH_LONG).show();
            // The cast that follows requires the given context to be the MainActivity.
            prefsStore.setNeedToShowAds(false);
            prefsStore.setNeedForcedAds(AppUtils.randomChance(80));
            ((MainActivity)context).disableTasksFragment();
        }
    }

    public void pauseRewardedAd(Context context) {
        rewardedAd.pause(context);
    }

    public void resumeRewardedAd(Context context) {
        rewardedAd.resume(context);
    }

    public void destroyRewardedAd(Context context) {
        rewardedAd.destroy(context);
    }

}
