/*
 * Checks that a VersionReport built by LibraryVersionFactory describes the container's libraries
 * in set order, as space-separated name/version pairs, followed by the shared registry's entries.
 */
package app.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.sdk.core.components.ComponentSetContainer;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class LibraryVersionFactoryTest {

    @Test
    public void reportListsTheContainersLibrariesThenTheRegisteredOnes() {
        Set<LibraryIdentifier> bundled = new LinkedHashSet<>(Arrays.asList(
                new LibraryVersion("picasso", "2.5.2"), new LibraryVersion("appcompat", "1.1.0")));
        ComponentSetContainer container = new ComponentSetContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) {
                return type == LibraryIdentifier.class ? (Set<T>) bundled : null;
            }
        };

        VersionReport report = (VersionReport) LibraryVersionFactory.INSTANCE.create(container);
        // The registry is one object for every report, as the final assert checks, so emptying it
        // first keeps earlier entries out of the expected text.
        report.registry.libraries.clear();
        assertEquals("picasso/2.5.2 appcompat/1.1.0", report.describe());

        report.registry.libraries.add(new LibraryVersion("store", "1.0.8"));
        // This entry is added after create and is expected not to show up, while the registry
        // addition does.
        bundled.add(new LibraryVersion("late", "1"));
        assertEquals("picasso/2.5.2 appcompat/1.1.0 store/1.0.8", report.describe());
        assertSame(report.registry, ((VersionReport) LibraryVersionFactory.INSTANCE.create(container)).registry);
    }
}
