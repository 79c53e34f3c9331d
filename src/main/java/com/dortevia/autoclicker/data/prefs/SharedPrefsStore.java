/*
 * Stores the PrefsStore settings in the private SharedPreferences file "prefs", with one fixed key
 * per typed setting plus caller-supplied keys for getBoolean, setBoolean and getInt. Every setter
 * writes through apply(), which updates the in-memory values at once and persists to disk
 * asynchronously, so a read right after a write sees the new value. Getters supply a default when
 * a key was never written.
 */
package com.dortevia.autoclicker.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements PrefsStore {

    /**
     * The context from the first getInstance call opens the file; later calls return the same
     * instance and ignore their argument.
     */
    private static SharedPrefsStore instance;

    private final SharedPreferences preferences;

    private SharedPrefsStore(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static SharedPrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsStore(context);
        }
        return instance;
    }

    @Override
    public void clearFirstRun() {
        // Writing false, rather than removing the key, makes isFirstRun return false from then on,
        // because an absent key defaults to true.
        preferences.edit().putBoolean("PREF_KEY_IS_FIRST", false).apply();
    }

    @Override
    public void setLastRatioY(float ratio) {
        preferences.edit().putFloat("PREF_KEY_LAST_RATIO_Y", ratio).apply();
    }

    @Override
    public void setTargetSize(int targetSize) {
        preferences.edit().putInt("PREF_KEY_TARGET_SIZE", targetSize).apply();
    }

    @Override
    public void setBoolean(String key, boolean status) {
        // Caller keys share the file with the fixed PREF_KEY_ names, so a caller key with one of
        // those names overwrites that setting.
        preferences.edit().putBoolean(key, status).apply();
    }


    @Override
    public void setPremiumMode(boolean status) {
        preferences.edit().putBoolean("PREF_KEY_PREMIUM_MODE", status).apply();
    }

    @Override
    public boolean getBoolean(String key) {
        // An absent key reads as false.
        return preferences.getBoolean(key, false);
    }

    @Override
    public float getLastRatioY(float defaultVal) {
        return preferences.getFloat("PREF_KEY_LAST_RATIO_Y", defaultVal);
    }

    @Override
    public int getInt(String key) {
        // An absent key reads as 0. Reading PREF_KEY_TARGET_SIZE here gives 0 when it is unset,
        // not the 48 that getTargetSize returns.
        return preferences.getInt(key, 0);
    }

    @Override
    public void setControllerSize(int controllerSize) {
        preferences.edit().putInt("PREF_KEY_CONTROLLER_SIZE", controllerSize).apply();
    }


    @Override
    public void setLastGravity(boolean isRight) {
        preferences.edit().putBoolean("PREF_KEY_LAST_GRAVITY", isRight).apply();
    }

    @Override
    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until clearFirstRun writes
        // false.
        return preferences.getBoolean("PREF_KEY_IS_FIRST", true);
    }

    @Override
    public void setNeedToShowAds(boolean status) {
        preferences.edit().putBoolean("PREF_KEY_NEED_TO_SHOW_ADS", status).apply();
    }

    @Override
    public boolean isPremiumMode() {
        return preferences.getBoolean("PREF_KEY_PREMIUM_MODE", false);
    }

    @Override
    public void setNeedForcedAds(boolean status) {
        preferences.edit().putBoolean("PREF_KEY_NEED_FORCED_ADS", status).apply();
    }

    @Override
    public boolean isLastGravity() {
        // true means the last side was right, matching the setter's isRight parameter; unset reads
        // as false.
        return preferences.getBoolean("PREF_KEY_LAST_GRAVITY", false);
    }

    @Override
    public boolean needsToShowAds() {
        return preferences.getBoolean("PREF_KEY_NEED_TO_SHOW_ADS", false);
    }

    @Override
    public boolean needsForcedAds() {
        return preferences.getBoolean("PREF_KEY_NEED_FORCED_ADS", false);
    }

    @Override
    public int getTargetSize() {
        // 48 when never set.
        return preferences.getInt("PREF_KEY_TARGET_SIZE", 48);
    }

    @Override
    public int getControllerSize() {
        // 1 when never set.
        return preferences.getInt("PREF_KEY_CONTROLLER_SIZE", 1);
    }
}
