package kotlin.jvm.internal;

/** Reflection without the reflection library: a is the factory, which builds nothing of its own. */
public final class w {
    public static final Object a = new Object();

    private w() {
    }
}
