/*
 * Wraps a string and returns it unchanged as its text form, so a null value yields null.
 */
package app.version;

import app.stability.StabilityLevel;
import app.text.ApiVersion;

public final class StringValue extends ApiValue {

    public final String value;

    /**
     * Single instance shared across all StringValues.
     */
    public static final VersionInfo INFO;

    static {
        INFO = new VersionInfo(ApiVersion.V_1, null, StabilityLevel.OPTIMAL);
    }

    public StringValue(String value) {
        super();
        this.value = value;
    }


    @Override public final String asString() {
        return this.value;
    }

    @Override public final VersionInfo info() {
        return INFO;
    }
}
