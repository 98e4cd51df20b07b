package app.stability;

/**
 * How settled a value type (app.version) is.
 */
public enum StabilityLevel {
    STABLE,
    OPTIMAL
}
