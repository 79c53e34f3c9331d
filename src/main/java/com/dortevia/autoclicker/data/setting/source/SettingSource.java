/*
 * Contract for loading settings: results come back through Callback.onSettingsLoaded rather than
 * as a return value, so an implementation may call back synchronously or later.
 */
package com.dortevia.autoclicker.data.setting.source;

import android.content.Context;

import com.dortevia.autoclicker.data.setting.SettingItem;

import java.util.List;

public interface SettingSource {
    interface Callback {
        void onSettingsLoaded(List<SettingItem> settings);
    }

    void loadSettings(Callback callback, Context context);
}
