/*
 * Immutable triple of added version, optional removed version and stability level, with
 * value-style equality over those three fields.
 */
package app.version;

import app.stability.StabilityLevel;
import app.text.ApiVersion;

public final class VersionInfo {

    public final ApiVersion addedInVersion;

    public final ApiVersion removedInVersion;

    public final StabilityLevel stabilityLevel;

    public VersionInfo(ApiVersion addedInVersion, ApiVersion removedInVersion, StabilityLevel stabilityLevel) {
        super();
        this.addedInVersion = addedInVersion;
        this.removedInVersion = removedInVersion;
        this.stabilityLevel = stabilityLevel;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof VersionInfo)) {
            return false;
        }

        VersionInfo otherInfo = (VersionInfo) other;
        // Fields are compared by reference, so equal infos must hold the very same ApiVersion and
        // StabilityLevel objects.
        if (this.addedInVersion != otherInfo.addedInVersion) {
            return false;
        }

        if (this.removedInVersion != otherInfo.removedInVersion) {
            return false;
        }

        if (this.stabilityLevel != otherInfo.stabilityLevel) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // addedInVersion and stabilityLevel must be non-null here, while a null removedInVersion
        // counts as hash 0.
        int result = this.addedInVersion.hashCode();

        int removedHash = this.removedInVersion != null
             ? this.removedInVersion.hashCode()
             : 0;
        result = result * 31 + removedHash;

        // Combined as ((added*31)+removed)*31+stability over the same fields equals checks, so
        // equal infos hash alike.
        return ((result * 31 + this.stabilityLevel.hashCode()));
    }

    @Override
    public final String toString() {
        // Renders as Info(addedInVersion=..., removedInVersion=..., stabilityLevel=...), printing
        // null for a missing removed version.
        return "Info(addedInVersion=" + this.addedInVersion + ", removedInVersion=" + this.removedInVersion + ", stabilityLevel=" + this.stabilityLevel + ")";
    }
}
