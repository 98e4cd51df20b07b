package app.text;

/**
 * The API version in which a value type (app.version) was added or removed.
 */
public enum ApiVersion {
    V_1,
    V_2
}
