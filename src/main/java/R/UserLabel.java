/*
 * Pairs a Member with a String label in public mutable fields, without behavior.
 */
package R;

import com.mobile.eris.model.Member;

public final class UserLabel extends Object {

    public Member user;
    public String label;
}
