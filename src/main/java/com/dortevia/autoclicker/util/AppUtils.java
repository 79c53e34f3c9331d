/*
 * Small static helpers: a percent chance from one shared Random, a preference key builder, and
 * steps for releasing images and animations from views.
 */
package com.dortevia.autoclicker.util;

import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public class AppUtils {

    private static final Random random = new Random();

    /**
     * True with the given chance in percent.
     */
    public static boolean randomChance(int percent) {
        // nextInt(100) gives 0 to 99, so 30 is true for 30 of the 100 values. A percent of 0 or
        // less is never true, and 100 or more is always true.
        return random.nextInt(100) < percent;
    }

    /**
     * The preference key of a setting, from the setting's integer value.
     */
    public static String prefKey(int value) {
        // Example: 3 gives "PREF_KEY_SETTING_3".
        return "PREF_KEY_SETTING_" + value;
    }

    public static void clearImage(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public static void releaseView(View view) {
        // Only the view's animation is cleared.
        view.clearAnimation();
    }
}
