package app.layout;

/**
 * Mutable edge values with no checks; fields start at 0 and false.
 */
public final class FloatBounds {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public boolean enabled;
}
