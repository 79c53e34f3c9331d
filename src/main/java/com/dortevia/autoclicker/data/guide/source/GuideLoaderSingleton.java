/*
 * Process-wide GuideLoader that null-checks the callback and forwards each request to the loader
 * it wraps.
 */
package com.dortevia.autoclicker.data.guide.source;

import android.content.Context;

import com.google.common.base.Preconditions;

public class GuideLoaderSingleton implements GuideLoader {

    private final GuideLoader loader;
    private static GuideLoaderSingleton instance;

    private GuideLoaderSingleton(GuideLoader loader) {
        this.loader = Preconditions.checkNotNull(loader);
    }

    /**
     * Only the loader passed on the first call is kept, and later arguments are ignored. A null
     * loader on the first call throws NullPointerException.
     */
    public static GuideLoaderSingleton getInstance(GuideLoader loader) {
        if (instance == null) {
            instance = new GuideLoaderSingleton(loader);
        }
        return instance;
    }

    @Override
    public void loadGuides(Callback callback, Context context) {
        Preconditions.checkNotNull(callback);
        loader.loadGuides(callback, context);
    }
}
