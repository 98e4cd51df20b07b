package kotlin.jvm.internal;

import com.google.firebase.Timestamp;

/**
 * Fixes the receiver to NO_RECEIVER and the owner class to Timestamp for o-based references.
 */
public abstract class p_2 extends o {
    public p_2(String s, String s1) {
        super(b.NO_RECEIVER, Timestamp.class, s, s1, 0);
    }
}
