/*
 * GuideLoader that reads guides from app resources through GuideResourceReader. It calls back
 * synchronously, on the caller's thread, before loadGuides returns.
 */
package com.dortevia.autoclicker.data.guide.source.impl;

import android.content.Context;

import com.dortevia.autoclicker.data.guide.source.GuideLoader;

public class ResourceGuideLoader implements GuideLoader {

    private final GuideResourceReader reader;
    private static volatile ResourceGuideLoader instance;

    private ResourceGuideLoader(GuideResourceReader reader) {
        this.reader = reader;
    }

    public static ResourceGuideLoader getInstance(GuideResourceReader reader) {
        // Double-checked lock on a volatile field, so only the reader passed on the first call is
        // stored.
        if (instance == null) {
            synchronized (ResourceGuideLoader.class) {
                if (instance == null) {
                    instance = new ResourceGuideLoader(reader);
                }
            }
        }
        return instance;
    }

    @Override
    public void loadGuides(Callback callback, Context context) {
        callback.onGuidesLoaded(reader.getGuides(context));
    }
}
