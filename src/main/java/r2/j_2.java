package r2;

/** A property read from a receiver (kotlin.jvm.internal.o). */
public interface j_2 extends b {
    i_2 getGetter();

    Object getDelegate(Object receiver);

    Object get(Object receiver);

    Object invoke(Object receiver);
}
