package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash reporter's kit registry (Fabric; its servers are not reachable here):
 * with() registers the kits, getKit() returns the registered kit of a class.
 */
public class Fabric {
    private static final Map<Class<?>, Object> kits = new HashMap<>();

    public static synchronized void with(Context context, Object... kitsToAdd) {
        for (Object kit : kitsToAdd) {
            kits.put(kit.getClass(), kit);
        }
    }

    public static synchronized <T> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
