/*
 * Int wrapper printed in decimal; unlike the other value types here, its info names
 * ApiVersion.V_2.
 */
package app.version;

import app.stability.StabilityLevel;
import app.text.ApiVersion;

public final class IntValue extends ApiValue {

    public final int value;

    /**
     * Shared by all instances so that identity comparisons match.
     */
    public static final VersionInfo INFO;

    static {
        INFO = new VersionInfo(ApiVersion.V_2, null, StabilityLevel.STABLE);
    }

    public IntValue(int value) {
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
