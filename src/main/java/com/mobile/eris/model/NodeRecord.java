/*
 * Holds a node that Gson fills from JSON through each @SerializedName key: ids, ordering values,
 * two timestamps and a list of ScheduledItem children. The coin accessors at the end reuse
 * sortOrder and priority, so the same values can be read under either name.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class NodeRecord  extends BaseModel implements Serializable {

    @SerializedName("a1")
    private Long id;

    @SerializedName("a2")
    private Long parentId;

    @SerializedName("a3")
    private Integer sortOrder;

    @SerializedName("a4")
    private Integer version;

    @SerializedName("a5")
    private Integer priority;

    @SerializedName("a6")
    private Timestamp createdAt;

    @SerializedName("a7")
    private Timestamp updatedAt;

    @SerializedName("a8")
    List<ScheduledItem> children;

    public NodeRecord() {
    }

    public final void setId(Long  id) {
        this.id = id;
    }

    public final void setParentId(Long  parentId) {
        this.parentId = parentId;
    }

    public final Integer getSortOrder() {
        return this.sortOrder;
    }

    public final Integer getVersion() {
        return this.version;
    }

    public final List getChildren() {
        return this.children;
    }

    public final Integer getPriority() {
        return priority;
    }

    public final void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Accepts only an ArrayList and stores it as given, so later edits to that list show through
     * getChildren.
     */
    public final void setChildren(ArrayList children) {
        this.children = children;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    public NodeRecord(int i) {
    }

    // The coin account under the names of its keys (coinDTO: amount, earned), as parseCoinAccount
    // fills it.
    public final Integer getCoins() { return sortOrder; }
    /**
     * Boxes the int into sortOrder, so setCoins(40) makes both getCoins and getSortOrder return
     * 40; setSortOrder affects getCoins the same way.
     */
    public final void setCoins(int coins) { this.sortOrder = coins; }
    public final Integer getBonus() { return priority; }
}
