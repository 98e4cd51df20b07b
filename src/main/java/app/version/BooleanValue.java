/*
 * Boolean wrapper that prints true or false, tagged with a version info shared by every instance.
 */
package app.version;

import app.stability.StabilityLevel;
import app.text.ApiVersion;

public final class BooleanValue extends ApiValue {

    public final boolean value;

    /**
     * One shared instance, so identity checks in VersionComparator match every BooleanValue.
     */
    public static final VersionInfo INFO;

    static {
        INFO = new VersionInfo(ApiVersion.V_1, null, StabilityLevel.OPTIMAL);
    }

    public BooleanValue(boolean value) {
        super();
        this.value = value;
    }


    @Override public final String asString() {
        return String.valueOf(this.value);
    }

    @Override public final VersionInfo info() {
        return INFO;
    }
}
