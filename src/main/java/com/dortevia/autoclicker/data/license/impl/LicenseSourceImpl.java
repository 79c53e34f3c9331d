/*
 * Adapts LicenseProvider to the AppLoader interface, so code that loads app lists through an
 * AppsCallback receives the license entries instead.
 */
package com.dortevia.autoclicker.data.license.impl;

import android.content.Context;

import com.dortevia.autoclicker.data.app.loader.AppLoader;

public class LicenseSourceImpl implements AppLoader {

    private static volatile LicenseSourceImpl instance;

    private final LicenseProvider provider;

    private LicenseSourceImpl(LicenseProvider provider) {
        this.provider = provider;
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The provider from the
     * first call is kept, and later calls with another provider still return that first instance.
     */
    public static LicenseSourceImpl getInstance(LicenseProvider provider) {
        if (instance == null) {
            synchronized (LicenseSourceImpl.class) {
                if (instance == null) {
                    instance = new LicenseSourceImpl(provider);
                }
            }
        }
        return instance;
    }

    @Override
    public void loadApps(AppsCallback callback, Context context) {
        // Loads synchronously: the callback runs on the caller's thread before loadApps returns.
        callback.onLoaded(provider.getLicenses(context));
    }
}
