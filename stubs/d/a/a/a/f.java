package d.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash reporter's kit registry (Fabric; its servers are not reachable here):
 * f() registers the kits, b() returns the registered kit of a class.
 */
public class f {
    private static final Map<Class<?>, Object> kits = new HashMap<>();

    public static synchronized void f(Context context, Object... kitsToAdd) {
        for (Object kit : kitsToAdd) {
            kits.put(kit.getClass(), kit);
        }
    }

    public static synchronized <T> T b(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
