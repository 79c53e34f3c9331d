package com.dortevia.autoclicker.data.guide.source.impl;

import android.content.Context;

import com.dortevia.autoclicker.data.guide.source.GuideLoader;

public class ResourceGuideLoader implements GuideLoader {

    private final GuideResourceReader resources;
    private static volatile ResourceGuideLoader instance;

    private ResourceGuideLoader(GuideResourceReader resources) {
        this.resources = resources;
    }

    public static ResourceGuideLoader getInstance(GuideResourceReader resources) {
        if (instance == null) {
            synchronized (ResourceGuideLoader.class) {
                if (instance == null) {
                    instance = new ResourceGuideLoader(resources);
                }
            }
        }
        return instance;
    }

    @Override
    public void loadGuides(Callback callback, Context context) {
        callback.onGuidesLoaded(resources.getGuides(context));
    }
}
