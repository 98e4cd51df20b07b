package kotlin.jvm.internal;

/**
 * Same shape as m_2 but for property references that take one receiver. invoke(o1) calls get(o1),
 * and getDelegate passes o1 on to the reflected object. Both getter accessors return null after
 * calling the reflected object's getter.
 */
public abstract class o extends r_2 implements r2.j_2 {
    public r2.f_2 getGetter_2() {
        getGetter();
        return null;
    }

    @Override
    public r2.i_2 getGetter() {
        ((r2.j_2) getReflected()).getGetter();
        return null;
    }

    @Override
    public r2.b computeReflected() {
        w.a.getClass();
        return this;
    }

    @Override
    public Object getDelegate(Object o1) {
        return ((r2.j_2) getReflected()).getDelegate(o1);
    }

    @Override
    public Object invoke(Object o1) {
        return get(o1);
    }

    public o(Object o1, Class c, String s, String s1, int i) {
        super(o1, c, s, s1, i);
    }
}
