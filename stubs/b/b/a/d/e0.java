package b.b.a.d;

import android.util.Log;

import b.b.a.a_2;

import d.a.a.a.f;

/**
 * Stand-in for the crash reporter's core (Crashlytics): r tells that reporting is off; n, p_2 and
 * o_2 are the user's identifier, name and e-mail; m is the controller that records them.
 */
public class e0 {
    public boolean r;
    public String n;
    public String p_2;
    public String o_2;
    public final u m = new u();

    /** Whether the crash reporter has been registered; when not, says so with message. */
    public static boolean v(String message) {
        if (f.b(a_2.class) != null) {
            return true;
        }
        Log.e("CrashlyticsCore", "Crashlytics must be initialized by calling Fabric.with(Context) " + message);
        return false;
    }
}
