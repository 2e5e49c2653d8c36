/*
 * Common base type for entries of library sets and the shared registry.
 */
package app.libraries;

public abstract class LibraryIdentifier {
}
