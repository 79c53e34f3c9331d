/*
 * Holds one shared counting idling resource named "GLOBAL", which Espresso tests can register and
 * app code can decrement.
 */
package com.dortevia.autoclicker.util;

import androidx.test.espresso.IdlingResource;

public class IdlingResources {

    private static final SimpleCountingIdlingResource globalIdlingResource = new SimpleCountingIdlingResource("GLOBAL");

    public static void decrementIdle() {
         globalIdlingResource.decrement();
    }

    public static IdlingResource getIdlingResource() {
        return globalIdlingResource;
    }
}
