package r2;

/** A property read without a receiver (kotlin.jvm.internal.m_2). */
public interface h_2 extends b {
    g_2 getGetter();

    Object getDelegate();

    Object get();

    Object invoke();
}
