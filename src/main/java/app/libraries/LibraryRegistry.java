package app.libraries;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared set of registered library identifiers; guarded by the set itself.
 */
public class LibraryRegistry {
    /**
     * Created lazily by LibraryVersionFactory; volatile for its double-checked locking.
     */
    public static volatile LibraryRegistry INSTANCE;
    public final Set<LibraryIdentifier> libraries = new HashSet<>();

}
