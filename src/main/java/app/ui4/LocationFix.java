/*
 * Captures an Android Location and copies its longitude and latitude into float fields, so later
 * readers use single-precision coordinates.
 */
package app.ui4;

import android.location.Location;

public final class LocationFix {
    public final Location location;
    public float longitude = -1.0f;
    public float latitude = -1.0f;

    public LocationFix(Location location) {
        this.location = location;
        this.longitude = (float) location.getLongitude();
        float latitude = (float) location.getLatitude();
        this.latitude = latitude;
    }
}
