package kotlin.jvm.internal;

/**
 * A reference to a property or function: its bound receiver (NO_RECEIVER when unbound), the class
 * that owns it, its name and signature. getReflected computes the reflected form once.
 */
public abstract class b implements r2.b {
    public static final Object NO_RECEIVER = new Object();

    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;
    private r2.b reflected;

    public b(Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    public abstract r2.b computeReflected();

    public r2.b getReflected() {
        r2.b result = reflected;
        if (result == null) {
            result = computeReflected();
            reflected = result;
        }
        return result;
    }
}
