/*
 * Signed long wrapper printed in decimal, so -5 prints as -5.
 */
package app.version;

import app.stability.StabilityLevel;
import app.text.ApiVersion;

public final class LongValue extends ApiValue {

    public final long value;

    /**
     * Equal by equals to ULongValue.INFO yet a distinct object, so identity-based lookups tell the
     * two apart.
     */
    public static final VersionInfo INFO;

    static {
        INFO = new VersionInfo(ApiVersion.V_1, null, StabilityLevel.STABLE);
    }

    public LongValue(long value) {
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
