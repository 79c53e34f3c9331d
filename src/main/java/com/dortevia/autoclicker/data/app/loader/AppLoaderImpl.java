/*
 * Wraps another AppLoader as a single process-wide instance, checking that the callback is
 * non-null before forwarding loadApps to it.
 */
package com.dortevia.autoclicker.data.app.loader;

import android.content.Context;

import com.google.common.base.Preconditions;

public class AppLoaderImpl implements AppLoader {

    private final AppLoader loader;
    private static AppLoaderImpl INSTANCE = null;

    private AppLoaderImpl(AppLoader loader) {
        this.loader = Preconditions.checkNotNull(loader);
    }

    /**
     * The first call fixes which loader is wrapped; later calls return that same instance and
     * ignore their argument.
     */
    public static AppLoaderImpl getInstance(AppLoader loader) {
        if (INSTANCE == null) {
            INSTANCE = new AppLoaderImpl(loader);
        }
        return INSTANCE;
    }

    @Override
    public void loadApps(AppsCallback callback, Context context) {
        Preconditions.checkNotNull(callback);
        loader.loadApps(callback, context);
    }
}
