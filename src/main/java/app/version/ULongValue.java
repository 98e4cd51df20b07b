/*
 * Long wrapper read as unsigned, for values above Long.MAX_VALUE held in a signed long.
 */
package app.version;

import app.stability.StabilityLevel;
import app.text.ApiVersion;

public final class ULongValue extends ApiValue {

    public final long value;

    public static final VersionInfo INFO;

    static {
        INFO = new VersionInfo(ApiVersion.V_1, null, StabilityLevel.STABLE);
    }

    public ULongValue(long value) {
        super();
        this.value = value;
    }


    @Override public final String asString() {
        // Negative bit patterns print as large positives, so -1L gives 18446744073709551615.
        return Long.toUnsignedString(this.value);
    }

    @Override public final VersionInfo info() {
        return INFO;
    }
}
