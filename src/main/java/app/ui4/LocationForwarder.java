/*
 * Listens for location updates and hands each one to the ActionDispatcher's handleEvent, wrapped
 * in a new LocationFix. The provider enabled, disabled and status callbacks are empty, so only
 * position changes reach the dispatcher.
 */
package app.ui4;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationForwarder implements LocationListener {
    public final ActionDispatcher listener;

    public LocationForwarder(ActionDispatcher actionDispatcher) {
        this.listener = actionDispatcher;
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        // A fresh LocationFix is built for every update, so each event carries the coordinates of
        // that moment.
        LocationFix locationFix = new LocationFix(location);
        this.listener.handleEvent(locationFix);
    }

    @Override // android.location.LocationListener
    public final void onProviderDisabled(String provider) {
    }

    @Override // android.location.LocationListener
    public final void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
