/*
 * Holds one person's profile as Gson maps it from keys a1 to a68, and exposes most fields under
 * several names, so one field often backs many accessors: userId answers getId, getProfileId and
 * getUniqueId, and settings answers getPrivacySettings, getBlockInfo, getRelation and
 * getAccessStatus. Because aliases share storage, the order of writes through different setters
 * decides what every alias returns. A few methods derive values instead of returning a field:
 * setDateOfBirth recomputes age, setLinks merges status into and reorders the link array, the
 * status tests compare status with fixed strings, the premium and restriction tests compare
 * timestamps with DateUtils.now(), and the current-user tests read AppSession.
 */
package com.mobile.eris.model;

import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Order extends BaseModel implements Serializable {

    @SerializedName("a1") Long userId;
    @SerializedName("a2") Long parentId;
    @SerializedName("a3") Long creatorId;
    @SerializedName("a4") String name;
    @SerializedName("a5") String type;
    @SerializedName("a6") String identifier;
    @SerializedName("a7") String kind;
    @SerializedName("a8") String mobile;
    @SerializedName("a9") String url;
    @SerializedName("a10") Timestamp dateOfBirth;
    @SerializedName("a11") Integer age;
    @SerializedName("a12") Integer level;
    @SerializedName("a13") Integer grade;
    @SerializedName("a14") Integer score;
    @SerializedName("a15") UserProfile3[] links;
    @SerializedName("a16") UserProfile3[] attachments;
    @SerializedName("a17") String firstName;
    @SerializedName("a18") String lastName;
    @SerializedName("a19") String prefix;
    @SerializedName("a20") String suffix;
    @SerializedName("a21") Timestamp createdAt;
    @SerializedName("a22") Timestamp updatedAt;
    @SerializedName("a23") Timestamp deletedAt;
    @SerializedName("a24") Timestamp expiresAt;
    @SerializedName("a25") Integer priority;
    @SerializedName("a26") Integer sortOrder;
    // retries and limit start at 0, and Gson keeps that 0 when the key is absent because the class
    // has a no-argument constructor. Every other Integer, Long and Double field starts null.
    @SerializedName("a27") Integer retries = 0;
    @SerializedName("a28") Integer limit = 0;
    @SerializedName("a29") Double latitude;
    @SerializedName("a30") Double longitude;
    @SerializedName("a31") Integer rating;
    @SerializedName("a32") String summary;
    @SerializedName("a33") String status;
    @SerializedName("a34") Timestamp startedAt;
    @SerializedName("a35") Timestamp endedAt;
    @SerializedName("a36") Integer count;
    @SerializedName("a37") String note;
    @SerializedName("a38") String reference;
    @SerializedName("a39") String description;
    @SerializedName("a40") String address;
    @SerializedName("a41") String category;
    @SerializedName("a42") String phone;
    @SerializedName("a43") String email;
    @SerializedName("a44") String nickname;
    @SerializedName("a45") String message;
    @SerializedName("a46") String region;
    @SerializedName("a47") String city;
    @SerializedName("a48") String country;
    @SerializedName("a49") Long version;
    @SerializedName("a50") String unit;
    @SerializedName("a51") String tag;
    @SerializedName("a52") String zone;
    // Read by getOwner and getProfile, and through it by getSelectedSeekingRelationships and
    // getRelationType. Those two return null while this is null instead of throwing.
    @SerializedName("a53") ContactDetails owner;
    @SerializedName("a54") List<Article> children;
    @SerializedName("a56") PrivacySettings settings;
    @SerializedName("a57") String modifiedBy;
    @SerializedName("a58") String label;
    @SerializedName("a59") String alias;
    @SerializedName("a60") String extra;
    @SerializedName("a61") String link;
    // Backs three names: setPinned writes it, isAgeHidden returns it, and isAccessible returns
    // true whenever it is set, whatever the session user. OrderSummary.toOrder also sets it from
    // its accessible flag.
    @SerializedName("a62") boolean pinned;
    @SerializedName("a63") NodeRecord handler;
    @SerializedName("a64") PeriodRecord listener;
    @SerializedName("a65") String badge;
    @SerializedName("a66") LimitSettings host;
    @SerializedName("a67") List<ItemRecord> items;
    @SerializedName("a68") boolean active;

    public final Long getUserId() { return userId; }
    public final void setUserId(Long userId) { this.userId = userId; }
    public final Long getParentId() { return parentId; }
    public final void setParentId(Long parentId) { this.parentId = parentId; }
    public final Long getCreatorId() { return creatorId; }
    public final void setCreatorId(Long creatorId) { this.creatorId = creatorId; }
    public final String getName() { return name; }
    public final void setName(String name) { this.name = name; }
    public final String getType() { return type; }
    public final void setType(String type) { this.type = type; }
    public final String getIdentifier() { return identifier; }
    public final void setIdentifier(String identifier) { this.identifier = identifier; }
    public final String getKind() { return this.kind; }
    public final void setKind(String kind) { this.kind = kind; }
    public final String getMobile() { return mobile; }
    public final void setMobile(String mobile) { this.mobile = mobile; }
    public final String getUrl() { return url; }
    public final void setUrl(String url) { this.url = url; }
    public final Integer getAge() { return age; }
    public final void setAge(Integer age) { this.age = age; }
    // Replaces a null level with 0 and stores that 0, so this getter changes the object. After
    // setLevel(null), the first call returns 0 and the field stays 0.
    public final Integer getLevel() { if (level == null) level = 0; return level; }
    public final void setLevel(Integer level) { this.level = level; }
    public final Integer getGrade() { return grade; }
    public final void setGrade(Integer grade) { this.grade = grade; }
    public final Integer getScore() { return score; }
    public final void setScore(Integer score) { this.score = score; }
    public final Integer getRating() { return rating; }
    public final void setRating(Integer rating) { this.rating = rating; }
    public final UserProfile3[] getLinks() { return links; }
    // Stores the new array before any other step, so it is kept even if a later step throws, and a
    // null array is stored with nothing else done. It then gives status "A" to new entries that
    // match a previous "A" entry by userId. Finally it moves the first entry whose userId equals
    // parentId to index 0, keeping the others in their old order behind it. The moves write into
    // the array passed in, so the caller's array is reordered too. Example: with parentId 7,
    // entries with userIds [5, 7, 9] end as [7, 5, 9].
    public final void setLinks(UserProfile3[] links) {
        try {
            UserProfile3[] previous = this.links;
            this.links = links;
            // carry the "A" status over from the previous entries of the same user
            if (links != null && links.length > 0 && previous != null && previous.length > 0) {
                for (UserProfile3 member : links) {
                    for (UserProfile3 p : previous) {
                        // A new entry that holds a different status is overwritten with "A". A new
                        // entry with a null userId never matches, and the break stops at the first
                        // matching previous entry.
                        if (member.userId != null && member.userId.equals(p.userId) && "A".equals(p.status)) {
                            member.status = p.status;
                            break;
                        }
                    }
                }
            }
            // move the parent's entry to the front
            if (parentId != null && this.links != null) {
                ArrayList<UserProfile3> list = new ArrayList<>();
                for (UserProfile3 p : this.links) {
                    if (parentId.equals(p.userId)) {
                        list.add(p);
                        break;
                    }
                }
                for (UserProfile3 p : this.links) {
                    if (!parentId.equals(p.userId)) {
                        list.add(p);
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    this.links[i] = list.get(i);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null element in either array, is logged through
            // CrashReporter and swallowed. this.links stays set, and the steps not yet done are
            // skipped.
            CrashReporter.instance.logError(e, true);
        }
    }
    public final UserProfile3[] getAttachments() { return attachments; }
    public final void setAttachments(UserProfile3[] attachments) { this.attachments = attachments; }
    public final String getFirstName() { return firstName; }
    public final void setFirstName(String firstName) { this.firstName = firstName; }
    public final String getLastName() { return lastName; }
    public final void setLastName(String lastName) { this.lastName = lastName; }
    public final String getPrefix() { return prefix; }
    public final void setPrefix(String prefix) { this.prefix = prefix; }
    public final String getSuffix() { return suffix; }
    public final void setSuffix(String suffix) { this.suffix = suffix; }
    public final void setCreatedAt(Timestamp createdAt) { this.createdAt = createdAt; }
    public final void setUpdatedAt(Timestamp updatedAt) { this.updatedAt = updatedAt; }
    public final Timestamp getDeletedAt() { return deletedAt; }
    public final void setDeletedAt(Timestamp deletedAt) { this.deletedAt = deletedAt; }
    public final Timestamp getExpiresAt() { return expiresAt; }
    public final void setExpiresAt(Timestamp expiresAt) { this.expiresAt = expiresAt; }
    public final Integer getPriority() { return priority; }
    public final void setPriority(Integer priority) { this.priority = priority; }
    public final Integer getSortOrder() { return sortOrder; }
    public final void setSortOrder(Integer sortOrder) { this.sortOrder = sortOrder; }
    public final void setRetries(Integer retries) { this.retries = retries; }
    public final Integer getLimit() { return limit; }
    public final void setLimit(Integer limit) { this.limit = limit; }
    public final Double getLatitude() { return latitude; }
    public final void setLatitude(Double latitude) { this.latitude = latitude; }
    public final Double getLongitude() { return longitude; }
    public final void setLongitude(Double longitude) { this.longitude = longitude; }
    public final String getSummary() { return summary; }
    public final void setSummary(String summary) { this.summary = summary; }
    public final String getStatus() { return status; }
    public final void setStatus(String status) { this.status = status; }
    // Each status test calls equals on a literal, so a null status makes it false instead of
    // throwing.
    public final boolean isGuest() { return "X".equals(status); }
    // False when userId, the session's userProfile or its profile is null. Otherwise the ids are
    // compared with Long.equals, so equal ids held in different Long objects still match.
    public final boolean isCurrentUser() { return userId != null && AppSession.instance.userProfile != null && AppSession.instance.userProfile.profile != null && userId.equals(AppSession.instance.userProfile.profile.userId); }
    public final boolean isRejected() { return "R".equals(status); }
    public final boolean isCancelled() { return "G".equals(status); }
    // Pinned orders are always accessible. Otherwise the order must belong to the session user,
    // and that check gives false when no session profile is loaded.
    public final boolean isAccessible() { if (this.pinned || (this.userId != null && AppSession.instance.userProfile != null && AppSession.instance.userProfile.profile != null && this.userId.equals(AppSession.instance.userProfile.profile.userId))) return true; return false; }
    public final Timestamp getDateOfBirth() { return dateOfBirth; }
    // The age is a snapshot taken from DateUtils.now() at the time of the call and is not updated
    // later; a null date clears age to null. setBirthDate delegates here, so both names keep age
    // in step with the date.
    public final void setDateOfBirth(Timestamp dob) {
        this.dateOfBirth = dob;
        Locale locale = DateUtils.appLocale;
        // age in whole years as of today
        Integer years;
        if (dob == null) {
            years = null;
        } else {
            Calendar birth = new GregorianCalendar();
            Calendar today = new GregorianCalendar();
            birth.setTime(dob);
            today.setTime(DateUtils.now());
            // Subtracts a year when today's month and day come before the birth month and day. Example:
            // born on 19 July 1990, today is 29 May 2024, so 2024 - 1990 - 1 = 33.
            int offset = (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) ? -1 : 0;
            // On the birthday itself the day test is not less-than, so the offset is 0: born 29
            // May 1990, today 29 May 2024 gives 34.
            years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR) + offset;
        }
        this.age = years;
    }
    public final Timestamp getStartedAt() { return startedAt; }
    public final void setStartedAt(Timestamp startedAt) { this.startedAt = startedAt; }
    public final Timestamp getEndedAt() { return endedAt; }
    public final void setEndedAt(Timestamp endedAt) { this.endedAt = endedAt; }
    public final void setCount(Integer count) { this.count = count; }
    public final String getNote() { return note; }
    public final void setNote(String note) { this.note = note; }
    public final String getReference() { return reference; }
    public final void setReference(String reference) { this.reference = reference; }
    public final String getDescription() { return description; }
    public final void setDescription(String description) { this.description = description; }
    public final String getAddress() { return address; }
    public final void setAddress(String address) { this.address = address; }
    public final String getCategory() { return category; }
    public final void setCategory(String category) { this.category = category; }
    public final String getPhone() { return phone; }
    public final void setPhone(String phone) { this.phone = phone; }
    public final String getEmail() { return email; }
    public final void setEmail(String email) { this.email = email; }
    public final void setNickname(String nickname) { this.nickname = nickname; }
    public final String getMessage() { return message; }
    public final void setMessage(String message) { this.message = message; }
    public final String getRegion() { return region; }
    public final void setRegion(String region) { this.region = region; }
    public final String getCity() { return city; }
    public final void setCity(String city) { this.city = city; }
    public final String getCountry() { return country; }
    public final void setCountry(String country) { this.country = country; }
    public final Long getVersion() { return version; }
    public final void setVersion(Long version) { this.version = version; }
    public final void setUnit(String unit) { this.unit = unit; }
    public final void setTag(String tag) { this.tag = tag; }
    public final String getZone() { return zone; }
    public final void setZone(String zone) { this.zone = zone; }
    public final ContactDetails getOwner() { return this.owner; }
    public final void setOwner(ContactDetails owner) { this.owner = owner; }
    // Returns the raw list, so callers get its elements as Object; getSettings returns the same
    // list typed as List<Article>.
    public final List getChildren() { return this.children; }
    // Stores a raw ArrayList into the List<Article> field without checking element types. An
    // element of another type fails only when it is read as an Article.
    public final void setChildren(ArrayList children) { this.children = children; }
    // The app reads the user settings (children) under this name; getPrivacySettings gives settings.
    public final List<Article> getSettings() { return children; }
    public final void setSettings(PrivacySettings settings) { this.settings = settings; }
    public final String getModifiedBy() { return this.modifiedBy; }
    public final void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }
    public final String getLabel() { return this.label; }
    public final void setLabel(String label) { this.label = label; }
    public final String getLink() { return link; }
    public final void setLink(String link) { this.link = link; }
    public final void setPinned(boolean pinned) { this.pinned = pinned; }
    public final NodeRecord getHandler() { return handler; }
    public final void setHandler(NodeRecord handler) { this.handler = handler; }
    public final PeriodRecord getListener() { return listener; }
    public final void setListener(PeriodRecord listener) { this.listener = listener; }
    public final String getExtra() { return this.extra; }
    public final void setExtra(String extra) { this.extra = extra; }
    public final void setAlias(String alias) { this.alias = alias; }
    public final String getBadge() { return badge; }
    public final void setBadge(String badge) { this.badge = badge; }
    public final LimitSettings getHost() { return host; }
    public final void setHost(LimitSettings host) { this.host = host; }
    public final boolean isActive() { return this.active; }
    public final void setActive(boolean active) { this.active = active; }
    public final List getItems() { return items; }
    // Stores any CopyOnWriteArrayList, unchecked, as List<ItemRecord>; getItems and getStories
    // return that same list object.
    public final void setItems(CopyOnWriteArrayList items) { this.items = items; }

    // Fields that the parser does not fill; the rest of the app sets and reads them.
    UserProfile3[] mediaFiles;
    String avatar;
    String image;
    String token;
    String sessionKey;
    String deviceToken;
    String cityCode;
    String details;
    Long gestureId;
    Long userType;
    Long locationTimestamp;
    Integer mode;
    boolean hidden;
    boolean official;
    boolean anonymous;
    boolean highlighted;
    boolean privileged;
    boolean group;
    boolean live;

    // The app reads these under the names of the server's keys; the parser (parsePerson) shows
    // which field holds each key.
    public final Long getId() { return userId; }
    // Writes userId, so one call changes getId, getProfileId, getAccountId, getUniqueId and
    // getUserId together, along with isCurrentUser and isLoggedIn. For example, setId(5L) makes
    // each of those getters return 5.
    public final void setId(Long id) { this.userId = id; }
    public final Long getProfileId() { return userId; }
    public final Long getAccountId() { return userId; }
    public final Long getLastSeen() { return userId; }
    // parentId also decides which entry setLinks moves to the front. Changing the photo through
    // setProfilePhotoId or setParentId therefore reorders links only on the next setLinks call.
    public final Long getProfilePhotoId() { return parentId; }
    public final Long getMainPhotoId() { return parentId; }
    // creatorId backs getAvatarId, getAdminId and getCreatorId.
    public final void setAvatarId(Long avatarId) { this.creatorId = avatarId; }
    public final Long getAvatarId() { return creatorId; }
    // The avatar as the room's messages name it beside the profile photo (<aid> after <pid>: WebSocket.send).
    public final Long getAdminId() { return creatorId; }
    // The id a purchase is tagged with (developer payload "U" + id).
    public final Long getUniqueId() { return userId; }
    public final Timestamp getBirthDate() { return dateOfBirth; }
    public final String getSex() { return identifier; }
    // identifier backs getSex, getGender, getNameStyle and getIdentifier; setSex, setGender and
    // setIdentifier all write it.
    public final void setSex(String sex) { this.identifier = sex; }
    public final String getGender() { return identifier; }
    public final String getNameStyle() { return identifier; }
    public final String getNameSuffix() { return badge; }
    public final Integer getIconType() { return grade; }
    public final String getProfession() { return lastName; }
    // getProfession, getAboutMe and getAboutOpponent read lastName, prefix and suffix, so
    // getLastName, getPrefix and getSuffix return the same texts.
    public final String getAboutMe() { return prefix; }
    public final String getAboutOpponent() { return suffix; }
    // Height and weight are stored in priority and sortOrder, so setPriority and setSortOrder
    // change them too.
    public final Integer getHeight() { return priority; }
    public final Integer getWeight() { return sortOrder; }
    // These profile texts reuse note, reference, description, address, category and phone. The
    // editor setters below, such as setInterests and setBooks, write the same fields.
    public final String getInterests() { return note; }
    public final String getActivities() { return reference; }
    public final String getMusic() { return description; }
    public final String getTvShows() { return address; }
    public final String getMovies() { return category; }
    public final String getBooks() { return phone; }
    // getCountryCode and getCity share one field, so setCountryCode overwrites what setCity
    // stored, and OrderSummary copies it as its city. The city name comes from message instead,
    // shared by getCityName and getMessage.
    public final String getCountryCode() { return city; }
    public final void setCountryCode(String countryCode) { this.city = countryCode; }
    public final String getCityName() { return message; }
    public final String getCountryName() { return region; }
    public final Long getCityId() { return version; }
    // This is the same field as pinned, so an order with its age hidden also passes isAccessible
    // for any session user.
    public final boolean isAgeHidden() { return pinned; }
    public final String getUsername() { return type; }
    // url backs getUrl, getLanguage and getLanguageCode; setUrl and setLang both write it.
    public final String getLanguage() { return url; }
    public final String getLanguageCode() { return url; }
    public final String getAccountStatus() { return label; }
    // Compares label with "VE" exactly, so a null or differently cased label gives false.
    // getAccountStatus and getVerificationStatus return the raw label.
    public final boolean isVerified() { return "VE".equals(label); }
    // host backs getHost, getLimitSettings and getCounters; setHost and setLimitSettings both
    // write it.
    public final LimitSettings getLimitSettings() { return host; }
    public final void setLimitSettings(LimitSettings limitSettings) { this.host = limitSettings; }
    // settings backs getPrivacySettings, getBlockInfo, getRelation, getAccessStatus and
    // getCallState. Only setSettings writes it, while getSettings returns children instead.
    public final PrivacySettings getPrivacySettings() { return settings; }
    public final PrivacySettings getBlockInfo() { return settings; }
    public final PrivacySettings getRelation() { return settings; }
    public final NodeRecord getWallet() { return handler; }
    // Writes handler, which getWallet and getHandler return. isCurrentUser does not read handler,
    // so this call leaves it unchanged.
    public final void setCurrentUser(NodeRecord wallet) { this.handler = wallet; }
    public final PeriodRecord getPeriodRecord() { return listener; }
    public final void setPeriodRecord(PeriodRecord periodRecord) { this.listener = periodRecord; }
    // setPage, setPeriodRecord and setListener all write listener, which getCoins, getReferral,
    // getPeriodRecord and getListener return; the last call wins.
    public final void setPage(PeriodRecord page) { this.listener = page; }
    // Returns the same array as getLinks, in the order setLinks left it, with the parentId entry
    // first when one matched.
    public final UserProfile3[] getPhotos() { return links; }
    public final List<ItemRecord> getStories() { return items; }
    // The seeking and relationship choices are kept with the other selections in owner.
    public final String getSelectedSeekingRelationships() { return owner != null ? owner.getPersonalUrl() : null; }
    public final String getRelationType() { return owner != null ? owner.getTitle() : null; }
    // Membership and suspension run until their due dates (dueMembershipDate, dueSuspendDate).
    public final boolean isPremium() { return endedAt != null && endedAt.after(DateUtils.now()); }
    public final boolean isVip() { return isPremium(); }
    // Like isPremium, this is true only while startedAt lies strictly after DateUtils.now(); a
    // null date, or one equal to or before now, gives false. isBanned returns the same value.
    public final boolean isRestricted() { return startedAt != null && startedAt.after(DateUtils.now()); }
    public final boolean isBanned() { return isRestricted(); }
    // Needs a non-null userId and a status other than "X", so a null status counts as logged in
    // once userId is set. hasValidSession returns the same value.
    public final boolean isLoggedIn() { return userId != null && !isGuest(); }
    public final boolean hasValidSession() { return isLoggedIn(); }
    public final UserProfile3[] getMediaFiles() { return mediaFiles; }
    public final void setMediaFiles(UserProfile3[] mediaFiles) { this.mediaFiles = mediaFiles; }
    public final String getAvatar() { return avatar; }
    public final String getImage() { return image; }
    public final void setImage(String image) { this.image = image; }
    public final String getToken() { return token; }
    public final String getAuthKey() { return badge; } // the session token (setBadge) that the socket address carries
    public final String getSessionKey() { return sessionKey; }
    public final void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public final String getDeviceToken() { return deviceToken; }
    public final void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    public final String getCityCode() { return cityCode; }
    public final String getDetails() { return details; }
    public final Long getGestureId() { return gestureId; }
    public final Long getUserType() { return userType; }
    public final void setLocationTimestamp(Long locationTimestamp) { this.locationTimestamp = locationTimestamp; }
    public final Integer getMode() { return mode; }
    public final boolean isHidden() { return hidden; }
    public final boolean isOfficial() { return official; }
    public final boolean isAnonymous() { return anonymous; }
    public final boolean isHighlighted() { return highlighted; }
    public final boolean isPrivileged() { return privileged; }
    public final boolean isGroup() { return group; }
    public final boolean isLive() { return live; }
    // The user the live screen's pip gesture focused (TouchDispatcher).
    public Long focusedUserId;
    // The model holds no view of the focus: the screen redraws it; nothing to do here.
    public final void refreshFocus() { }
    // The model holds no source to reload from; the session's values stay as they are.
    public final void refresh() { }

    // The profile's choices (personSelect).
    public final ContactDetails getProfile() { return owner; }

    // What the viewer may do with this profile: the relation (restricted, pending, its message).
    public final PrivacySettings getAccessStatus() { return settings; }

    // Setters under the names of the server's keys, for the profile editor.
    public final void setAboutMe(String aboutMe) { this.prefix = aboutMe; }
    public final void setAboutOpponent(String aboutOpponent) { this.suffix = aboutOpponent; }
    public final void setActivities(String activities) { this.reference = activities; }
    // Goes through setDateOfBirth, unlike the other setters here that write fields directly, so
    // age is recomputed.
    public final void setBirthDate(Timestamp birthDate) { setDateOfBirth(birthDate); }
    public final void setBooks(String books) { this.phone = books; }
    public final void setHeight(Integer height) { this.priority = height; }
    public final void setWeight(Integer weight) { this.sortOrder = weight; }
    public final void setInterests(String interests) { this.note = interests; }
    public final void setLang(String lang) { this.url = lang; }
    public final void setMovies(String movies) { this.category = movies; }
    public final void setMusic(String music) { this.description = music; }
    // The value is kept in mobile, so getPassword and getMobile return the same string and
    // setMobile overwrites it.
    public final void setPassword(String password) { this.mobile = password; }
    public final void setProfession(String profession) { this.lastName = profession; }
    // setProfileHeader and setSexLongName write email and firstName, so getEmail and getFirstName
    // return those values.
    public final void setProfileHeader(String profileHeader) { this.email = profileHeader; }
    public final void setSexLongName(String sexLongName) { this.firstName = sexLongName; }
    public final void setTvShows(String tvShows) { this.address = tvShows; }
    // username lives in type, shared with getType, getUsername and setType.
    public final void setUsername(String username) { this.type = username; }

    // Set when the user's photo verification is approved.
    Timestamp verifiedDate;
    UserProfile3[] verificationPhotos;

    public final String getVerificationStatus() { return label; }
    public final Timestamp getVerifiedDate() { return verifiedDate; }
    public final UserProfile3[] getVerificationPhotos() { return verificationPhotos; }
    public final String getPassword() { return mobile; }
    public final Long getPhotoId() { return parentId; }
    public final void setProfilePhotoId(Long profilePhotoId) { this.parentId = profilePhotoId; }
    // Assigns links directly, skipping the status carry-over and parent-first ordering that
    // setLinks applies.
    public final void setPhotoIds(UserProfile3[] photos) { this.links = photos; }
    public final void setGender(String gender) { this.identifier = gender; }
    // The diamond account (diamondDTO).
    public final PeriodRecord getCoins() { return listener; }

    // The relation's screen-security flags (idscrn: this side's, odscrn: the other side's).
    public final PrivacySettings getCallState() { return settings; }
    // The follow counts (follDTO).
    public final LimitSettings getCounters() { return host; }
    // The diamond account (diamondDTO), which can pay in place of coins.
    public final PeriodRecord getReferral() { return listener; }

    // Whether the person has a profile status to show (a match row's subtitle); no parser fills it yet.
    boolean profileStatus;
    public final boolean hasProfileStatus() { return profileStatus; }
    public final void setProfileStatus(boolean profileStatus) { this.profileStatus = profileStatus; }


    // The like counter shown for this category, if any view registered one (BroadcastSeatManager.changeSeatVolume updates it).
    public transient LikeCounter likeCounter;
    // Null until a view assigns the public field. Being transient, the field is also left out of
    // Java serialization and Gson output, so a deserialized copy has none.
    public final LikeCounter getLikeCounter() { return likeCounter; }
    // Takes a new like total.
    public interface LikeCounter { void update(int likes); }
}
