/*
 * Combines static helpers for a JSON disk cache, device country detection and a one-time location
 * flow. Constructing an instance calls requestLocation. That method checks the location
 * permissions and either uses the last known fix or asks LocationHelper for updates. onLocation
 * stores a non-mock fix in the shared lastLocation and starts a geocoder thread. buildGeoData
 * turns that fix and the first address into a query fragment and saves it in preferences, so it
 * can be reused when no fix exists. The geoSent flag is shared by the geo flow and initCache.
 */
package app.deviceinfo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.storage.CacheManager;
import app.storage.DoneCallback;
import app.storage.ImageLoader;
import app.storage.JsonCacheTask;
import app.streaming.mux.TaskHandler;
import app.tiles.UiTaskRunnable;
import app.ui4.ActionDispatcher;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.DelayedRunnable;
import app.ui4.LocationFix;
import app.ui4.PrefsHolder;
import com.google.gson.ExclusionStrategy;
import com.google.gson.GsonBuilder;
import com.mobile.eris.activity.MainActivity;
import diskcache.CacheDatabase;
import diskcache.CacheEntry;
import diskcache.CacheUtils;
import location.LocationHelper;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class LocationCache {

    /**
     * Shared by all instances; onLocation sets it and buildGeoData reads it.
     */
    public static LocationFix lastLocation;
    /**
     * initCache does nothing until requestLocation has set this.
     */
    public boolean permissionChecked;
    /**
     * Filled on the first lookup in buildGeoData that finds a country and reused afterwards;
     * stored in lower case.
     */
    public static String countryCode;
    /**
     * Set when geo data with an address is built, or after initCache succeeds. While it is true,
     * onLocation drops new fixes and initCache does nothing.
     */
    public boolean geoSent;
    /**
     * Only the first element is read, as an android.location.Address; this class never assigns the
     * list.
     */
    public static List addresses;

    /**
     * The permission check, and its delayed retry, run during construction.
     */
    public LocationCache() {
        this.geoSent = false;
        requestLocation(false);
    }

    /**
     * Builds an instance without starting a location request, so permissionChecked stays false.
     */
    public LocationCache(int i) {
    }

    /**
     * Checks presence by opening the entry under the converted key and closing it at once.
     */
    public static boolean hasCache(String key) {
        CacheManager.ensureInit();
        CacheEntry entry = ((CacheDatabase) CacheManager.store.database).get(ImageLoader.toKey(key));
        if (entry == null) {
            return false;
        }
        entry.close();
        return true;
    }

    public static Object readCache(Class cls, final String key) {
        try {
            CacheManager.ensureInit();
            String json = CacheManager.store.getEntry(key).value;
            Object result = CacheManager.gson.fromJson(json, cls);
            // A null parse result becomes an exception, so that, like a read or JSON error, it
            // deletes the entry and returns null.
            Objects.requireNonNull(result);
            return result;
        } catch (Throwable th) {
            removeCache(key);
            return null;
        }
    }

    public static void removeCache(String key) {
        CacheManager.ensureInit();
        ((CacheDatabase) CacheManager.store.database).remove(ImageLoader.toKey(key));
    }

    private static String enc(Object value) throws Exception {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Serialising and writing happen in a JsonCacheTask, which receives the callback.
     */
    public static void writeCache(final String key, final Object value, DoneCallback doneCallback) {
        CacheManager.ensureInit();
        new JsonCacheTask(1, key, value, doneCallback).execute(new Void[0]);
    }

    /**
     * Tries the SIM country, then the network country unless the phone type is 2, then the first
     * configured locale. Only two-letter values are accepted, lower-cased with
     * AccountHelper.locale; null when none fits.
     */
    public static String getCountryCode2(MainActivity mainActivity) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountryIso = telephonyManager.getSimCountryIso();
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    return simCountryIso.toLowerCase(AccountHelper.locale);
                }
                // The network country is not used on CDMA phones (type 2)
                if (telephonyManager.getPhoneType() != 2) {
                    simCountryIso = telephonyManager.getNetworkCountryIso();
                }
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    return simCountryIso.toLowerCase(AccountHelper.locale);
                }
            }
            String country = mainActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (country != null && country.length() == 2) {
                return country.toLowerCase(AccountHelper.locale);
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, false);
        }
        return null;
    }

    /**
     * The result starts with "&". Example: latitude 1.5, longitude 2.0, no addresses and country
     * "de" give "&latitude=1.5&longitude=2.0&dCCode=DE".
     */
    public String buildGeoData() {
        String value;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (lastLocation != null) {
                StringBuilder append = stringBuilder.append("&latitude=" + lastLocation.latitude + "&");
                append.append("longitude=" + lastLocation.longitude);
                if (addresses != null && addresses.size() > 0) {
                    // Each address field is URL-encoded as UTF-8; a null field is encoded as the
                    // text "null" by String.valueOf.
                    append.append("&countryCode=" + enc(((Address) addresses.get(0)).getCountryCode()) + "&");
                    append.append("countryName=" + enc(((Address) addresses.get(0)).getCountryName()) + "&");
                    append.append("subAdminArea=" + enc(((Address) addresses.get(0)).getSubAdminArea()) + "&");
                    append.append("locality=" + enc(((Address) addresses.get(0)).getLocality()) + "&");
                    append.append("postalCode=" + enc(((Address) addresses.get(0)).getPostalCode()) + "&");
                    append.append("adminArea=" + enc(((Address) addresses.get(0)).getAdminArea()));
                    // Only a build that includes an address marks geo as sent, which stops later
                    // fixes.
                    this.geoSent = true;
                }
                if (countryCode == null) {
                    countryCode = getCountryCode2((MainActivity) TaskHandler.getInstance().context);
                }
                if (countryCode != null) {
                    append.append("&dCCode=" + countryCode.toUpperCase(Locale.US));
                }
                // Saved so that later calls without a fix can return the same text.
                PrefsHolder.getInstance().putValue("geoData", stringBuilder.toString());
            } else {
                // Fall back to the last stored geo data
                value = PrefsHolder.getInstance().getValue("geoData");
                if (!AppUtils.isNullOrEmpty(value)) {
                    stringBuilder = new StringBuilder(value);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
        // Empty when there is no fix and nothing stored; after an exception, whatever was appended
        // so far is returned.
        return stringBuilder.toString();
    }

    public void initCache(Context context) {
        try {
            // geoSent is set right after init so the cache is set up only once, and reset on any
            // exception so a later call retries.
            if (this.permissionChecked && !this.geoSent) {
                // Cached JSON uses this date pattern; fields marked with the exclusion strategy's
                // annotation are left out.
                GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.S");
                ExclusionStrategy[] exclusionStrategyArr = new ExclusionStrategy[1];
                exclusionStrategyArr[0] = new PrivateFieldExclusionStrategy();
                CacheManager.init(context, gsonBuilder.setExclusionStrategies(exclusionStrategyArr).create());
                this.geoSent = true;
                // Old builds get their cache wiped once
                if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode <= 167 && PrefsHolder.getInstance().getValue("ReservoirCleared") == null) {
                    CacheManager.ensureInit();
                    CacheDatabase database = (CacheDatabase) CacheManager.store.database;
                    // The size is read under the database lock before closing, then passed to trim
                    // for the cache directory.
                    long cacheSize;
                    synchronized (database) {
                        cacheSize = database.size;
                    }
                    CacheDatabase cacheDatabase = (CacheDatabase) CacheManager.store.database;
                    cacheDatabase.close();
                    CacheUtils.delete(cacheDatabase.directory);
                    CacheManager.trim(CacheManager.cacheDir, cacheSize);
                    PrefsHolder prefsHolder = PrefsHolder.getInstance();
                    try {
                        // The marker makes the wipe happen once; if storing it fails, the wipe
                        // repeats on the next initCache.
                        prefsHolder.store.putString("ReservoirCleared", "true");
                    } catch (Exception e) {
                        CrashReporter.instance.log(e, false);
                    }
                    AppSession session = AppSession.instance;
                    // The toast appears only when the signed-in user's id is 2 and the package
                    // name matches the one tested here.
                    if (session.currentUser != null && "com.erra.social.web".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) && session.currentUser.getId() != null && session.currentUser.getId().equals(2L)) {
                        ActivityTracker.getTopActivity().showToast("Reservoir Cache cleared.");
                    }
                }
            }
        } catch (Exception e) {
            this.geoSent = false;
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Runs at most once per instance, because permissionChecked is set before anything can fail.
     * Both location permissions are required. With lastKnownOnly set, only the last known location is used;
     * without it, updates are requested.
     */
    public synchronized void requestLocation(boolean lastKnownOnly) {
        try {
            if (!this.permissionChecked) {
                this.permissionChecked = true;
                // Both coarse and fine location are required; otherwise the retry branch below is
                // taken.
                if (((MainActivity) TaskHandler.getInstance().context).permissionGranted("android.permission.ACCESS_COARSE_LOCATION") && ((MainActivity) TaskHandler.getInstance().context).permissionGranted("android.permission.ACCESS_FINE_LOCATION")) {
                    if (lastKnownOnly) {
                        // With lastKnownOnly, a missing last location ends the call and no updates
                        // are requested.
                        Location lastLocation = LocationHelper.getLastLocation((MainActivity) TaskHandler.getInstance().context);
                        if (lastLocation != null) {
                            onLocation(new LocationFix(lastLocation));
                            return;
                        }
                        return;
                    }
                    // The dispatcher receives this instance and action code 2.
                    LocationHelper.requestLocationUpdate((MainActivity) TaskHandler.getInstance().context, new ActionDispatcher(this, 2));
                } else {
                    String loginTimes = PrefsHolder.getInstance().getValue("LOGIN_TIMES");
                    // LOGIN_TIMES must parse as an int; a malformed value throws and is logged.
                    // The delayed retry is scheduled only after at least one login.
                    if ((loginTimes != null ? Integer.parseInt(loginTimes) : 0) > 0) {
                        // Retry after two minutes
                        new Handler().postDelayed(new DelayedRunnable(this, 0), 120000L);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    public synchronized void onLocation(LocationFix locationFix) {
        try {
            // A longitude of exactly 0 counts as no fix and is ignored.
            if (locationFix.longitude != 0.0f) {
                if (!this.geoSent) {
                    Location location = locationFix.location;
                    // A fix without an underlying Location skips the mock-provider check.
                    if (location == null || !location.isFromMockProvider()) {
                        lastLocation = locationFix;
                        // Geocoding runs on a new thread with an English Geocoder; the runnable
                        // gets action code 25 and the fix.
                        new Thread(new UiTaskRunnable(new Geocoder((MainActivity) TaskHandler.getInstance().context, Locale.ENGLISH), 25, locationFix, false)).start();
                        return;
                    } else {
                        ActivityTracker.getTopActivity().showSnackBar("Fake GPS location is not accepted");
                        return;
                    }
                }
                return;
            }
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }
}
