/*
 * Pairs a member with the raw string payload queued in InviteNotifier.
 */
package app.invite;

import com.mobile.eris.model.Member;

public final class InviteItem {
    public Member invite;
    public String payload;
}
