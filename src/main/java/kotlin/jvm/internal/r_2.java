package kotlin.jvm.internal;

/** A reference to a property (o, m_2 and q_2 by the number of receivers). */
public abstract class r_2 extends b {
    public r_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
