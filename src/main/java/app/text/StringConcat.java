package app.text;

/**
 * Starts a StringBuilder with two strings, to append more to.
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static StringBuilder concat(String first, String second) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        return builder;
    }
}
