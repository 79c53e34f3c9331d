/*
 * Builds the settings list from resources combined with the current preferences.
 * R.array.setting_items references one typed array per setting, holding a title, a description and
 * a reference to an integer resource. That integer becomes the item's value, and the enabled flag
 * is the boolean stored under the key AppUtils.prefKey derives from it. No state is kept, so each
 * getSettings call rereads both resources and preferences.
 */
package com.dortevia.autoclicker.data.setting.source.impl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.data.setting.SettingItem;
import com.dortevia.autoclicker.util.AppUtils;
import com.dortevia.autoclicker.util.DevLog;

import java.util.ArrayList;
import java.util.List;

public class SettingReader {

    private static SettingReader instance;

    private static final Object lock = new Object();

    private SettingReader() {
    }

    public static SettingReader getInstance() {
        // The null check and the construction run under lock, so concurrent first callers share
        // one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new SettingReader();
            }
        }
        DevLog.logDebug("SettingsProvider instance returned");

        return instance;
    }

    public List<SettingItem> getSettings(Context context) {
        DevLog.logDebug("getSettings called");
        // The store is fetched on each call; it supplies the saved enabled state for every item.
        final PrefsStore store = Repositories.createSettingsRepository(context);

        List<SettingItem> resultItems = new ArrayList<>();
        Resources settingsResource = context.getResources();

        TypedArray settingItems = settingsResource.obtainTypedArray(R.array.setting_items);

        int count = settingItems.length();
        for (int i = 0; i < count; i++) {

            // The result is 0 when entry i is not a reference; such entries are logged and
            // skipped.
            int id = settingItems.getResourceId(i, 0);
            if (id > 0) {
                TypedArray option = settingsResource.obtainTypedArray(id);
                String title = option.getString(0);
                String desc = option.getString(1);
                // Index 2 must reference an integer resource. If it does not, getResourceId yields
                // 0, and getInteger throws Resources.NotFoundException, which ends the whole call.
                int value = settingsResource.getInteger(option.getResourceId(2, 0));

                // The value links the row to preferences: enabled reflects what was last saved
                // under the derived key, and with SharedPrefsStore an unset key reads as false.
                boolean enabled = store.getBoolean(AppUtils.prefKey(value));

                resultItems.add(new SettingItem(title, desc, value, enabled));

                // Recycle the typed array
                option.recycle();
            } else {
                DevLog.logError("settings_item is wrong");
            }
        }

        // Recycle the typed array
        settingItems.recycle();
        return resultItems;
    }

}
