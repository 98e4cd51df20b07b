package r2;

/** A classifier, such as a class, that reflection describes (kotlin.jvm.internal.c). */
public interface d {
}
