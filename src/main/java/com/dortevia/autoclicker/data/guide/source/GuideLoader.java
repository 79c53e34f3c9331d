/*
 * Contract for handing the full list of guides to a callback, read through the given context.
 */
package com.dortevia.autoclicker.data.guide.source;

import android.content.Context;

import com.dortevia.autoclicker.data.guide.Guide;

import java.util.List;

public interface GuideLoader {

    interface Callback {
        void onGuidesLoaded(List<Guide> guides);
    }

    void loadGuides(Callback callback, Context context);
}
