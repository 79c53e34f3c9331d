/*
 * Walks a view tree depth first, detaching background callbacks and clearing image drawables in
 * every view.
 */
package com.dortevia.autoclicker.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewCleaner {

    /**
     * Drops the drawables of the view and all its children, so they keep no reference to it.
     */
    public static void clean(View view) {
        if (view.getBackground() != null) {
            // Without a callback, the background no longer points back at the view to ask for
            // redraws.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            // Only ImageViews lose their image; other views keep their foreground drawables.
            AppUtils.clearImage((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clean(group.getChildAt(i));
            }
        }
    }
}
