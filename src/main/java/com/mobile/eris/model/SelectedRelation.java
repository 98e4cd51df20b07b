package com.mobile.eris.model;

import java.io.Serializable;

/**
 * A person picked into one of the user's relation lists (matches), as kept by the match
 * repository: the person, the relation record's id, and whether it was taken out of the list.
 */
public class SelectedRelation extends BaseModel implements Serializable {

    Order person;
    Long relationId;
    boolean deleted;

    public SelectedRelation() {
    }

    public final Order getPerson() { return person; }
    public final void setPerson(Order person) { this.person = person; }
    public final Long getRelationId() { return relationId; }
    public final void setRelationId(Long relationId) { this.relationId = relationId; }
    public final boolean isDeleted() { return deleted; }
    public final void setDeleted(boolean deleted) { this.deleted = deleted; }
}
