package kotlin.jvm.internal;

/** Checks that the compiled code makes on arguments and values. */
public final class j_2 {
    private j_2() {
    }

    /** Throws when a parameter that may not be null is null. */
    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    /** Equality that allows nulls on either side. */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
