package com.crashlytics.android.core;

/**
 * Stand-in for the crash reporter's task (Crashlytics) that records the user data in the
 * controller.
 */
public class CacheUserDataTask implements Runnable {
    private final CrashlyticsController controller;
    private final String userId;
    private final String userName;
    private final String userEmail;

    public CacheUserDataTask(CrashlyticsController controller, String userId, String userName, String userEmail) {
        this.controller = controller;
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    @Override
    public void run() {
        // Sets the controller's fields in memory only, whereas Crashlytics writes cached user data
        // to a file.
        synchronized (controller) {
            controller.userId = userId;
            controller.userName = userName;
            controller.userEmail = userEmail;
        }
    }
}
