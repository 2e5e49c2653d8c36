package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the crash reporter's kit (Crashlytics).
 */
public class Crashlytics {
    public final CrashlyticsCore core = new CrashlyticsCore();
}
