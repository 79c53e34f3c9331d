/*
 * Implements SettingSource by asking SettingReader for the list and handing it straight to the
 * callback, synchronously on the caller's thread.
 */
package com.dortevia.autoclicker.data.setting.source.impl;

import android.content.Context;

import com.dortevia.autoclicker.data.setting.source.SettingSource;

public class SettingSourceImpl implements SettingSource {

    private static volatile SettingSourceImpl instance;

    private final SettingReader reader;

    private SettingSourceImpl(SettingReader reader) {
        this.reader = reader;
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The reader from the first
     * call is kept, and later calls return that instance whatever reader they pass.
     */
    public static SettingSourceImpl getInstance(SettingReader reader) {
        if (instance == null) {
            synchronized (SettingSourceImpl.class) {
                if (instance == null) {
                    instance = new SettingSourceImpl(reader);
                }
            }
        }
        return instance;
    }


    @Override
    public void loadSettings(Callback callback, Context context) {
        callback.onSettingsLoaded(reader.getSettings(context));
    }
}
