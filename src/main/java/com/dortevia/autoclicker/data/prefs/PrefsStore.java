/*
 * Declares the persisted settings the app reads and writes: target and controller size, last
 * vertical ratio and side, premium and ad flags, and first-run state. It also offers generic
 * boolean and int access by key.
 */
package com.dortevia.autoclicker.data.prefs;

public interface PrefsStore {
    void setLastRatioY(float ratio);

    void setTargetSize(int targetSize);

    void setPremiumMode(boolean isSet);

    int getTargetSize();

    float getLastRatioY(float defaultVal);

    int getInt(String key);

    void setControllerSize(int controllerSize);

    void setBoolean(String key, boolean status);

    void clearFirstRun();

    void setLastGravity(boolean isRight);

    boolean isFirstRun();

    void setNeedToShowAds(boolean needToShowAds);

    boolean isPremiumMode();

    void setNeedForcedAds(boolean needForcedAds);

    boolean isLastGravity();

    boolean needsToShowAds();

    boolean needsForcedAds();

    boolean getBoolean(String key);

    int getControllerSize();
}
