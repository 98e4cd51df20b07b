/*
 * Gathers device and install identifiers into a process-wide singleton whose public fields other
 * code reads directly. loadIds fills the id and fingerprint fields. It uses values stored in
 * ImageLoader first, and computes and writes back only those that are still empty. fillJsonInfo
 * calls loadIds, then builds the appInfoJson summary and sets the rooted, debuggable and
 * installedFromStore flags along the way. The other helpers each query one platform source, log
 * any exception through CrashReporter and return a fallback instead of throwing.
 * getInstallerPackage caches its result, and hasCalendarPermission reuses it for its installer
 * check.
 */
package app.deviceinfo

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.view.WindowManager
import app.storage.ImageLoader
import app.streaming.mux.TaskHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.huawei.hms.api.HuaweiApiAvailability
import com.mobile.eris.activity.MainActivity
import org.json.JSONObject
import java.util.Arrays
import java.util.UUID
import kotlin.math.sqrt

object DeviceInfo2 {
    // Java reads the object as DeviceInfo2.instance.
    @JvmField
    val instance: DeviceInfo2 = this

    /**
     * Stored under DEVICE_ID; loadIds falls back to Settings.Secure.ANDROID_ID when nothing is
     * stored.
     */
    @JvmField
    var androidId: String? = null
    /**
     * Read from DEVICE_ID2; when empty, loadIds starts AdvertisingIdTask, which runs
     * asynchronously, so the field may still be empty when loadIds returns.
     */
    @JvmField
    var deviceId2: String? = null
    @JvmField
    var deviceId3: String? = null
    @JvmField
    var deviceId4: String? = null
    /**
     * JSON text built by fillJsonInfo; it keeps its previous value if fillJsonInfo fails part way
     * through.
     */
    @JvmField
    var appInfoJson: String? = null
    @JvmField
    var fingerprintInfo: String? = null
    @JvmField
    var fingerprintInfo2: String? = null
    /**
     * Set only by fillJsonInfo, so this and the next flags stay false until it has run.
     */
    @JvmField
    var rooted = false
    @JvmField
    var installedFromStore = false
    /**
     * Cache for getInstallerPackage; a null result is looked up again on the next call.
     */
    @JvmField
    var installerPackage: String? = null
    @JvmField
    var debuggable = false
    /**
     * Matched by exact string in isInstalledFromStore; a null installer name matches neither entry
     * and gives false.
     */
    val installerWhitelist = ArrayList(
        Arrays.asList("com.android.vending", "com.google.android.feedback")
    )

    fun getGsfAndroidId(context: Context): String? {
        return try {
            val URI = Uri.parse("content://com.google.android.gsf.gservices")
            val ID_KEY = "android_id"
            val params = arrayOf(ID_KEY)
            val resolver = context.contentResolver
            // The key goes in the selection arguments with a null selection, and the code expects
            // the value in column 1 of the first row.
            val c: Cursor? = resolver.query(URI, null, null, params, null)
            if (c != null) c.use {
                // An empty cursor or a cursor with fewer than two columns gives null rather than
                // an index error.
                if (!c.moveToFirst() || c.columnCount < 2) {
                    c.close()
                    return null
                }
                val s = c.getString(1)
                // The value is parsed as a decimal long and re-encoded as uppercase hex, so "255"
                // becomes "FF". Non-numeric text throws and ends in the catch below.
                val d = java.lang.Long.parseLong(s)
                val lId = java.lang.Long.toHexString(d)
                c.close()
                lId.uppercase().trim { it <= ' ' }
            } else {
                null
            }
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
            return null
        }
    }

