package R;

/**
 * The viewer filter of a running broadcast, held by its BroadcasterService: whether it is on, the
 * age limit, the mode, the allowed and blocked country lists (comma separated codes, as
 * CountryFilter stores them) and the gender, verified-only and location switches.
 */
public final class BroadcastFilter {
    public boolean enabled;
    public int ageLimit;
    public int mode;
    public String allowedCountries;
    public String blockedCountries;
    public boolean genderFilterOn;
    public boolean verifiedOnly;
    public boolean locationFilterOn;
    public int flags;
    public boolean privateRoom;
    public boolean notify;

    public final void apply(boolean enabled, int ageLimit, int mode, String allowedCountries, String blockedCountries, boolean genderFilterOn, boolean verifiedOnly, boolean locationFilterOn, int flags, boolean privateRoom, boolean notify) {
        this.enabled = enabled;
        this.ageLimit = ageLimit;
        this.mode = mode;
        this.allowedCountries = allowedCountries;
        this.blockedCountries = blockedCountries;
        this.genderFilterOn = genderFilterOn;
        this.verifiedOnly = verifiedOnly;
        this.locationFilterOn = locationFilterOn;
        this.flags = flags;
        this.privateRoom = privateRoom;
        this.notify = notify;
    }

    public final int getAgeLimit() {
        return ageLimit;
    }

    public final boolean isGenderFilterOn() {
        return genderFilterOn;
    }

    public final boolean isVerifiedOnly() {
        return verifiedOnly;
    }

    public final boolean isLocationFilterOn() {
        return locationFilterOn;
    }
}
