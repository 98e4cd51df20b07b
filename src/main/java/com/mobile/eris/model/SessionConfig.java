/*
 * Holds Gson-mapped settings under keys a1 to a33, with -1 as the default for most ints and "-1"
 * for several strings, and timeout starting at 12000. The later setters and getters reuse these
 * fields as search filters and as city and country lookups, so one field can carry two meanings:
 * after setMinAge(18), getVersion returns 18. getTimeout and setTimeout clamp to the same range,
 * so any timeout read through getTimeout lies between 10 and 12000 however it was stored, and
 * setDistance goes through the same clamp.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionConfig extends BaseModel implements Serializable {

	/**
	 * Defaults to -1; setMinAge stores into this field, and setMaxAge stores into revision.
	 */
	@SerializedName("a1") int version = -1;
	@SerializedName("a2")  int revision = -1;
	/**
	 * setGender writes here, so getCountry returns the gender afterwards.
	 */
	@SerializedName("a3") String country = "-1";
	/**
	 * getCountryCode reads this same phone field.
	 */
	@SerializedName("a4") String phone = "-1";
	/**
	 * setCity writes here and getCityCode reads it, so getEmail and getCityCode return the same
	 * string.
	 */
	@SerializedName("a5") String email = "-1";
	@SerializedName("a6") int retryCount = -1;
	@SerializedName("a7") int pageSize = -1;
	/**
	 * setMinWeight and setMinValue both write offset, and setMaxWeight and setMaxValue both write
	 * limit, so the later call wins.
	 */
	@SerializedName("a8") int offset = -1;	
	@SerializedName("a9") int limit = -1;	
	
	@SerializedName("a10") String locale = "-1";	
	@SerializedName("a11") String timezone = "-1";	
	@SerializedName("a12") String region = "-1";	
	/**
	 * setHasPhoto writes notifyOn and setHasVideo writes shareOn.
	 */
	@SerializedName("a14") boolean notifyOn = false;	
	@SerializedName("a15") boolean shareOn = false;
	@SerializedName("a16") boolean debug = false;	 
	/**
	 * setShowOnlyNew writes this flag.
	 */
	@SerializedName("a17") boolean verbose = false;
	@SerializedName("a18") boolean strict = false;	
	
	@SerializedName("a19") String tagline;	
	@SerializedName("a20") String greeting = "";	
	/**
	 * Starts at 12000, the top of the clamp range. A deserialized value does not go through
	 * setTimeout, but getTimeout clamps it on read.
	 */
	@SerializedName("a21") int timeout = 12000;
	@SerializedName("a22") int maxSize = -1;
	@SerializedName("a23") int minSize = -1;
	@SerializedName("a24") String sortOrder = "D";
	@SerializedName("a25") List<EntryItem> entries;
	@SerializedName("a26") String footer = "";
	/**
	 * getCityId reads this field.
	 */
	@SerializedName("a27") Long expiresAt = null;
	@SerializedName("a28") String title = "";
	@SerializedName("a29") String caption = "";
	
	@SerializedName("a30") String avatarUrl;
	@SerializedName("a31") boolean premium;
	@SerializedName("a32") double latitude = 0;
	@SerializedName("a33") double longitude = 0;	
	
	public SessionConfig() {}
	
	public final boolean isVerbose() { return verbose; }

	public final boolean isNotifyOn() { return notifyOn; }
	public final boolean isShareOn() { return shareOn; }

	public final int getVersion() { return version; }
	public final int getRevision() { return revision; }
	public final String getCaption() { return caption; }
	public final String getEmail() { return email; }
	public final String getAvatarUrl() { return avatarUrl; }
	public final String getPhone() { return phone; }
	// Clamped to 10..12000 and rounded down to a multiple of 10
	public final int getTimeout() {		
		// For example, 5 becomes 10, 12345 becomes 12000, -7 becomes 10 and 1234 becomes 1230.
		int val = timeout;		
		if (val < 10) val = 10;
		if (val > 12000) val = 12000;
		// Integer division drops the last digit, and the next line restores the scale: 1234 / 10 =
		// 123, then 123 * 10 = 1230.
		val /= 10;
		val *= 10;		
		// After the two steps above, val is a multiple of 10, so this returns val.
		return (val % 10 == 0) ? val : 12000;
	}
	
	public final int getRetryCount() { return retryCount; }
	public final int getPageSize() { return pageSize; }
	public final String getGreeting() { return greeting; }
	public final int getMaxSize() { return maxSize; }
	public final int getMinSize() { return minSize; }
	public final double getLatitude() { return latitude; }
	public final double getLongitude() { return longitude; }
	
	public final Long getExpiresAt() { return expiresAt; }
	public final String getTitle() { return title; }
	public final String getRegion() { return region; }
	public final String getTimezone() { return timezone; }
	public final String getFooter() { return footer; }
	public final String getLocale() { return locale; }
	public final String getCountry() { return country; }
	public final String getTagline() { return tagline; }
	public final boolean isPremium() { return premium; }
	public final String getSortOrder() { return sortOrder; }
	public final int getOffset() { return offset; }
	public final int getLimit() { return limit; }
	
	public final void setVerbose(boolean verbose) { this.verbose = verbose; }
	public final void setVersion(int version) { this.version = version; }

	public final void setRevision(int revision) { this.revision = revision; }
	public final void setPremium(boolean premium) { this.premium = premium; }
	public final void setEntries(ArrayList entries) { this.entries = entries; }
	public final void setCaption(String caption) { this.caption = caption; }
	
	public final void setEmail(String email) { this.email = email; }
	public final void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
	public final void setPhone(String phone) { this.phone = phone; }
	// Clamped to 10..12000 and rounded down to a multiple of 10
	public final void setTimeout(int timeout) {
		int val = timeout;
		if (val < 10) val = 10;
		if (val > 12000) val = 12000;
		val /= 10;
		val *= 10;
		// The stored value is already clamped, so getTimeout returns it unchanged.
		this.timeout = (val % 10 == 0) ? val : 12000;
	}

	public final void setNotifyOn(boolean notifyOn) { this.notifyOn = notifyOn; }
	public final void setShareOn(boolean shareOn) { this.shareOn = shareOn; }
	public final void setDebug(boolean debug) { this.debug = debug; }
	
	public final void setRetryCount(int retryCount) { this.retryCount = retryCount; }
	public final void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public final void setGreeting(String greeting) { this.greeting = greeting; }
	public final void setOffset(int offset) { this.offset = offset; }
	public final void setLimit(int limit) { this.limit = limit; }
	
	public final void setLatitude(double latitude) { this.latitude = latitude; }
	public final void setLongitude(double longitude) { this.longitude = longitude; }
	public final void setExpiresAt(Long expiresAt) { this.expiresAt = expiresAt; }
	
	public final void setTitle(String title) { this.title = title; }
	public final void setRegion(String region) { this.region = region; }	
	public final void setTimezone(String timezone) { this.timezone = timezone; }	
	public final void setFooter(String footer) { this.footer = footer; }	
	
	public final void setLocale(String locale) { this.locale = locale; }	
	public final void setCountry(String country) { this.country = country; }	
	public final void setTagline(String tagline) { this.tagline = tagline; }

	// Not sent with the search.
	boolean showDeletedProfiles;

	// The search filters under the names of their server keys; PersonListTask.buildQueryString
	// shows which field each key is sent from.
	public final void setMinAge(int minAge) { this.version = minAge; }
	/**
	 * The height setters reuse retryCount and pageSize the same way the age setters reuse version
	 * and revision.
	 */
	public final void setMaxAge(int maxAge) { this.revision = maxAge; }
	public final void setMinHeight(int minHeight) { this.retryCount = minHeight; }
	public final void setMaxHeight(int maxHeight) { this.pageSize = maxHeight; }
	public final void setMinWeight(int minWeight) { this.offset = minWeight; }
	public final void setMaxWeight(int maxWeight) { this.limit = maxWeight; }
	public final void setMinValue(int minValue) { this.offset = minValue; }
	public final void setMaxValue(int maxValue) { this.limit = maxValue; }
	/**
	 * Stored through the timeout clamp: a distance of 25 becomes 20, 0 becomes 10 and 50000
	 * becomes 12000.
	 */
	public final void setDistance(int distance) { setTimeout(distance); }
	public final void setGender(String gender) { this.country = gender; }
	public final void setCity(String cityCode) { this.email = cityCode; }
	/**
	 * Writes region, so getRegion then returns the online status.
	 */
	public final void setOnlineStatus(String onlineStatus) { this.region = onlineStatus; }
	public final void setHasPhoto(boolean hasPhoto) { this.notifyOn = hasPhoto; }
	public final void setHasVideo(boolean hasVideo) { this.shareOn = hasVideo; }
	public final void setShowOnlyNew(boolean showOnlyNew) { this.verbose = showOnlyNew; }
	/**
	 * The only setter here that writes a field of its own.
	 */
	public final void setShowDeletedProfiles(boolean show) { this.showDeletedProfiles = show; }
	/**
	 * setOrientation writes timezone, setRelationshipStatus writes locale, setKeyword writes
	 * greeting and setUid writes tagline.
	 */
	public final void setOrientation(String orientation) { this.timezone = orientation; }
	public final void setRelationshipStatus(String relationshipStatus) { this.locale = relationshipStatus; }
	public final void setKeyword(String keyword) { this.greeting = keyword; }
	public final void setUid(String uid) { this.tagline = uid; }
	public final Long getCityId() { return expiresAt; }
	public final String getCityCode() { return email; }
	/**
	 * getCityName reads caption and getCountryName reads avatarUrl, so they return whatever those
	 * fields hold.
	 */
	public final String getCityName() { return caption; }
	public final String getCountryCode() { return phone; }
	public final String getCountryName() { return avatarUrl; }
}
