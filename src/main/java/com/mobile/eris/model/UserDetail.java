/*
 * Holds one user's contact and personal details, which Gson maps from keys a1 to a18 into private
 * fields; ProfileBundle carries a list of them. Every field has a setter, but only the fourteen
 * String fields have getters. id, userId, birthday and joinTime can therefore be set and
 * serialized but not read through this class. Gson matches by key, so the field order, which does
 * not follow the key numbers, has no effect.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class UserDetail extends BaseModel implements Serializable {

    /**
     * id (a1) and userId (a2) are separate values, each with its own setter.
     */
    @SerializedName("a1") private Long id;

    /**
     * The text fields are plain Strings with no checks, so each setter stores whatever it is
     * given, null included.
     */
    @SerializedName("a3") private String name;

    @SerializedName("a16") private String website;

    @SerializedName("a4") private String phone;

    @SerializedName("a2") private Long userId;

    /**
     * birthday and joinTime are java.sql.Timestamp values, so they carry a time of day as well as
     * a date.
     */
    @SerializedName("a17") private Timestamp birthday;

    @SerializedName("a5") private String email;

    @SerializedName("a6") private String address;

    @SerializedName("a12") private String company;

    @SerializedName("a10") private String zipCode;

    @SerializedName("a18") private Timestamp joinTime;

    @SerializedName("a7") private String city;

    @SerializedName("a8") private String district;

    @SerializedName("a9") private String street;

    @SerializedName("a15") private String hobby;

    @SerializedName("a11") private String nickname;

    @SerializedName("a13") private String job;

    @SerializedName("a14") private String remark;

    /**
     * Gson creates instances through this constructor, so each field is null until its key is
     * read.
     */
    public UserDetail() { }

    public final String getNickname() {

        return this.nickname;

    }

    public final String getCompany() {

        return this.company;

    }

    public final String getJob() {

        return this.job;

    }

    public final String getZipCode() {

        return this.zipCode;

    }

    public final String getDistrict() {
        return this.district;

    }

    public final String getAddress() {

        return this.address;

    }

    public final String getEmail() {

        return this.email;

    }

    public final String getWebsite() {

        return this.website;

    }

    public final String getHobby() {

        return this.hobby;

    }

    public final String getRemark() {

        return this.remark;

    }

    public final String getPhone() {

        return this.phone;

    }

    public final String getCity() {

        return this.city;

    }

    public final String getStreet() {

        return this.street;

    }

    public final String getName() {

        return this.name;

    }

    public final void setPhone(String phone) {

        this.phone = phone;

    }

    public final void setCity(String city) {

        this.city = city;

    }

    public final void setUserId(Long userId) {

        this.userId = userId;

    }

    public final void setStreet(String street) {

        this.street = street;

    }

    public final void setName(String str) {

        this.name = str;

    }

    public final void setJoinTime(Timestamp joinTime) {

        this.joinTime = joinTime;

    }

    public final void setNickname(String nickname) {

        this.nickname = nickname;

    }

    public final void setCompany(String company) {

        this.company = company;

    }

    public final void setJob(String job) {

        this.job = job;

    }

    /**
     * Takes the zip code as a String, so leading zeros are kept.
     */
    public final void setZipCode(String str) {

        this.zipCode = str;

    }

    public final void setBirthday(Timestamp birthday) {

        this.birthday = birthday;

    }

    public final void setDistrict(String district) {

        this.district = district;

    }

    public final void setAddress(String address) {

        this.address = address;

    }

    public final void setEmail(String str) {

        this.email = str;

    }

    public final void setId(Long id) {

        this.id = id;

    }

    public final void setWebsite(String website) {

        this.website = website;

    }

    public final void setHobby(String hobby) {

        this.hobby = hobby;

    }

    public final void setRemark(String remark) {

        this.remark = remark;

    }

    /**
     * Its int argument is unused and nothing is set.
     */
    public UserDetail(int i) { }

}
