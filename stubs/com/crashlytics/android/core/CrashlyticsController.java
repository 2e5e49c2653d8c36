package com.crashlytics.android.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the crash reporter's controller (Crashlytics): holds the user data that crash
 * reports carry, written by its background worker.
 */
public class CrashlyticsController {
    public String userId;
    public String userName;
    public String userEmail;
    public final Worker backgroundWorker = new Worker();

    public static class Worker {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "crash-reporter-worker");
            thread.setDaemon(true);
            return thread;
        });

        public void submit(Runnable task) {
            executor.execute(task);
        }
    }
}
