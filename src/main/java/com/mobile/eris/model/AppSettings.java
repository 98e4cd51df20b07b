/*
 * Holds the app configuration whose fields carry short Gson names from a1 to a54, and exposes it
 * under its own getter names and under many alias getters that read the same fields. Most limits,
 * from maxFriends to maxNotes, are kept as strings: their setters pass the number through
 * formatStoredInt, which encrypts it with AppConfig.defaultKey, and their getters pass it through
 * parseStoredInt, which accepts plain digits or that ciphertext and gives 100 when reading fails.
 * The policy, location and preferences objects are created on first read when null and then kept,
 * so their getters do not return null. setStorageUrl also copies a non-null URL into the shared
 * PrefsHolder store.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import config2.AppConfig;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.PrefsHolder;

public class AppSettings extends BaseModel implements Serializable {

	/**
	 * Read through getId and getUserId and written by setAccountNo; it has no getter under its own
	 * name.
	 */
	@SerializedName("a1") Long accountNo;
	@SerializedName("a2") Integer level;
	@SerializedName("a3") List<Preferences> badges;
	/**
	 * Starts as a Flags built with 0 rather than as null.
	 */
	@SerializedName("a4") Flags settings = new Flags(0);
	@SerializedName("a5") List<TextItem> channels;
	@SerializedName("a6") List<AddressInfo> contacts;
	@SerializedName("a7") List<Label> albums;
	@SerializedName("a8") List<LabelSet> groups;
	/**
	 * The Order that getProfile returns, and that getCurrent, getCurrentUser, getUser and
	 * getPerson also return.
	 */
	@SerializedName("a9") Order profile;
	@SerializedName("a10") String bio;
	
	@SerializedName("a11") String headline;
	@SerializedName("a12") String hometown;
	@SerializedName("a13") String workplace;
	@SerializedName("a14") String storageUrl;
	@SerializedName("a15") boolean notifications;
	@SerializedName("a16") boolean sharing;
	/**
	 * Defaults to true, as searchable, autoSync and remindersOn do; the other booleans here
	 * default to false.
	 */
	@SerializedName("a17") boolean visible = true;
	/**
	 * A null value here makes getSessionTimeout return 45, and getMaxAudioSeconds with it.
	 */
	@SerializedName("a18") Integer sessionTimeout;
	/**
	 * A null value here makes getRetryDelay return 15, and getMaxVideoSeconds with it.
	 */
	@SerializedName("a19") Integer retryDelay;	
	@SerializedName("a20") String signature;
	@SerializedName("a21") boolean trusted;
	@SerializedName("a22") boolean reviewed;
	@SerializedName("a23") Integer score;
	@SerializedName("a24") List<LevelInfo> rules;
	@SerializedName("a25") Integer rank;
	
	/**
	 * depth and rank back getFreeGiftLimit and getFreeGiftMaxPrice and have no default, so both of
	 * those getters can return null.
	 */
	@SerializedName("a26") Integer depth;	
	/**
	 * maxUploads and maxDownloads are plain Integers, unlike the string limits below, so they are
	 * set and read without the encryption step.
	 */
	@SerializedName("a27") Integer maxUploads;
	@SerializedName("a28") Integer maxDownloads;
	@SerializedName("a29") Integer cooldown;		
	/**
	 * A Boolean, so it can hold null: isSocketEnabled reads null as false, while getRemindersOn
	 * returns the null as it is.
	 */
	@SerializedName("a30") Boolean remindersOn = true;
	/**
	 * Null until first read; getLocation, getStreamConfig and getSettings create a StreamConfig
	 * here on demand.
	 */
	@SerializedName("a31") StreamConfig location = null;
	/**
	 * Created on demand by getPreferences, which getCoinSettings and getReferral also call.
	 */
	@SerializedName("a32") SearchSettings preferences = null;
	@SerializedName("a33") String clientId = "YOUR_API_KEY";
	
	@SerializedName("a34") String serverClientId = "YOUR_CLIENT_ID" + ".apps.googleusercontent.com";
	/**
	 * The limits from here to maxNotes are strings so that they can hold ciphertext. These
	 * defaults are plain digits and parse directly, while any value passed to a setter is stored
	 * encrypted by formatStoredInt.
	 */
	@SerializedName("a35") String maxFriends = "100";
	@SerializedName("a36") String maxGroups = "200";
	@SerializedName("a37") String maxAlbums = "100";
	@SerializedName("a38") String maxPhotos = "100";
	@SerializedName("a39") String maxVideos = "50";
	@SerializedName("a40") String maxLinks = "50";
	/**
	 * Defaults to 5, but parseStoredInt falls back to 100 for every limit, so a tag limit that
	 * cannot be read gives 100.
	 */
	@SerializedName("a41") String maxTags = "5";
	@SerializedName("a42") String maxNotes = "10";
	
	@SerializedName("a43") String shareText;
	@SerializedName("a44") String shareTitle;
	@SerializedName("a45") boolean searchable = true;
	@SerializedName("a46") boolean autoPlay;
	@SerializedName("a47") Integer pollInterval;
	@SerializedName("a48") String callbackUrl;
	@SerializedName("a49") String logoUrl;
	/**
	 * Null until getPolicy first creates one.
	 */
	@SerializedName("a50") Policy policy;
	/**
	 * Backs getBillingConfig, getPaymentSettings and getPaymentStatus; while it is null,
	 * getPaymentStatus returns 0 and the other two return null.
	 */
	@SerializedName("a51") ItemPage quota;			
	/**
	 * Read by hasAppSettings as well as by isAutoSync.
	 */
	@SerializedName("a54") boolean autoSync = true;

	public AppSettings() {}
	
	public final String getShareTitle() { return shareTitle; }	
	public final void setVisible(boolean visible) { this.visible = visible; }
	public final String getLogoUrl() { return logoUrl; }
	public final void setAutoSync(boolean autoSync) { this.autoSync = autoSync; }
	/**
	 * getStickerPrice, getCoins and getPrice all return this same decoded value.
	 */
	public final Integer getMaxTags() { return parseStoredInt(maxTags); }	
	/**
	 * Replaces the stored digits with ciphertext, which also changes what getStickerPrice,
	 * getCoins and getPrice return.
	 */
	public final void setMaxTags(Integer maxTags) { this.maxTags = formatStoredInt(maxTags); }	
	public final String getStorageUrl() { return storageUrl; }	
	
	
	/**
	 * The field is assigned before the preference write, so the in-memory value is current even
	 * when that write fails.
	 */
	public final void setStorageUrl(String storageUrl) {
	    this.storageUrl = storageUrl;
	    // A null URL clears only the field; the preference store keeps whatever URL it held
	    // before.
	    if (storageUrl != null) {
	        // Also keep the URL in the preference store
	        PrefsHolder prefs = PrefsHolder.getInstance();
	        try {
	            // Stored under the key STORAGE_URL in the store of the PrefsHolder instance.
	            prefs.store.putString("STORAGE_URL", storageUrl);
	        } catch (Exception e) {
	            // A failing write is logged here and does not propagate to the caller.
	            CrashReporter.instance.logError(e, false);
	        }
	    }
	}

	/**
	 * Also read as getStoreGiftPrice.
	 */
	public final Integer getMaxFriends() { return parseStoredInt(maxFriends); }	
	public final void setSharing(boolean sharing) { this.sharing = sharing; }
	public final ItemPage getQuota() { return quota; }
	public final void setMaxFriends(Integer maxFriends) { this.maxFriends = formatStoredInt(maxFriends); }
	
	/**
	 * Creates and keeps a Policy when none was deserialized, so the result is not null and edits
	 * made to it stay in this object.
	 */
	public final Policy getPolicy() {
		if (policy == null) policy = new Policy();		
		return policy; 
	}
	
	/**
	 * Passing null makes getPaymentStatus return 0 and makes both store-settings getters return
	 * null.
	 */
	public final void setQuota(ItemPage quota) {
		this.quota = quota;
	}
	
	public final Integer getRank() { return rank; }
	public final void setRank(Integer rank) { this.rank = rank; }	
	public final Integer getDepth() { return depth; }	
	public final void setDepth(Integer depth) { this.depth = depth; }	
	
	/**
	 * Also read as getBalance.
	 */
	public final Integer getMaxLinks() { return parseStoredInt(maxLinks); }	
	public final void setMaxUploads(Integer maxUploads) { this.maxUploads = maxUploads; }
	public final Boolean getRemindersOn() { return remindersOn; }
	public final void setAccountNo(Long accountNo) { this.accountNo = accountNo; }
	public final String getWorkplace() { return workplace; }
	
	public final void setLevel(Integer level) { this.level = level; }
	public final String getHeadline() { return headline; }
	public final void setMaxLinks(Integer maxLinks) { this.maxLinks = formatStoredInt(maxLinks); }
	
	public final Integer getPollInterval() { return pollInterval; }	
	public final void setNotifications(boolean notifications) { this.notifications = notifications; }
	public final boolean isAutoPlay() { return autoPlay; }
	public final void setRemindersOn(Boolean remindersOn) { this.remindersOn = remindersOn; }
	
	public final boolean isSearchable() { return searchable; }
	public final void setReviewed(boolean reviewed) { this.reviewed = reviewed; }
	public final boolean isVisible() { return visible; }
	public final void setTrusted(boolean trusted) { this.trusted = trusted; }
	public final boolean isAutoSync() { return autoSync; }

	public final void setWorkplace(String workplace) { this.workplace = workplace; }
	public final boolean isSharing() { return sharing; }
	public final void setHeadline(String headline) { this.headline = headline; }
	public final boolean isNotifications() { return notifications; }
	
	public final void setPollInterval(Integer pollInterval) { this.pollInterval = pollInterval; }
	public final boolean isTrusted() { return trusted; }
	public final void setAlbums(ArrayList albums) { this.albums = albums; }

	public final void setProfile(Order profile) { this.profile = profile; }
	public final void setBadges(ArrayList badges) { this.badges = badges; }
	public final void setSettings(Flags settings) { this.settings = settings; }
	
	public final void setMaxAlbums(Integer maxAlbums) { this.maxAlbums = formatStoredInt(maxAlbums); }	
	public final void setLocation(StreamConfig location) { this.location = location; }
	public final void setHometown(String hometown) { this.hometown = hometown; }
	/**
	 * Returns the same list as getLabels.
	 */
	public final List getAlbums() { return albums; }	
	
	public final void setMaxDownloads(Integer maxDownloads) { this.maxDownloads = maxDownloads; }
	public final Order getProfile() { return profile; }
	public final void setMaxPhotos(Integer maxPhotos) { this.maxPhotos = formatStoredInt(maxPhotos); }
	public final Integer getMaxPhotos() { return parseStoredInt(maxPhotos); }
	public final List getBadges() { return badges; }
	
	public final void setContacts(ArrayList contacts) { this.contacts = contacts; }
	public final Integer getMaxAlbums() { return parseStoredInt(maxAlbums); }
	public final void setRules(ArrayList rules) { this.rules = rules; }
	/**
	 * Creates and keeps a StreamConfig when none is set, so this getter and its aliases
	 * getStreamConfig and getSettings do not return null; getPreviewConfig skips this step.
	 */
	public final StreamConfig getLocation() {	
		if (location == null) location = new StreamConfig();		
		return location; 
	}
	
	public final void setSignature(String signature) { this.signature = signature; }
	public final String getHometown() { return hometown; }
	public final void setShareText(String shareText) { this.shareText = shareText; }
	
	public final Integer getMaxDownloads() { return maxDownloads; }	
	public final void setPreferences(SearchSettings preferences) { this.preferences = preferences; }
	public final void setMaxGroups(Integer maxGroups) { this.maxGroups = formatStoredInt(maxGroups); }
	/**
	 * Returns the same list as getLevelInfos.
	 */
	public final List getRules() { return rules; }
	
	public final void setMaxNotes(Integer maxNotes) { this.maxNotes = formatStoredInt(maxNotes); }
	public final String getSignature() { return signature; }
	public final void setChannels(ArrayList channels) { this.channels = channels; }	
	public final String getShareText() { return shareText; }
	public final void setClientId(String clientId) { this.clientId = clientId; }
	
	/**
	 * Creates and keeps a SearchSettings when none is set; getCoinSettings and getReferral share
	 * the same object.
	 */
	public final SearchSettings getPreferences() {
		if (preferences == null) preferences = new SearchSettings();		
		return preferences; 
	}
	
	public final void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
	/**
	 * Also read as getFaceGiftPrice.
	 */
	public final Integer getMaxGroups() { return parseStoredInt(maxGroups); }
	public final void setServerClientId(String serverClientId) { this.serverClientId = serverClientId; }
	public final Integer getMaxNotes() { return parseStoredInt(maxNotes); }
	
	public final void setSearchable(boolean searchable) { this.searchable = searchable; }
	/**
	 * getTextItems and getPhotos return this same channels list.
	 */
	public final List getChannels() { return channels; }
	public final void setGroups(ArrayList groups) { this.groups = groups; }
	public final String getClientId() { return clientId; }
	
	public final void setScore(Integer score) { this.score = score; }
	public final String getServerClientId() { return serverClientId; }
	public final void setBio(String bio) { this.bio = bio; }
	public final List getGroups() { return groups; }
	
	public final void setCallbackUrl(String callbackUrl) { this.callbackUrl = callbackUrl; }
	public final Integer getScore() {return score; }
	public final void setSessionTimeout(Integer sessionTimeout) { this.sessionTimeout = sessionTimeout; }
	public final String getCallbackUrl() { return callbackUrl; }
	
	public final void setRetryDelay(Integer retryDelay) { this.retryDelay = retryDelay; }
	/**
	 * For example, settings whose JSON lacks a18 give 45 here, while an explicit value, including
	 * 0, is returned as it is.
	 */
	public final Integer getSessionTimeout() { 
		return (sessionTimeout == null) ? 45 : sessionTimeout; 
	}
	
	public final void setCooldown(Integer cooldown) { this.cooldown = cooldown; }	
	/**
	 * Defaults to 15 in the same way; getMaxVideoSeconds forwards this value.
	 */
	public final Integer getRetryDelay() { 
		return (retryDelay == null) ? 15 : retryDelay; 
	}
	
	/**
	 * getWaitSeconds reads this value back through getMaxVideos.
	 */
	public final void setMaxVideos(Integer maxVideos) { this.maxVideos = formatStoredInt(maxVideos); }
	public final Integer getCooldown() { return cooldown; }
	public final void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }	
	public final Integer getMaxVideos() { return parseStoredInt(maxVideos); }
	public final void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
	
	
	// Limits are stored encrypted unless plain numeric; falls back to 100 on failure
	public static Integer parseStoredInt(String encoded) {
	    // For example, the default "100" passes isNumeric and parses to 100, while a value written
	    // by formatStoredInt(25) that isNumeric rejects is decrypted and parses to 25.
	    try {
	        if (!AppUtils.isNumeric(encoded)) {
	            // Decrypts with AppConfig.defaultKey, the same key formatStoredInt encrypts with,
	            // so the two methods must change together.
	            encoded = AppUtils.decrypt(encoded, AppConfig.defaultKey);
	            return Integer.parseInt(encoded);
	        }
	        return Integer.parseInt(encoded);
	    }
	    catch (Exception e) {
	        // Any exception, from decrypting or from parseInt, is logged here instead of thrown.
	        CrashReporter.instance.logError(e, true); 
	    }
	    // This fallback serves every limit, so a limit whose default is 5 or 50 still reads 100
	    // after a failure.
	    return 100;
	}
	
	/**
	 * String.valueOf turns a null value into the text "null", and that text is what gets
	 * encrypted.
	 */
	public static String formatStoredInt(Integer value) {
	    // Starts empty, so a failed encryption returns "" rather than the plain digits.
	    String cipher = "";
	    try {
	        cipher = String.valueOf(value);
	        // Encrypts with AppConfig.defaultKey, the key parseStoredInt uses to decrypt.
	        cipher = AppUtils.encrypt(cipher, AppConfig.defaultKey);
	    }
	    catch (Exception e) {
	         // The error is logged, not thrown, and the setter that called this method stores the
	         // empty string.
	         CrashReporter.instance.logError(e, true);
	    }
	    return cipher;
	}

	// Keys that ServerConfigHandler does not store in the fields above.
	Integer serverVersion;
	String stickersEnabled;

	// The app reads the server settings under the names of their keys; ServerConfigHandler shows
	// which field holds each key.
	public final Long getId() { return accountNo; }
	/**
	 * getId and getUserId both return accountNo.
	 */
	public final Long getUserId() { return accountNo; }
	public final Order getCurrent() { return profile; }
	public final Order getCurrentUser() { return profile; }
	public final Order getUser() { return profile; }
	public final Order getPerson() { return profile; }
	/**
	 * Goes through getLocation, so a missing config is created here.
	 */
	public final StreamConfig getStreamConfig() { return getLocation(); }
	/**
	 * Writes location directly; after a null, the next getLocation call creates a fresh
	 * StreamConfig.
	 */
	public final void setStreamConfig(StreamConfig streamConfig) { this.location = streamConfig; }
	public final StreamConfig getSettings() { return getLocation(); }
	// The stored stream config as it is, null when none was set (no lazy default).
	public final StreamConfig getPreviewConfig() { return location; }
	/**
	 * Returns the same on-demand object as getPreferences and getReferral.
	 */
	public final SearchSettings getCoinSettings() { return getPreferences(); }
	public final List getLabels() { return albums; }
	public final List getLevelInfos() { return rules; }
	public final List getTextItems() { return channels; }
	/**
	 * Returns channels, the same list as getTextItems and getChannels.
	 */
	public final List getPhotos() { return channels; }
	public final String getSite() { return signature; }
	public final String getServerUrl() { return shareTitle; }
	public final String getUploadHost() { return storageUrl; }
	public final String getToken() { return shareText; }
	public final String getGiphyApiKey() { return clientId; }
	/**
	 * These four aliases read searchable, autoPlay, notifications and autoSync, so with the
	 * defaults they give true, false, false and true.
	 */
	public final boolean isGoogleLoginEnabled() { return searchable; }
	public final boolean isGroupImageRestricted() { return autoPlay; }
	public final boolean isTranslationEnabled() { return notifications; }
	public final boolean hasAppSettings() { return autoSync; }
	/**
	 * Unboxes without failing: a null remindersOn gives false, and the default true gives true.
	 */
	public final boolean isSocketEnabled() { return remindersOn != null && remindersOn; }
	/**
	 * Uses the defaulting getters, so these two give 45 and 15 when the JSON has no value.
	 */
	public final Integer getMaxAudioSeconds() { return getSessionTimeout(); }
	public final Integer getMaxVideoSeconds() { return getRetryDelay(); }
	/**
	 * Raw Integers with no default, so both can return null.
	 */
	public final Integer getFreeGiftLimit() { return depth; }
	public final Integer getFreeGiftMaxPrice() { return rank; }
	/**
	 * These limit aliases go through parseStoredInt, so each one decodes ciphertext and falls back
	 * to 100 on failure.
	 */
	public final Integer getStoreGiftPrice() { return getMaxFriends(); }
	public final Integer getFaceGiftPrice() { return getMaxGroups(); }
	public final Integer getPhone() { return getMaxAlbums(); }
	public final Integer getCountry() { return getMaxPhotos(); }
	/**
	 * getStickerPrice, getCoins and getPrice all read maxTags, so all three return the same
	 * number.
	 */
	public final Integer getStickerPrice() { return getMaxTags(); }
	public final Integer getCoins() { return getMaxTags(); }
	public final Integer getPrice() { return getMaxTags(); }
	public final Integer getBonusPercent() { return getMaxNotes(); }
	/**
	 * Boxes the int into serverVersion; getStickerVersion returns null until this method is
	 * called.
	 */
	public final void setServerVersion(int serverVersion) { this.serverVersion = serverVersion; }
	// the sticker catalogue's version, which /loadconfig gives as sVer (setServerVersion)
	public final Integer getStickerVersion() { return serverVersion; }
	// The next match's price in coins (NextMatchController's waitSeconds), the config's nextMatchPrice.
	public final Integer getWaitSeconds() { return getMaxVideos(); }
	// The store's payment type ("payType"); a negative one turns purchases off. No store settings
	// read as 0.
	public final Integer getPaymentStatus() { return quota == null ? 0 : quota.getOffset(); }
	public final String getStickersEnabled() { return stickersEnabled; }

	// Whether users may verify their identity with a photo ("verifyPhoto").
	public final boolean isIdentityChangeEnabled() { return trusted; }

	// The store settings ("storeSetting").
	public final ItemPage getBillingConfig() { return quota; }

	// The diamond settings (diamondConfig), for paying with diamonds.
	public final SearchSettings getReferral() { return getPreferences(); }

	// The store settings ("storeSetting"), whose payType picks the payment provider.
	public final ItemPage getPaymentSettings() { return quota; }

	// The price of a top message in a broadcast ("topMsgPrice").
	public final Integer getBalance() { return getMaxLinks(); }

	// The user's coin counts (total, available, bonus, premium); no parser fills them yet.
	CoinStats coinStats = new CoinStats();
	/**
	 * Set to a new CoinStats when the object is built, so it is not null until something stores
	 * null.
	 */
	public final CoinStats getCoinStats() { return coinStats; }
	public final void setCoinStats(CoinStats coinStats) { this.coinStats = coinStats; }

	// A limit the story pages test for (StoryPageAdapter); no parser fills it yet.
	Integer limit;
	/**
	 * The field has no initializer, so this returns null until something sets the limit.
	 */
	public final Integer getLimit() { return limit; }
	public final void setLimit(Integer limit) { this.limit = limit; }
}
