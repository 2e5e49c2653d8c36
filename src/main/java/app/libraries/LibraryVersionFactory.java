/*
 * Component factory that returns a VersionReport. The report combines the container's set of
 * LibraryIdentifier entries with a single process-wide LibraryRegistry, which is created on first
 * use. The container passed in must be a ComponentSetContainer.
 */
package app.libraries;

import app.sdk.core.components.ComponentContainer;
import app.sdk.core.components.ComponentFactory;
import app.sdk.core.components.ComponentSetContainer;

import java.util.Set;

public final class LibraryVersionFactory implements ComponentFactory {
    public static final LibraryVersionFactory INSTANCE =
            new LibraryVersionFactory();

    @Override
    public Object create(ComponentContainer container) {
        ComponentSetContainer provider = (ComponentSetContainer) container;
        Set<LibraryIdentifier> libraries = provider.setOf(LibraryIdentifier.class);
        // Lazily create the shared registry (double-checked locking)
        LibraryRegistry registry = LibraryRegistry.INSTANCE;
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                // Re-reading under the lock keeps two racing threads from each installing a
                // registry. Because the field is volatile, the published instance is visible to
                // other threads.
                registry = LibraryRegistry.INSTANCE;
                if (registry == null) {
                    registry = new LibraryRegistry();
                    LibraryRegistry.INSTANCE = registry;
                }
            }
        }
        return new VersionReport(libraries, registry);
    }
}
