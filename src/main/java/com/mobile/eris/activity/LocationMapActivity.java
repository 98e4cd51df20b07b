/*
 * Shows a Google map with one marker. In view-only mode it displays a point given in the intent;
 * otherwise it offers a confirm button whose listener receives the chat panel from the shared
 * TaskHandler map. onCreate reads the flags and coordinates, requests the map asynchronously, and,
 * when a location permission is held, seeds the marker from the last known fix and subscribes to
 * updates. onMapReady stores the map and marks the given point, onLocationChanged moves the marker
 * to device fixes, and onDestroy unsubscribes. map is null until onMapReady, so placeMarker calls
 * made before then do nothing.
 */
package com.mobile.eris.activity;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobile.eris.R;

import app.ui.ChatInputPanel;
import network.SslHelper;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.HashMap;

public class LocationMapActivity extends BaseActivity implements LocationListener, OnMapReadyCallback {
    /**
     * Null until onMapReady runs; placeMarker checks it before drawing.
     */
    public GoogleMap map;
    /**
     * True when the map only displays the point from the intent; the confirm button is then hidden
     * and device fixes are ignored.
     */
    public boolean mapOnlyView;
    public boolean obtainLocation;
    /**
     * Seeded from the LAT and LNG extras; Bundle.getDouble returns 0.0 for a missing key. The
     * value 0 is later read as "no point".
     */
    public Double latitude;
    public Double longitude;

    @Override // androidx.fragment.app.FragmentActivity
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_location_map);
            // Any status other than 0 shows Play Services' own error dialog together with a toast.
            int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (availability != 0) {
                GooglePlayServicesUtil.getErrorDialog(availability, this, 0).show();
                showToast("Map is not available on your phone");
                finish();
            }
            SslHelper.ensureDefaultSslSocketFactory();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            this.mapOnlyView = getIntent().getExtras().getBoolean("MAP_ONLY_VIEW");
            this.obtainLocation = getIntent().getExtras().getBoolean("MAP_OBTAIN_LOCATION", false);
            this.latitude = Double.valueOf(getIntent().getExtras().getDouble("LAT"));
            this.longitude = Double.valueOf(getIntent().getExtras().getDouble("LNG"));
            if (this.latitude == null) {
                this.latitude = Double.valueOf(0.0d);
            }
            if (this.longitude == null) {
                this.longitude = Double.valueOf(0.0d);
            }
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.map);
            SupportMapFragment mapFragment;
            if (frag instanceof SupportMapFragment) {
                mapFragment = (SupportMapFragment) frag;
            } else {
                mapFragment = null;
            }
            mapFragment.getMapAsync(this);
            LocationManager locationManager = (LocationManager) getSystemService("location");
            // With enabledOnly true, only an enabled provider is returned, or null when none is
            // enabled, in which case no updates are requested.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (permissionGranted("android.permission.ACCESS_COARSE_LOCATION") || permissionGranted("android.permission.ACCESS_FINE_LOCATION")) {
                if (provider != null) {
                    try {
                        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                            return;
                        }
                        // The last known fix places a marker at once, before the first update
                        // arrives.
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            onLocationChanged(location);
                        }
                        // Updates come at most every 20,000 ms, and a minimum distance of 0 means
                        // any movement triggers them.
                        locationManager.requestLocationUpdates(provider, 20000L, 0.0f, this);
                    } catch (Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                    }
                }
            }
            // The confirm button is hidden in view-only mode; the two titles come from raw string
            // resource ids.
            ImageView addLocation = (ImageView) findViewById(R.id.add_location);
            if (this.mapOnlyView) {
                toolbar.setTitle(AppUtils.getStringRes(2131952614));
                addLocation.setVisibility(View.GONE);
            } else {
                addLocation.setVisibility(View.VISIBLE);
                toolbar.setTitle(AppUtils.getStringRes(2131952615));
                // The chat panel is looked up under CHAT_HANDLER in TaskHandler's shared map and
                // passed to the confirm listener.
                ChatInputPanel chat = (ChatInputPanel) ((HashMap) TaskHandler.getInstance().target).get("CHAT_HANDLER");
                getIntent().getExtras().getLong("PROFILE_ID");
                addLocation.setOnClickListener(new LocationMapConfirmListener(this, addLocation, chat));
            }
            // The toolbar is installed after its title is set, and the up arrow is enabled only if
            // an action bar results.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            finish();
        }
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public final void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        double lat = this.latitude;
        double lng = this.longitude;
        // A point is marked only when both coordinates are non-zero, so a point such as (0, 12.5)
        // counts as no point and the map keeps its default camera.
        if (lat != 0.0d && lng != 0.0d) {
            placeMarker(lat, lng, false);
        }
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            // A matching item finishes the activity and is still passed to the superclass. Any
            // error returns true, which consumes the event.
            if (item.getItemId() == 16908332) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return true;
        }
    }

    @Override // android.app.Activity
    public void onDestroy() {
        try {
            ((LocationManager) getSystemService("location")).removeUpdates(this);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
        super.onDestroy();
    }

    /**
     * The provider and status callbacks are required by LocationListener and deliberately do
     * nothing.
     */
    @Override // android.location.LocationListener
    public final void onProviderDisabled(String provider) {
    }

    @Override // android.location.LocationListener
    public final void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        // In view-only mode the given point is kept and device fixes are ignored; in picking mode
        // too once the map is shown, as its camera centre is the point being picked.
        if (this.mapOnlyView || (this.obtainLocation && this.map != null)) {
            return;
        }
        // Fixes are drawn with skipZoom true, so each one recentres the map without animating the
        // zoom again; the stored coordinates follow the latest fix.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        placeMarker(lat, lng, true);
        this.latitude = Double.valueOf(lat);
        this.longitude = Double.valueOf(lng);
    }

    /**
     * clear() removes every earlier marker first, so at most one marker is ever shown. When
     * skipZoom is false the camera moves and then animates to zoom level 15.
     */
    public final void placeMarker(double lat, double lng, boolean skipZoom) {
        LatLng latLng = new LatLng(lat, lng);
        GoogleMap googleMap = this.map;
        if (googleMap != null) {
            MarkerOptions marker = new MarkerOptions().position(latLng);
            googleMap.clear();
            googleMap.addMarker(marker);
            this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            if (!skipZoom) {
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            }
        }
    }
}
