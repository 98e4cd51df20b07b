package app.group;

import app.deviceinfo.DateUtils;

import java.util.ArrayList;

/**
 * Container for group information: membership and request data.
 */
public final class GroupInfo {

    public int memberCount;
    /**
     * Each instance takes this value from DateUtils.generateId() when constructed.
     */
    public long createdAt = DateUtils.generateId();
    public String groupId;
    public ArrayList<PendingRequest> members;
    public ArrayList<PendingRequest> requests;
}
