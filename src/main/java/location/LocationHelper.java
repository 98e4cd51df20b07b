/*
 * Reads the device position through the platform LocationManager in two ways. getLastLocation
 * picks among the cached fixes and returns at once. requestLocationUpdate asks one provider for a
 * fresh fix and later delivers it, wrapped in a LocationFix, to an ActionDispatcher on the main
 * looper.
 */
package location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.ui4.ActionDispatcher;
import app.ui4.LocationFix;

/**
 * Device location through the platform LocationManager. The caller checks the location
 * permissions first.
 */
public final class LocationHelper {

    /**
     * Only static helpers; never instantiated.
     */
    private LocationHelper() {
    }

    /** The newest last-known fix of any enabled provider, or null. */
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers; with none enabled the loop does nothing
        // and null is returned.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp, so a network fix at time 2000 replaces a
            // GPS fix at 1000. A tie keeps the fix seen first because the comparison is strict.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Asks the network provider (else GPS) for one fix and hands it to the dispatcher's
     * handleEvent on the main thread.
     */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdate(Context context, final ActionDispatcher dispatcher) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Network is preferred and GPS is only the fallback name, which the next line checks; with
        // both disabled nothing is requested and the dispatcher is never called.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            return;
        }
        // requestSingleUpdate delivers at most one location. Passing the main Looper makes
        // onLocationChanged run on the UI thread, whatever thread called this.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                dispatcher.handleEvent(new LocationFix(location));
            }

            // Left empty: only the delivered fix matters here.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
