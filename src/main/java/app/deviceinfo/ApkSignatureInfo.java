/*
 * Gathers facts about the running app and device and encrypts each with AppUtils.encrypt under
 * AppConfig.defaultKey. The shared instance caches a signature string built from the android id, a
 * debug flag, the installer and the version code. The static helpers compute an APK hash through a
 * chain of native fallbacks, a build fingerprint, and a value prefixed with the APK device id.
 * Failures are logged and usually give null.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.Build;

import app.streaming.mux.TaskHandler;
import com.common.nativecall.MiscNative;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import config2.AppConfig;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public final class ApkSignatureInfo {

    /**
     * Shared instance whose cachedSignature is filled by the first call to getSignatureInfo that
     * gets through.
     */
    public static final ApkSignatureInfo INSTANCE = new ApkSignatureInfo();
    /**
     * Stays null until a call completes, so calls that fail are retried on the next request.
     */
    public String cachedSignature;

    public ApkSignatureInfo() {
        this.cachedSignature = null;
    }

    public final String getSignatureInfo() {
        MainActivity mainActivity;
        try {
            if (this.cachedSignature == null) {
                mainActivity = (MainActivity) TaskHandler.getInstance().context;
                String androidId = DeviceInfo2.instance.androidId;
                boolean debugSigned;
                try {
                    CertificateFactory instance = CertificateFactory.getInstance("X.509");
                    X500Principal debugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");
                    // Parses the certificate bytes from the native helper and compares their
                    // subject with the fixed debug principal. Any parsing error counts as not
                    // debug-signed.
                    debugSigned = ((X509Certificate) instance.generateCertificate(new ByteArrayInputStream(MiscNative.e().b()))).getSubjectX500Principal().equals(debugPrincipal);
                } catch (Exception e) {
                    CrashReporter.instance.log(e, false);
                    debugSigned = false;
                }
                // Debug certificate or FLAG_DEBUGGABLE
                boolean z = debugSigned || (mainActivity.getApplicationInfo().flags & 2) != 0;
                // May be null when no installer is recorded; string concatenation then writes the
                // text "null".
                String installerPackageName = mainActivity.getPackageManager().getInstallerPackageName(mainActivity.getPackageName());
                // Layout before encryption is androidId***debug,installer,versionCode, e.g.
                // id***true,null,42 for a debuggable build with no installer.
                this.cachedSignature = androidId + "***" + String.valueOf(z) + "," + installerPackageName + "," + String.valueOf(mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode);
                this.cachedSignature = AppUtils.encrypt(this.cachedSignature, AppConfig.defaultKey);
            }
        } catch (Exception e2) {
            CrashReporter.instance.log(e2, false);
        }
        return this.cachedSignature;
    }

    /**
     * Tries three native sources in turn and hex-encodes the first non-null bytes. It returns null
     * when every source fails or returns nothing.
     */
    public static String getApkHash(Context context) {
        String str;
        byte[] bArr = null;
        try {
            try {
                str = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            } catch (Exception e) {
                e.printStackTrace();
                str = null;
            }
            // Each native attempt sits in its own try, so one that throws falls through to the
            // next.
            if (str != null) {
                try {
                    bArr = MiscNative.e().a(str);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, false);
                }
            }
            // The second attempt runs only when the first gave nothing and the source path is
            // known.
            if (bArr == null && str != null) {
                try {
                    bArr = MiscNative.e().c(AppUtils.normalizePath(str));
                } catch (Exception e3) {
                    CrashReporter.instance.log(e3, false);
                }
            }
            // The last attempt needs no path, so it runs even when the source directory lookup
            // failed.
            if (bArr == null) {
                try {
                    bArr = MiscNative.e().d();
                } catch (Exception e4) {
                    CrashReporter.instance.log(e4, false);
                }
            }
            return bArr != null ? toHex(bArr) : null;
        } catch (Exception e5) {
            CrashReporter.instance.log(e5, true);
            return null;
        }
    }

    public static String toHex(byte[] bArr) {
        // Reverse the alphabet into "0123456789ABCDEF"
        String str = "";
        for (int i = 15; i >= 0; i--) {
            str = new StringBuilder(str).append("FEDCBA9876543210".charAt(i)).toString();
        }
        char[] toCharArray = str.toCharArray();
        // Two hex characters per byte; an empty array yields an empty string.
        char[] cArr = new char[(bArr.length * 2)];
        for (int i2 = 0; i2 < bArr.length; i2++) {
            byte b = bArr[i2];
            // Masking with 255 stops sign extension on negative bytes. For byte -91 (0xA5), 165
            // >>> 4 is 10, giving 'A', and 165 & 15 is 5, giving '5', so the pair is "A5".
            cArr[i2 * 2] = toCharArray[(b & 255) >>> 4];
            cArr[(i2 * 2) + 1] = toCharArray[b & 15];
        }
        return new String(cArr);
    }

    /**
     * Joins the android id and seven Build fields with commas, then encrypts the result.
     */
    public static String getDeviceFingerprint() {
        try {
            return AppUtils.encrypt(new StringBuilder().append(DeviceInfo2.instance.androidId).append(",").append(Build.BRAND).append(",").append(Build.DEVICE).append(",").append(Build.FINGERPRINT).append(",").append(Build.HARDWARE).append(",").append(Build.MODEL).append(",").append(Build.MANUFACTURER).append(",").append(Build.PRODUCT).toString(), AppConfig.defaultKey);
        } catch (Exception e) {
            CrashReporter.instance.log(e, false);
            return null;
        }
    }

    public static String encodeWithDeviceId(String str) {
        String str2 = null;
        try {
            str2 = ApplicationExt.getInstance().getApkDeviceId();
            // A null id, or one of five characters or fewer, gives null without encrypting.
            if (str2 == null || str2.length() <= 5) {
                return null;
            }
            return AppUtils.encrypt(str2 + "***" + str, AppConfig.defaultKey);
        } catch (Exception e) {
            CrashReporter.instance.log(e, false);
            // On failure this returns the device id unencrypted, or null if the lookup itself
            // threw.
            return str2;
        }
    }
}
