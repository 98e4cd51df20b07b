package app.group;

import com.mobile.eris.model.Member;

/**
 * A pending request: its status flags, the user it concerns and a timestamp.
 */
public final class PendingRequest {

    /**
     * Both flags stay false until something sets them.
     */
    public boolean handled;
    public boolean accepted;
    public Member user;
    public long timestamp;
    // The request this pending entry stands for.
    public Object request;
}
