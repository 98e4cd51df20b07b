/*
 * Holds state for the whole process: the locale's language code, the app name, a storage
 * directory, and a device id and session key built on demand. onCreate runs initialize, which
 * publishes this object as the static instance, picks the storage directory, fills device info and
 * then derives the id and key. getCacheDir is overridden to return the chosen directory, so any
 * caller asking for the cache directory gets whatever initStorageDirs settled on. getSessionKey
 * and getApkDeviceId run the derivation again whenever their value is still empty.
 */
package com.mobile.eris.misc;

import app.deviceinfo.ApkSignatureInfo;
import app.deviceinfo.AppUtils;
import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.CrashReporter;

import config2.AppConfig;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.mobile.eris.R;

import java.io.File;
import java.util.Locale;

public class ApplicationExt extends Application {

    public String languageCode;
    public String sessionKey;
    public String deviceId = null;

    /**
     * Set by initialize, which onCreate runs, so once startup is done it holds the application the
     * platform created.
     */
    public static ApplicationExt instance;

    public File filesDir;

    public Locale locale;
    public String appName;

    public File appDataDir;


    public ApplicationExt() {
        super();
        String.valueOf(0);
    }

    public static ApplicationExt getInstance() {
        if (instance == null) {
            instance = new ApplicationExt();
            instance.initialize();
        }
        return instance;
    }


    /**
     * Tries in turn a files folder under the app's data path on mounted external storage, the
     * platform's external files directory, the external cache directory and finally the internal
     * cache; each fallback runs only while filesDir is still null.
     */
    public void initStorageDirs() {
        try {
            String str = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(str)) {
                File file = Environment.getExternalStorageDirectory();
                if (file != null) {
                    appDataDir = new File(file.getAbsolutePath() + File.separator + "Android" +
                            File.separator + "data" + File.separator + this.getPackageName());
                }

                if (appDataDir != null) {
                    filesDir = new File(appDataDir.getAbsolutePath() + File.separator + "files");
                    if (!filesDir.exists()) {
                        if (!filesDir.mkdirs()) {
                            // A folder that cannot be created is dropped so that the fallbacks
                            // below get their turn.
                            filesDir = null;
                        }
                    }
                }
            }
            // The platform fallbacks, reached when the external path gave nothing or storage was
            // not mounted.
            if (filesDir == null) filesDir = super.getExternalFilesDir(null);
            if (filesDir == null) filesDir = super.getExternalCacheDir();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        } finally {
            // Runs even after an exception, so filesDir ends non-null whenever the platform
            // returns a cache directory; super is needed because this class's own getCacheDir
            // returns filesDir, which is null here.
            if (filesDir == null) filesDir = super.getCacheDir();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        try {
            super.attachBaseContext(context);
            // MultiDex is installed right after the base context is attached, before onCreate
            // runs.
            MultiDex.install(context);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    public void initialize() {
        try {
            // Set before the other steps, so instance points at this object even if a later step
            // throws.
            instance = this;

            languageCode = Locale.getDefault().getLanguage();
            appName = AppUtils.getResourceString(this, R.string.app_name);

            initStorageDirs();

            DeviceInfo2.instance.fillJsonInfo(getApplicationContext());
            refreshDeviceInfo(getApplicationContext());

        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public String getSessionKey() {
        if (AppUtils.isEmpty(sessionKey)) {
            refreshDeviceInfo(getApplicationContext());
        }
        return sessionKey;
    }

    // Not getDeviceId: Context.getDeviceId() (API 34) returns an int and cannot be overridden
    // with a String.
    public String getApkDeviceId() {
        if (AppUtils.isEmpty(deviceId)) {
            refreshDeviceInfo(getApplicationContext());
        }
        return deviceId;
    }

    /**
     * Synchronized so that concurrent callers do not derive the id twice, and a non-empty deviceId
     * skips all work. The session key is built only when the hash is longer than five characters:
     * the id joined with the Android id is encrypted under the app's default key, and then each &
     * becomes @@@. A hash of five characters or fewer still fills deviceId, so later calls return
     * without setting sessionKey.
     */
    public synchronized void refreshDeviceInfo(Context context) {
        try {
            if (AppUtils.isEmpty(deviceId)) {

                deviceId = ApkSignatureInfo.getApkHash(context);

                if (deviceId != null && deviceId.length() > 5) {
                    sessionKey = AppUtils.encrypt(deviceId + "***" + DeviceInfo2.instance.androidId,
                            AppConfig.defaultKey);

                    if (sessionKey.contains("&")) {
                        sessionKey = sessionKey.replaceAll("&", "@@@");
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    @Override
    public File getCacheDir() {
        return filesDir;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps languageCode in step with the locale of the new configuration.
        languageCode = newConfig.locale.getLanguage();
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            initialize();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
