package b.b.a;

import b.b.a.d.e0;

/**
 * Stand-in for the crash reporter's kit (Crashlytics): h is its core.
 */
public class a_2 {
    public final e0 h = new e0();
}
