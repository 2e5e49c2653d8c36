package com.crashlytics.android.core;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the crash reporter's core (Crashlytics): the user's identifier, name and e-mail,
 * and the controller that records them.
 */
public class CrashlyticsCore {
    public boolean disabled;
    public String userId;
    public String userName;
    public String userEmail;
    public final CrashlyticsController controller = new CrashlyticsController();

    /** Whether the crash reporter has been registered; when not, says so with message. */
    public static boolean ensureFabricWithCalled(String message) {
        if (Fabric.getKit(Crashlytics.class) != null) {
            return true;
        }
        Log.e("CrashlyticsCore", "Crashlytics must be initialized by calling Fabric.with(Context) " + message);
        return false;
    }
}
