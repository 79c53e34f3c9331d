/*
 * Builds the guide list from the guide_items array resource, with one Guide for each element that
 * points to a nested typed array. Guides are returned in array order, and getInstance hands out
 * one shared reader.
 */
package com.dortevia.autoclicker.data.guide.source.impl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.guide.Guide;
import com.dortevia.autoclicker.util.DevLog;

import java.util.ArrayList;
import java.util.List;

public class GuideResourceReader {

    private static GuideResourceReader instance;
    private static final Object LOCK = new Object();

    private GuideResourceReader() {
    }

    public static GuideResourceReader getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new GuideResourceReader();
            }
        }
        DevLog.logDebug("GuideProvider instance returned");
        return instance;
    }

    public List<Guide> getGuides(Context context) {
        DevLog.logDebug("getGuides called");
        List<Guide> result = new ArrayList<>();
        Resources resources = context.getResources();
        TypedArray guideItems = resources.obtainTypedArray(R.array.guide_items);
        // For example, if guide_items has three elements and the second is not a resource
        // reference, getResourceId returns the default 0. An error is logged for that element, and
        // the result holds two guides.
        for (int i = 0, length = guideItems.length(); i < length; i++) {
            int guide = guideItems.getResourceId(i, 0);
            if (guide > 0) {
                // Each entry is a typed array of title, contents, subtitle, image and background ids
                TypedArray guideValue = resources.obtainTypedArray(guide);
                // A missing slot yields id 0. Image and background then stay 0, while getString
                // with id 0 throws Resources.NotFoundException.
                int titleId = guideValue.getResourceId(0, 0);
                int contentsId = guideValue.getResourceId(1, 0);
                int subTitleId = guideValue.getResourceId(2, 0);
                int imageId = guideValue.getResourceId(3, 0);
                int backgroundId = guideValue.getResourceId(4, 0);
                result.add(new Guide(resources.getString(titleId), resources.getString(contentsId),
                        resources.getString(subTitleId), imageId, backgroundId));
                // TypedArrays come from a framework pool and must be returned with recycle, so
                // each nested array is recycled as soon as its values are read.
                guideValue.recycle();
            } else {
                DevLog.logError("guide_list is wrong");
            }
        }
        guideItems.recycle();
        return result;
    }

}
