package app.sdk.core.components;

/**
 * Builds one component from what the container holds.
 */
public interface ComponentFactory {
    /**
     * Called with the container the caller hands in; returns the new component.
     */
    Object create(ComponentContainer container);
}
