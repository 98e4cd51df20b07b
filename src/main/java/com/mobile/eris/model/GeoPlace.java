/*
 * Gson model of a place: id, title, subtitle, address, city, latitude, longitude, website and
 * phone, under keys a1 to a9. Of these, only id and address have accessors.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoPlace extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long id;

    @SerializedName("a2")
    String title;

    @SerializedName("a3")
    String subtitle;

    @SerializedName("a4")
    String address;

    @SerializedName("a5")
    String city;

    /**
     * Latitude and longitude are boxed Doubles, so a missing key leaves them null rather than
     * zero.
     */
    @SerializedName("a6")
    Double latitude;

    @SerializedName("a7")
    Double longitude;

    @SerializedName("a8")
    String website;

    @SerializedName("a9")
    String phone;

    public GeoPlace() {}

    public String getAddress() {
        return address;
    }

    public Long getId() {
        return id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(Long facilityId) {
        this.id = facilityId;
    }

    /**
     * The argument is ignored; all fields keep their defaults.
     */
    public GeoPlace(int i) {}
}
