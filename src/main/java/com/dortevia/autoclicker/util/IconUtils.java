/*
 * Returns the icon of the installed app with the given package name, or this app's launcher icon
 * when that package is not found.
 */
package com.dortevia.autoclicker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dortevia.autoclicker.R;

public class IconUtils {

    public static Drawable getAppIcon(Context context, String packageName) {

        Drawable icon;

        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon =  ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        }

        return icon;
    }
}
