package r2;

/** A property read from two receivers (kotlin.jvm.internal.q_2). */
public interface k_2 extends b {
    Object invoke(Object receiver1, Object receiver2);
}
