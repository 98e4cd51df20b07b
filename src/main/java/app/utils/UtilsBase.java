package app.utils;

/**
 * The base of the static helper holders, such as ActivityTracker.
 */
public abstract class UtilsBase {
}
