/*
 * Wraps a Java class as a c handle that compares and hashes by that class alone. The string
 * argument is ignored, and toString appends a note that Kotlin reflection is not available.
 */
package kotlin.jvm.internal;

public final class l_2 implements c {
    public final Class a;

    public l_2(Class jClass, String s) {
        j_2.e(jClass, "jClass");
        a = jClass;
    }

    @Override
    public final Class a() {
        return a;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof l_2) {
            Class otherClass = ((l_2) o).a;
            if (j_2.a(this.a, otherClass)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return a.hashCode();
    }

    @Override
    public final String toString() {
        return a.toString() + " (Kotlin reflection is not available)";
    }
}
