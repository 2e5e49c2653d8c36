package b.b.a.d;

/**
 * Stand-in for the crash reporter's task (Crashlytics) that records the user data in the
 * controller.
 */
public class m implements Runnable {
    private final u controller;
    private final String userId;
    private final String userName;
    private final String userEmail;

    public m(u controller, String userId, String userName, String userEmail) {
        this.controller = controller;
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    @Override
    public void run() {
        synchronized (controller) {
            controller.userId = userId;
            controller.userName = userName;
            controller.userEmail = userEmail;
        }
    }
}
