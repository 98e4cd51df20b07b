/*
 * Holds 21 string fields that Gson maps from keys a1 to a21, and serves two uses at once: plain
 * contact and address accessors, and aliases that read and write the same fields under
 * profile-choice names. Because the aliases share storage, a write under one name shows up under
 * every other name for that field; for example, setBodyType writes state, which getState and
 * getBodyType both return. Six further fields without JSON keys hold choices that have no slot
 * among the 21, and no setter in this class writes them.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactDetails extends BaseModel implements Serializable {

    /**
     * Gson fills each field from its JSON key, so every alias accessor below depends on which key
     * lands in which field. The profile-choice names are only methods and have no keys of their
     * own.
     */
    private @SerializedName("a1") String recipient;
    private @SerializedName("a2") String line1;
    private @SerializedName("a3") String line2;
    private @SerializedName("a4") String postalCode;
    private @SerializedName("a5") String city;
    private @SerializedName("a6") String state;
    private @SerializedName("a7") String phone;
    private @SerializedName("a8") String fax;
    private @SerializedName("a9") String website;
    private @SerializedName("a10") String company;
    private @SerializedName("a11") String department;
    /**
     * Read under four names: getTitle, getMaritalStatus, getRelationship and getRelationshipType.
     * setTitle and setRelationshipType both write it.
     */
    private @SerializedName("a12") String title;
    private @SerializedName("a13") String mobile;
    private @SerializedName("a14") String workEmail;
    private @SerializedName("a15") String homeEmail;
    private @SerializedName("a16") String personalUrl;
    private @SerializedName("a17") String twitter;
    private @SerializedName("a18") String facebook;
    private @SerializedName("a19") String linkedin;
    private @SerializedName("a20") String nickname;
    private @SerializedName("a21") String notes;

    /**
     * Plain accessors for the contact fields. Every one of the 21 fields also has an alias setter
     * further down, so any value read here can have been written under a profile-choice name.
     */
    public final String getLine1() { return this.line1; }
    public final void setLine1(String line1) { this.line1 = line1; }
    public final String getLine2() { return this.line2; }
    public final void setLine2(String line2) { this.line2 = line2; }
    public final String getPostalCode() { return this.postalCode; }
    public final void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public final String getCity() { return this.city; }
    public final void setCity(String city) { this.city = city; }
    public final String getState() { return this.state; }
    public final void setState(String state) { this.state = state; }
    public final String getPhone() { return this.phone; }
    public final void setPhone(String phone) { this.phone = phone; }
    public final String getFax() { return this.fax; }
    public final void setFax(String fax) { this.fax = fax; }
    public final String getWebsite() { return this.website; }
    public final void setWebsite(String website) { this.website = website; }
    public final String getCompany() { return this.company; }
    public final void setCompany(String company) { this.company = company; }
    public final String getDepartment() { return this.department; }
    public final void setDepartment(String department) { this.department = department; }
    public final String getRecipient() { return this.recipient; }
    public final void setRecipient(String recipient) { this.recipient = recipient; }
    public final String getNotes() { return this.notes; }
    public final void setNotes(String notes) { this.notes = notes; }
    public final String getNickname() { return this.nickname; }
    public final void setNickname(String nickname) { this.nickname = nickname; }
    public final String getMobile() { return this.mobile; }
    public final void setMobile(String mobile) { this.mobile = mobile; }
    public final String getTitle() { return this.title; }
    public final void setTitle(String title) { this.title = title; }
    public final String getWorkEmail() { return this.workEmail; }
    public final void setWorkEmail(String workEmail) { this.workEmail = workEmail; }
    public final String getHomeEmail() { return this.homeEmail; }
    public final void setHomeEmail(String homeEmail) { this.homeEmail = homeEmail; }
    public final String getPersonalUrl() { return this.personalUrl; }
    public final void setPersonalUrl(String personalUrl) { this.personalUrl = personalUrl; }
    public final String getFacebook() { return facebook; }
    public final void setFacebook(String facebook) { this.facebook = facebook; }
    public final String getTwitter() { return twitter; }
    public final void setTwitter(String twitter) { this.twitter = twitter; }
    public final String getLinkedin() { return linkedin; }
    public final void setLinkedin(String linkedin) { this.linkedin = linkedin; }

    // Choices that personSelect does not carry.
    String height;
    String weight;
    String pets;
    String children;
    String politics;
    String interests;

    // The profile's choices under the names of their keys (bodyType, eyeColorType, ...), as
    // parsePerson fills them from personSelect.
    public final String getLanguage() { return recipient; }
    /**
     * getIncome reads line1, the same value as getLine1 and getAnnualIncomeType. setLine1 and
     * setAnnualIncomeType each overwrite what the other stored.
     */
    public final String getIncome() { return line1; }
    /**
     * getBodyType and getState both read state, and setBodyType and setState both write it.
     */
    public final String getBodyType() { return state; }
    public final String getEducation() { return phone; }
    public final String getEthnicity() { return fax; }
    public final String getEyeColor() { return website; }
    public final String getHairColor() { return department; }
    public final String getMaritalStatus() { return title; }
    public final String getRelationship() { return title; }
    public final String getReligion() { return workEmail; }
    public final String getLookingFor() { return personalUrl; }
    public final String getZodiac() { return twitter; }
    public final String getDrinking() { return linkedin; }
    public final String getSmoking() { return facebook; }
    /**
     * getOccupation, getOccupationType and getNickname all return nickname, so setNickname and
     * setOccupationType overwrite each other.
     */
    public final String getOccupation() { return nickname; }
    /**
     * getHeight through getInterests read the six unkeyed fields. These stay null unless code in
     * this package assigns them directly, since this class has no setters for them.
     */
    public final String getHeight() { return height; }
    public final String getWeight() { return weight; }
    public final String getPets() { return pets; }
    public final String getChildren() { return children; }
    public final String getPolitics() { return politics; }
    public final String getInterests() { return interests; }

    // The same choices under the names of their keys in personSelect.
    public final String getLanguageType() { return recipient; }
    public final String getAnnualIncomeType() { return line1; }
    /**
     * getAppearanceType, getBestFeatureType, getBodyArtType, getEyeWearType, getOrientationType,
     * getRelocationType and getLivingType reuse line2, postalCode, city, company, mobile,
     * homeEmail and notes. None of these fields has a counterpart in the group above, so only
     * these getters and the plain contact getters reach those values.
     */
    public final String getAppearanceType() { return line2; }
    public final String getBestFeatureType() { return postalCode; }
    public final String getBodyArtType() { return city; }
    public final String getEducationType() { return phone; }
    public final String getEthnicityType() { return fax; }
    public final String getEyeColorType() { return website; }
    public final String getEyeWearType() { return company; }
    public final String getHairColorType() { return department; }
    public final String getRelationshipType() { return title; }
    public final String getOrientationType() { return mobile; }
    public final String getReligionType() { return workEmail; }
    public final String getRelocationType() { return homeEmail; }
    public final String getSeekingRelationshipType() { return personalUrl; }
    public final String getStarSignType() { return twitter; }
    public final String getDrinkingType() { return linkedin; }
    public final String getSmokingType() { return facebook; }
    public final String getOccupationType() { return nickname; }
    public final String getLivingType() { return notes; }

    /**
     * Each setter writes the field its matching getter reads. For example, setStarSignType("x")
     * makes getStarSignType, getZodiac and getTwitter all return "x", and a later setTwitter
     * replaces it for all three.
     */
    public final void setLanguageType(String value) { this.recipient = value; }
    public final void setAnnualIncomeType(String value) { this.line1 = value; }
    public final void setAppearanceType(String value) { this.line2 = value; }
    public final void setBestFeatureType(String value) { this.postalCode = value; }
    public final void setBodyArtType(String value) { this.city = value; }
    /**
     * This is the only setter in this group without the Type suffix; its value comes back through
     * getBodyType and getState.
     */
    public final void setBodyType(String value) { this.state = value; }
    public final void setEducationType(String value) { this.phone = value; }
    public final void setEthnicityType(String value) { this.fax = value; }
    public final void setEyeColorType(String value) { this.website = value; }
    public final void setEyeWearType(String value) { this.company = value; }
    public final void setHairColorType(String value) { this.department = value; }
    public final void setRelationshipType(String value) { this.title = value; }
    public final void setOrientationType(String value) { this.mobile = value; }
    public final void setReligionType(String value) { this.workEmail = value; }
    public final void setRelocationType(String value) { this.homeEmail = value; }
    public final void setSeekingRelationshipType(String value) { this.personalUrl = value; }
    public final void setStarSignType(String value) { this.twitter = value; }
    public final void setDrinkingType(String value) { this.linkedin = value; }
    public final void setSmokingType(String value) { this.facebook = value; }
    public final void setOccupationType(String value) { this.nickname = value; }
    public final void setLivingType(String value) { this.notes = value; }
}
