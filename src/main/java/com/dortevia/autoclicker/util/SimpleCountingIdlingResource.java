package com.dortevia.autoclicker.util;

import androidx.test.espresso.IdlingResource;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;

final class SimpleCountingIdlingResource implements
        IdlingResource {

    private final AtomicInteger counter = new AtomicInteger(0);
    private volatile ResourceCallback callback;
    private final String name;


    /**
     * Creates a counting idling resource that reports itself as idle when it has a count of zero,
     * with a resource name used for reporting.
     */

    public SimpleCountingIdlingResource(String name) {
        this.name =  Preconditions.checkNotNull(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isIdleNow() {
        // Idle only at exactly zero.
        return counter.get() == 0;
    }

    public void decrement() {
        // The callback fires only on reaching exactly zero. Going below zero throws, and the
        // counter stays negative.
        final int cur = counter.decrementAndGet();
        if (cur == 0) {
            if (null != callback) {
                callback.onTransitionToIdle();
            }
        }

        if (cur < 0) {
            throw new IllegalArgumentException("Counter has been corrupted!");
        }
    }

}
