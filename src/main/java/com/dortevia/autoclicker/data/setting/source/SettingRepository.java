/*
 * Wraps a SettingSource and forwards loadSettings to it. A null source or a null callback is
 * rejected up front with the NullPointerException that Guava's Preconditions.checkNotNull throws.
 */
package com.dortevia.autoclicker.data.setting.source;

import android.content.Context;

import com.google.common.base.Preconditions;

public class SettingRepository implements SettingSource {

    private static SettingRepository repository;

    private final SettingSource source;

    private SettingRepository(SettingSource source) {
        this.source = Preconditions.checkNotNull(source);
    }

    /**
     * The source from the first call is kept for the life of the process; later calls return the
     * same repository whatever source they pass.
     */
    public static SettingRepository getInstance(SettingSource source) {
        if (repository == null) {
            repository = new SettingRepository(source);
        }

        return repository;
    }

    @Override
    public void loadSettings(Callback callback, Context context) {
        Preconditions.checkNotNull(callback);
        source.loadSettings(callback, context);
    }
}
