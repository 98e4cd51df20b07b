package com.mobile.eris.model;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keys a1, a2 and a4 map by name; a3 is transient. position is a primitive, so it reads 0 when its key is absent or
 * null, while member and label stay null.
 */
public class Seat extends BaseModel implements Serializable {
    @SerializedName("a2")
    Member member;
    @SerializedName("a4")
    int position;
    @SerializedName("a1")
    String label;
    @SerializedName("a3")
    transient View avatar;

    public Seat() {}

    public Seat(int i) {}

    public final Member getMember() {
        return member;
    }

    public final int getPosition() {
        return position;
    }

    public final View getAvatar() {
        return avatar;
    }

    public final void setMember(Member value) {
        member = value;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final void setPosition(int value) {
        position = value;
    }

    public final void setAvatar(View value) {
        avatar = value;
    }
}
