package app.sdk.core.components;

/**
 * Holds the components that factories build from; the caller of a factory hands it in.
 */
public interface ComponentContainer {
}
