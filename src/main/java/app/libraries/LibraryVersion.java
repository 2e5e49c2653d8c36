/*
 * Immutable name-and-version pair with value equality. VersionReport formats these pairs as
 * name/version.
 */
package app.libraries;

/**
 * Library version.
 */
public final class LibraryVersion extends LibraryIdentifier {
    public final String libraryName;
    public final String version;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality needs both libraryName and version to match. The constructor's null checks let
        // both fields be read here without guards.
        if (o instanceof LibraryIdentifier) {
            LibraryVersion other = (LibraryVersion) o;
            return libraryName.equals(other.libraryName) && version.equals(other.version);
        }
        return false;
    }

    public LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public int hashCode() {
        // Mixes both fields that equals compares, so equal pairs always hash alike.
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("LibraryVersion{libraryName=").append(libraryName).append(", version=").append(version).append("}")
                .toString();
    }
}
