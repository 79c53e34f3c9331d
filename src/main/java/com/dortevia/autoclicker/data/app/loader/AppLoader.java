/*
 * Defines how a list of App objects is loaded from an Android Context and handed back through
 * AppsCallback.onLoaded.
 */
package com.dortevia.autoclicker.data.app.loader;

import android.content.Context;

import com.dortevia.autoclicker.data.license.App;

import java.util.List;

public interface AppLoader {

    interface AppsCallback {
        void onLoaded(List<App> apps);
    }

    void loadApps(AppsCallback callback, Context context);
}
