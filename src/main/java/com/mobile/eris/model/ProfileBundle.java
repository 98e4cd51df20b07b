/*
 * Carries two lists from one response, Option entries as tags and UserDetail records as users,
 * which Gson maps from keys a1 and a2.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileBundle extends BaseModel implements Serializable {

    @SerializedName("a1")
    List<Option> tags;

    @SerializedName("a2")
    List<UserDetail> users;

    public ProfileBundle()
    {
    }

    /**
     * Returns the stored list, or null when a2 was absent.
     */
    public final List getUsers()
    {
        return this.users;
    }

    public final List getTags()
    {
        return this.tags;
    }

    public final void setUsers(ArrayList arrayList)
    {
        this.users = arrayList;
    }

    public final void setTags(ArrayList arrayList)
    {
        this.tags = arrayList;
    }

    public ProfileBundle(int i)
    {
    }

}
