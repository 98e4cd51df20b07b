/*
 * Holds a street, city and country that Gson fills from JSON by the key in each @SerializedName;
 * the class has setters but no getters.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressInfo extends BaseModel implements Serializable {

    @SerializedName("a1")
    String street;

    @SerializedName("a2")
    String city;

    @SerializedName("a3")
    String country;

    public AddressInfo() {
        super();
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public AddressInfo(int i) {
    }

}
