/*
 * Plain record of a profile's avatar URL, status, name and id.
 */
package R;

public final class ProfileSummary {
	
	public String avatarUrl;
	public String status;
	public String displayName;
	public Long profileId;
}
