/*
 * Gson model of an account under keys a1 to a14: id, owner and parent ids, name, a Long timestamp,
 * code, count, active and deleted flags, email, phone, a version and two char codes. Every field
 * has one plain getter and one plain setter, and no value is derived from another.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccount extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long id;

    @SerializedName("a2")
    Long ownerId;

    @SerializedName("a3")
    String name;

    @SerializedName("a4")
    Long parentId;

    /**
     * A plain Long number rather than a date type, so any conversion to time is left to the
     * caller.
     */
    @SerializedName("a5")
    Long timestamp;

    @SerializedName("a6")
    String code;

    @SerializedName("a7")
    Integer count;

    /**
     * active and deleted are primitives, so an account read without their keys has both false.
     */
    @SerializedName("a8")
    boolean active;

    @SerializedName("a9")
    String email;

    @SerializedName("a10")
    String phone;

    /**
     * Boxed, so an account without the a11 key has a null version rather than zero.
     */
    @SerializedName("a11")
    Long version;

    /**
     * grade and status are primitive chars, so an account built without them holds the zero char,
     * not null.
     */
    @SerializedName("a12")
    char grade;

    @SerializedName("a13")
    char status;

    @SerializedName("a14")
    boolean deleted;

    public UserAccount() {}

    public void setGrade(char grade) {
        this.grade = grade;
    }

    public Integer getCount() {
        return count;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public char getStatus() {
        return status;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Long getVersion() {
        return version;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Long getParentId() {
        return parentId;
    }



    public char getGrade() {
        return grade;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The argument is ignored; every field keeps its default, as with the no-argument constructor.
     */
    public UserAccount(int i) {}
}
