package app.lazy;

import app.version.VersionInfo;

/**
 * One place in the order that VersionComparator sorts values by: the version info of a value
 * type.
 */
public final class VersionEntry {

    public final VersionInfo version;

    public VersionEntry(VersionInfo version) {
        this.version = version;
    }
}
