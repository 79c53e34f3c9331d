/*
 * Builds the list of license entries from Android array resources. R.array.license_items holds
 * references to one typed array per entry, and each entry is read as title, description, text and
 * link into an App. One shared instance is handed out through getInstance. It holds no state, so
 * getLicenses rebuilds the list from resources on every call.
 */
package com.dortevia.autoclicker.data.license.impl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.license.App;
import com.dortevia.autoclicker.util.DevLog;

import java.util.ArrayList;
import java.util.List;

public class LicenseProvider {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LicenseProvider instance;

    private static final Object lock = new Object();

    private LicenseProvider() {
    }

    public static LicenseProvider getInstance() {
        // The null check and the construction both run under lock, so concurrent first callers get
        // the same object; the debug log below runs on every call.
        synchronized (lock) {
            if (instance == null) {
                instance = new LicenseProvider();
            }
        }
        DevLog.logDebug("LicenseProvider instance returned");

        return instance;
    }

    public List<App> getLicenses(Context context) {
        DevLog.logDebug("getLicenses called");

        List<App> resultItems = new ArrayList<>();
        Resources licenseResources = context.getResources();

        TypedArray licenseItems = licenseResources.obtainTypedArray(R.array.license_items);

        int count = licenseItems.length();

        for (int i = 0; i < count; i++) {


            // getResourceId returns the default 0 when entry i is not a resource reference; the id
            // > 0 test then logs an error and skips that entry instead of aborting the list.
            int id = licenseItems.getResourceId(i, 0);

            if (id > 0) {
                TypedArray license = licenseResources.obtainTypedArray(id);

                // Indexes 0 to 3 are positional: each referenced array must list title,
                // description, text and link in that order, and an entry that is not defined
                // yields null for that field.
                String title = license.getString(0);
                String desc = license.getString(1);
                String text = license.getString(2);
                String link = license.getString(3);

                resultItems.add(new App(title, desc, text, link));

                // Recycle the typed array
                license.recycle();
            } else {
                DevLog.logError("license_items is wrong");
            }
        }

        // Recycle the typed array
        licenseItems.recycle();


        // An empty license_items array gives an empty list, never null.
        return resultItems;
    }
}
