/*
 * Base for values that print as text and report version metadata.
 */
package app.version;

public abstract class ApiValue {

    public abstract String asString();

    public abstract VersionInfo info();
}
