package androidx.credentials.playservices;

/**
 * Stand-in for androidx.credentials.playservices.b, a class that the app's shrinker merged into the
 * Credential Manager package (not served; the served credentials-play-services-auth holds another
 * class under that name): a holder of four values, which the app uses for a pending move of a view
 * (the animator, the view, the start and the end point).
 */
public final class b {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public b(Object a, Object b, Object c, Object d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
