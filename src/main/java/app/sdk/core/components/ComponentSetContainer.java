package app.sdk.core.components;

import java.util.Set;

/**
 * A container that hands out every registered component of a type as a set.
 */
public interface ComponentSetContainer extends ComponentContainer {
    <T> Set<T> setOf(Class<T> type);
}
