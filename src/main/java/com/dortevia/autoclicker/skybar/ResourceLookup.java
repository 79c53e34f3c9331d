/*
 * Finds resource ids by reflection from a class name and a field name given as strings at run
 * time.
 */
package com.dortevia.autoclicker.skybar;

import android.content.Context;

/**
 * Reads a resource id from a generated R class by name, e.g. "com.android.internal.R$dimen".
 */
public class ResourceLookup {

    /**
     * Returns -1 when the class or the field cannot be read.
     */
    public static int getResId(String className, String fieldName, Context context) {
        try {
            // Loads and initializes the class through the app's class loader. getInt(null) reads a
            // static int field; a field of any other type throws and so also yields -1.
            Class<?> rClass = Class.forName(className, true, context.getClassLoader());
            return rClass.getField(fieldName).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
