/*
 * Groups three executors: one background thread for disk work, a pool of three threads for network
 * work, and an executor that runs tasks on the main thread. Getters expose only the disk and
 * main-thread executors.
 */
package com.dortevia.autoclicker.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private  final Executor diskIO;
    private  final Executor networkIO;
    private  final Executor mainThread;

    public AppExecutors() {
        this(new BackgroundExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    /**
     * A single thread runs tasks one at a time in submission order, so disk tasks never overlap.
     */
    private static class BackgroundExecutor implements Executor {

        private final Executor executor = Executors.newSingleThreadExecutor();

        @Override
        public void execute(Runnable command) {
            executor.execute(command);
        }
    }
    private static class MainThreadExecutor implements Executor {

        /**
         * Bound to the main looper when created, so tasks run on the UI thread whichever thread
         * calls execute.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
