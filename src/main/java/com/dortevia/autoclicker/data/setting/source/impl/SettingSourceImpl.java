package com.dortevia.autoclicker.data.setting.source.impl;

import android.content.Context;

import com.dortevia.autoclicker.data.setting.source.SettingSource;

public class SettingSourceImpl implements SettingSource {

    private static volatile SettingSourceImpl instance;

    private final SettingReader source;

    private SettingSourceImpl(SettingReader content) {
        source = content;
    }

    /**
     * Double-checked locking on the volatile field. The reader passed on the first call wins and
     * later arguments are ignored.
     */
    public static SettingSourceImpl getInstance(SettingReader content) {
        if (instance == null) {
            synchronized (SettingSourceImpl.class) {
                if (instance == null) {
                    instance = new SettingSourceImpl(content);
                }
            }
        }
        return instance;
    }


    @Override
    public void loadSettings(Callback cl, Context ct) {
        // Reads synchronously and calls back on the caller's thread.
        cl.onSettingsLoaded(source.getSettings(ct));
    }
}
