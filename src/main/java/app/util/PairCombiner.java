/*
 * Contract for combining two strings into one result string.
 */
package app.util;

public interface PairCombiner {
    String combine(String first, String second);
}
