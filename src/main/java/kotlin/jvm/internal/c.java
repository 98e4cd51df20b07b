/*
 * Declares a type that exposes its Java class through a().
 */
package kotlin.jvm.internal;

public interface c extends r2.d {
    Class a();
}
