package app.libraries;

/**
 * An object that can be described.
 */
public interface Describable {
    /**
     * VersionReport returns space-separated name/version pairs here.
     */
    String describe();
}
