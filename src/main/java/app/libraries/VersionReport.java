/*
 * Builds a text description of library versions. The set given at construction is formatted once
 * and cached. describe appends whatever the shared registry holds at call time, copying it while
 * holding the set's own lock.
 */
package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VersionReport implements Describable {
    public final String libraries;

    /**
     * Joins entries as name/version, separated by single spaces, in the set's iteration order, for
     * example "a/1 b/2"; an empty set gives "". Every entry must be a LibraryVersion.
     */
    public static String formatVersions(Set<LibraryIdentifier> libraries) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryIdentifier> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            LibraryVersion library = (LibraryVersion) iterator.next();

            builder.append(library.libraryName)
                    .append('/')
                    .append(library.version);

            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public final LibraryRegistry registry;

    public VersionReport(Set<LibraryIdentifier> libraries,
                         LibraryRegistry registry) {
        this.libraries = formatVersions(libraries);
        this.registry = registry;
    }

    @Override
    public String describe() {
        Set<LibraryIdentifier> registered;
        synchronized (registry.libraries) {
            registered = Collections.unmodifiableSet(new HashSet<>(registry.libraries));
        }
        // With nothing registered, the cached string is returned without a trailing space.
        if (registered.isEmpty()) {
            return libraries;
        }
        StringBuilder builder = new StringBuilder().append(libraries).append(' ');
        Set<LibraryIdentifier> current;
        synchronized (registry.libraries) {
            current = Collections.unmodifiableSet(new HashSet<>(registry.libraries));
        }
        return builder.append(formatVersions(current)).toString();
    }
}
