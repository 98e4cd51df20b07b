/*
 * A reference whose a() forwards to the reflected object's a(). Its two-argument invoke calls a()
 * and then executes throw null, so it ends with a NullPointerException instead of returning a
 * value.
 */
package kotlin.jvm.internal;

public final class q_2 extends r_2 implements r2.k_2 {
    public final void a() {
        ((q_2) (r2.k_2) getReflected()).a();
    }

    @Override
    public final r2.b computeReflected() {
        w.a.getClass();
        return this;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        a();
        throw null;
    }

    public q_2(Object o, Class c, String s, String s1, int i) {
        super(o, c, s, s1, i);
    }
}
