/*
 * Base for property references that take no receiver argument: invoke calls get, getDelegate
 * forwards to the reflected object, and computeReflected returns this instance. getGetter calls
 * the reflected getter but returns null, and getGetter_2 returns null as well.
 */
package kotlin.jvm.internal;

public abstract class m_2 extends r_2 implements r2.h_2 {
    public r2.f_2 getGetter_2() {
        getGetter();
        return null;
    }

    @Override
    public r2.g_2 getGetter() {
        ((r2.h_2) getReflected()).getGetter();
        return null;
    }

    @Override
    public r2.b computeReflected() {
        w.a.getClass();
        return this;
    }

    @Override
    public Object getDelegate() {
        return ((r2.h_2) getReflected()).getDelegate();
    }

    @Override
    public Object invoke() {
        return get();
    }

    public m_2(Object o, Class c, String s, String s1, int i) {
        super(o, c, s, s1, i);
    }
}
