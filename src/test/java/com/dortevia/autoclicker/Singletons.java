/*
 * Nulls the cached instances of the app's database, item repositories and preference store so the
 * next call to each rebuilds it for the current test's application. Each listed class is scanned
 * by reflection.
 */
package com.dortevia.autoclicker;

import com.dortevia.autoclicker.data.MainDatabase;
import com.dortevia.autoclicker.data.item.cache.CachedItemRepository;
import com.dortevia.autoclicker.data.item.cache.local.ExecutorItemRepository;
import com.dortevia.autoclicker.data.prefs.SharedPrefsStore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's singletons keep the first test's application; each test starts from fresh ones.
 */
public class Singletons {

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{MainDatabase.class, CachedItemRepository.class, ExecutorItemRepository.class, SharedPrefsStore.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared, so any other
                // static state in these classes is left as it was.
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
