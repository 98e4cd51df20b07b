/*
 * Holds a contact's phone, email and name as Gson maps them from short JSON keys, with plain
 * accessors.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact extends BaseModel implements Serializable {
    @SerializedName("a1")
    String phone;
    @SerializedName("a2")
    String email;
    @SerializedName("a3")
    String name;

    public Contact() {}

    /**
     * The int argument is ignored, so this builds the same empty contact as the no-argument
     * constructor.
     */
    public Contact(int i) {}

    public final String getEmail() {
        return email;
    }

    public final void setPhone(String value) {
        phone = value;
    }

    public final void setName(String value) {
        name = value;
    }

    public final void setEmail(String value) {
        email = value;
    }

    public final String getName() {
        return name;
    }
}