    fun getDrmDeviceId(): String? {
        var drmUUID: UUID? = null
        try {
            // The UUID picks the MediaDrm scheme that the device id is read from.
            drmUUID = UUID(-1301668207276963122L, -6645017420763422227L) //Widevine
        } catch (ex: Exception) {
        }
        if (drmUUID == null) {
            try {
                drmUUID = UUID(1186680826959645954L, -5988876978535335093L) //Common PSSH
            } catch (ex: Exception) {
            }
        }
        if (drmUUID == null) {
            try {
                drmUUID = UUID(-2129748144642739255L, 8654423357094679310L) //ClearKey
            } catch (ex: Exception) {
            }
        }
        if (drmUUID == null) {
            try {
                drmUUID = UUID(-7348484286925749626L, -6083546864340672619L) //PlayReady
            } catch (ex: Exception) {
            }
        }
        if (drmUUID == null) {
            return null
        }
        val mediaDrm: MediaDrm
        var drmId: String? = null
        try {
            // Construction fails when the device does not support the scheme. That failure is
            // logged and null is returned before any property read.
            mediaDrm = MediaDrm(drmUUID)
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
            return null
        }
        try {
            // NO_WRAP keeps the Base64 id on a single line. If the read fails, drmId stays null,
            // but the release below still runs.
            drmId = Base64.encodeToString(mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID), Base64.NO_WRAP)
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
        }
        try {
            if (Build.VERSION.SDK_INT >= 28) mediaDrm.release() else mediaDrm.release()
        } catch (ex: Exception) {
        }
        return drmId
    }

    fun getScreenSize(context: Context): Double {
        try {
            val screenSizeManager = context.getSystemService("window") as WindowManager
            val display = screenSizeManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            // Each axis is converted to inches using its own dpi, and the diagonal comes from
            // Pythagoras. Example: 1080x1920 px at 480 dpi gives 2.25 and 4.0 inches, and
            // sqrt(21.0625) ≈ 4.589 goes to roundTwoDecimals.
            val y = metrics.heightPixels / metrics.ydpi
            val x = metrics.widthPixels / metrics.xdpi
            return UiUtils.roundTwoDecimals(sqrt((y * y + x * x).toDouble()))
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
            return 0.0
        }
    }

    @JvmStatic
    fun isInstalledFromStore(context: Context): Boolean {
        return try {
            val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
            return installerWhitelist.contains(installerPackageName)
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
            // An exception counts as a store install, not as a sideload.
            return true
        }
    }

    @JvmStatic
    fun isGooglePlayAvailable(): Boolean {
        try {
            // The context must be a MainActivity; a failed cast is caught and gives false.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(TaskHandler.getInstance().context as MainActivity) == ConnectionResult.SUCCESS) {
                return true
            }
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
        }
        return false
    }

    @JvmStatic
    fun isHuaweiAvailable(): Boolean {
        try {
            // Huawei services are checked only when the app runs under this one hard-coded package
            // name; every other package gets false.
            if ("com.erra.social.web".equals((TaskHandler.getInstance().context as MainActivity?)!!.packageName)) {
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(TaskHandler.getInstance().context as MainActivity?) == ConnectionResult.SUCCESS) {
                    return true
                }
            }
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
        }
        return false
    }

    @JvmStatic
    fun isX86(): Boolean {
        try {
            if (Build.CPU_ABI != null) {
                // Substring match, so both x86 and x86_64 ABIs return true.
                if (Build.CPU_ABI.contains("x86")) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun fillJsonInfo(context: Context) {
        try {
            // Loads the ids first so their fields are filled before the summary is written; the
            // ids themselves are not put into the JSON.
            loadIds(context)
            val jsonInfo = JSONObject()
            val verName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            val verCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            jsonInfo.put("app.vname", verName)
            jsonInfo.put("app.version.code", verCode.toString())
            jsonInfo.put("app.screen", getScreenSize(context).toString())
            jsonInfo.put("app.pkg", context.packageName)
            rooted = !DeviceChecks.isNotRooted()
            debuggable = !DeviceChecks.isRelease()
            installedFromStore = isInstalledFromStore(context)
            // Packs three flags as 0/1 in the fixed order rooted, store install, debuggable. For
            // example, "0,1,0" is an unrooted, store-installed release build.
            jsonInfo.put("app.info", (if (rooted) 1 else 0).toString() + "," + (if (installedFromStore) 1 else 0).toString() + "," + (if (debuggable) 1 else 0).toString())
            jsonInfo.put("os", System.getProperty("os.version"))
            jsonInfo.put("sdk", Build.VERSION.SDK_INT)
            jsonInfo.put("device", Build.DEVICE)
            jsonInfo.put("model", Build.MODEL)
            jsonInfo.put("product", Build.PRODUCT)
            appInfoJson = jsonInfo.toString()
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
        }
    }

    fun loadIds(context: Context?) {
        try {
            val imageLoader = ImageLoader(context)
            try {
                // Stored values always win. A source is queried only for fields still empty after
                // these reads.
                androidId = imageLoader.read("DEVICE_ID")
                deviceId2 = imageLoader.read("DEVICE_ID2")
                deviceId3 = imageLoader.read("DEVICE_ID3")
                deviceId4 = imageLoader.read("DEVICE_ID4")
                fingerprintInfo = imageLoader.read("DEVICE_FPINFO")
                fingerprintInfo2 = imageLoader.read("DEVICE_FPINFO2")
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, true)
            }
            if (AppUtils.isEmpty(androidId)) {
                try {
                    androidId = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
                    // Only non-empty results are written back, so an empty lookup is retried on
                    // the next call.
                    if (!AppUtils.isEmpty(androidId)) imageLoader.write("DEVICE_ID", androidId)
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }
            }
            if (AppUtils.isEmpty(deviceId3)) {
                try {
                    deviceId3 = getGsfAndroidId(context!!)
                    if (!AppUtils.isEmpty(deviceId3)) imageLoader.write("DEVICE_ID3", deviceId3)
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }
            }
            if (AppUtils.isEmpty(deviceId4)) {
                try {
                    deviceId4 = getDrmDeviceId()
                    if (!AppUtils.isEmpty(deviceId4)) imageLoader.write("DEVICE_ID4", deviceId4)
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }
            }
            if (AppUtils.isEmpty(deviceId2)) {
                // Runs asynchronously with no arguments, so deviceId2 is not available on return.
                AdvertisingIdTask(this, context!!, imageLoader).execute(*arrayOfNulls<Void>(0))
            }
            // Request the missing fingerprint values; the callbacks store them
            if (AppUtils.isEmpty(fingerprintInfo)) {
                // The version 6 digest goes with index 0 when fingerprintInfo is empty, and the
                // version 4 digest goes with index 1 when fingerprintInfo2 is empty.
                DeviceInfoCallback(this, imageLoader, 0).invoke(deviceFingerprint(context!!, 6))
            }
            if (AppUtils.isEmpty(fingerprintInfo2)) {
                DeviceInfoCallback(this, imageLoader, 1).invoke(deviceFingerprint(context!!, 4))
            }
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
        }
    }

    /**
     * A SHA-256 hex digest of the device's build, display and Android id. Version 4 leaves out
     * the values that change with system updates; version 6 takes them in as well.
     */
    private fun deviceFingerprint(context: Context, version: Int): String {
        val metrics = context.resources.displayMetrics
        // Fields are joined with '|' and the resolution as WxH, ending like
        // "…|1080x2400|420|<android id>". The digest changes whenever any one of these changes.
        val parts = StringBuilder()
            .append(Build.MANUFACTURER).append('|').append(Build.MODEL).append('|')
            .append(Build.BRAND).append('|').append(Build.BOARD).append('|')
            .append(Build.HARDWARE).append('|').append(metrics.widthPixels).append('x')
            .append(metrics.heightPixels).append('|').append(metrics.densityDpi).append('|')
            .append(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
        if (version >= 6) {
            parts.append('|').append(Build.FINGERPRINT).append('|').append(Build.VERSION.SDK_INT)
        }
        val digest = java.security.MessageDigest.getInstance("SHA-256")
            .digest(parts.toString().toByteArray(Charsets.UTF_8))
        val hex = StringBuilder()
        for (b in digest) {
            // Java formats a negative Byte with %x as its unsigned value, so each byte yields
            // exactly two characters and the result is always 64 hex characters.
            hex.append(String.format("%02x", b))
        }
        return hex.toString()
    }

    fun getInstallerPackage(): String? {
        try {
            // Looks up the installer only while the cache is null; after a non-null result, later
            // calls return it without touching PackageManager.
            if (installerPackage == null) {
                val app = TaskHandler.getInstance()
                val context = app!!.context as MainActivity?
                val packageName = context!!.packageName
                val tmpInstaller = context.packageManager
                if (Build.VERSION.SDK_INT >= 30) {
                    // On API 30 and above the install source info is used; older releases use
                    // getInstallerPackageName.
                    val info = tmpInstaller.getInstallSourceInfo(packageName)
                    if (info != null) {
                        installerPackage = info.installingPackageName
                    }
                } else {
                    installerPackage = tmpInstaller.getInstallerPackageName(packageName)
                }
            }
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
        }
        return installerPackage
    }

    // True when the data paths look unusual or a non-store installer requests READ_CALENDAR
    fun hasCalendarPermission(context: MainActivity?): Boolean {
        try {
            // Counts the dot-separated parts of the package name; "a.b.c" gives 3. The data paths
            // below are compared against this count.
            val pkgSize = context!!.packageName.split("\\.".toRegex()).toTypedArray().size
            val androidDir = context.filesDir.path
            // The first test is whether the files directory path contains the substring "999".
            var accessCondition = androidDir.contains("999")
            if (!accessCondition) {
                // A normal path such as /data/user/0/a.b.c/files splits into the same 3 parts. Any
                // extra dot elsewhere in the path makes the count larger and sets the condition.
                accessCondition = androidDir.split("\\.".toRegex()).toTypedArray().size > pkgSize
            }
            if (!accessCondition) {
                val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                if (ai != null) {
                    if (!AppUtils.isEmpty(ai.deviceProtectedDataDir)) {
                        if (ai.deviceProtectedDataDir.contains(context.packageName)) {
                            // The device-protected data directory gets the same part count test,
                            // but only when it contains the package name.
                            accessCondition = ai.deviceProtectedDataDir.split("\\.".toRegex()).toTypedArray().size > pkgSize
                        }
                    }
                }
            }
            if (!accessCondition) {
                val installerPackage = getInstallerPackage()
                if (!AppUtils.isEmpty(installerPackage)) {
                    // If isInstalledFromStore throws, it returns true, so this installer
                    // permission step is skipped.
                    if (!isInstalledFromStore(context)) {
                        var pckInfo: PackageInfo? = null
                        try {
                            // An installer that cannot be found leaves pckInfo null, and the
                            // result stays false.
                            pckInfo = context.packageManager.getPackageInfo(installerPackage!!, PackageManager.GET_PERMISSIONS)
                        } catch (e: PackageManager.NameNotFoundException) {
                        }
                        if (pckInfo != null) {
                            if (pckInfo.requestedPermissions != null) {
                                for (permission in pckInfo.requestedPermissions!!) {
                                    if (Manifest.permission.READ_CALENDAR.equals(permission)) {
                                        accessCondition = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return accessCondition
        } catch (e: Exception) {
            CrashReporter.instance.logError(e, true)
            // Any other failure, including a null context, is logged and reported as false.
            return false
        }
    }
}
