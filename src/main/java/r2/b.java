package r2;

/** A callable that reflection describes: a property or function (kotlin.jvm.internal.b computes it). */
public interface b {
}
