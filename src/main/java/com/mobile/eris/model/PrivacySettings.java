package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson reads and writes each field under its short key ("a1" to "a8"), not its Java name. A field
 * can be renamed freely, but changing a key breaks reading JSON already written.
 */
public class PrivacySettings extends BaseModel implements Serializable {

	@SerializedName("a1") boolean active;
	@SerializedName("a2") boolean verified;
	@SerializedName("a3") boolean locked;
	@SerializedName("a4") boolean blocked;
	@SerializedName("a5") boolean pinned;
	@SerializedName("a6") String nickname;
	@SerializedName("a7") boolean subscribed;
	@SerializedName("a8") boolean banned;
	
	public PrivacySettings() {}

	public final String getNickname() { return nickname; }
	public final boolean isActive() { return active; }
	public final boolean isBlocked() { return blocked; }
	public final boolean isSubscribed() { return subscribed; }
	public final boolean isBanned() { return banned; }

	public final boolean isLocked() { return locked; }
	public final boolean isVerified() { return verified; }
	public final boolean isPinned() { return pinned; }
	
	public final void setActive(boolean active) { this.active = active; }
	public final void setBlocked(boolean blocked) { this.blocked = blocked; }
	public final void setSubscribed(boolean subscribed) { this.subscribed = subscribed; }
	public final void setNickname(String nickname) { this.nickname = nickname; }


	public final void setBanned(boolean banned) { this.banned = banned; }
	public final void setLocked(boolean locked) { this.locked = locked; }
	public final void setVerified(boolean verified) { this.verified = verified; }
	public final void setPinned(boolean pinned) { this.pinned = pinned; }

	/**
	 * Does the same as the no-arg constructor: every flag starts false and nickname starts null.
	 */
	public PrivacySettings(int i) {}

	// Set by the app when a follow request is sent or answered.
	boolean requested;
	boolean accepted;

	// The relation under the names of its keys (iFaved, favedMe, restricted, msg), as
	// parseBlockStatus fills it.
	public final boolean isFollowing() { return pinned; }
	public final boolean isFollower() { return subscribed; }
	public final boolean isRestricted() { return locked; }
	public final String getProfileName() { return nickname; }
	public final boolean isRequested() { return requested; }
	public final boolean isAccepted() { return accepted; }

	// Whether the other side administers the viewer's account (a moderator's view of a profile).
	boolean admin;

	public final boolean isPending() { return requested; }
	public final String getReason() { return nickname; }
	public final boolean isAdmin() { return admin; }

	// Whether the user chose to ignore this person's requests.
	boolean ignored;

	public final void setIgnored(boolean ignored) { this.ignored = ignored; }

	// The screen-security flags under the chat's names: idscrn is this side's, odscrn the other's.
	public final boolean isCameraOn() { return verified; }
	public final void setCameraOn(boolean on) { this.verified = on; }
	public final boolean isMicrophoneOn() { return banned; }
	public final void setMicrophoneOn(boolean on) { this.banned = on; }
}
