package app.text;

import android.util.Base64;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Packs the games' board payloads for the broadcast channel: gzip, then Base64. The receiving side
 * unpacks them with decode (AppUtils.decompressFromBase64), so both ends must use this pair.
 */
public final class TextCodec {

    /** UTF-8 text, gzip-packed and Base64-encoded; null stays null. */
    public static String compressToBase64(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CrashReporter.instance.logError(e, false);
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return compressToBase64(text);
    }

    public static String decode(String text) {
        return AppUtils.decompressFromBase64(text);
    }
}
