/*
 * Static helpers live in the companion object and are exposed to Java through @JvmStatic and
 * @JvmField. They cover unrelated jobs: authentication query strings, JPEG orientation, camera
 * size choice, stored media lists, EXIF copying, URI-to-file resolution, duration encoding and AMF
 * reading. getNonce, getOpaque, getSalt and getChallenge each pull one field out of an
 * '&'-separated description, and the two build…AuthParams methods hash their inputs with md5Base64
 * or md5Digest into a query string. Camera sizing runs from getPreviewSize into getSizeInRange and
 * on to getClosestSize, re-sorting the same list in place at each step, while rotateCameraId and
 * getCurrentCameraId share one stored camera index. resolveFileFromUri relies on queryDataPath and
 * closeQuietly and is used by copyExifAttributes; durationOf ends in clampMillis and
 * durationOfMillis; appContext must be set before getVersionName can answer.
 */
package app.json

import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ExifInterface
import android.media.MediaCodec
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Size
import app.base.Region
import app.callback.ImageLoader
import app.deviceinfo.AppUtils
import app.deviceinfo.CrashReporter
import app.deviceinfo.DateUtils
import app.deviceinfo.SyncManager
import app.media2.CameraRecorder
import app.media2.SortComparator
import app.streaming.mux.TaskHandler
import app.ui2.DownloadTask
import app.ui3.IndexUtils
import app.ui4.AppSession
import amf.AmfArray
import amf.AmfBoolean
import amf.AmfDate
import amf.AmfEcmaArray
import amf.AmfNullish
import amf.AmfNumber
import amf.AmfObject
import amf.AmfString
import amf.AmfType
import amf.AmfValue
import amf.AmfXmlDocument
import com.mobile.eris.activity.MainActivity
import com.mobile.eris.model.CharRecord
import com.mobile.eris.model.CharRecordList
import media.edit.EditJob
import app.storage.ImageLoader as PreferenceStore
import R.IntPair
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.URLConnection
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.Random
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.reflect.KClass
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * The two abstract members are left to subclasses; every helper below is a companion member,
 * reachable from Java as a static member of AppUtils2.
 */
abstract class AppUtils2 {
    abstract fun onOutputBuffer(buffer: ByteBuffer, info: MediaCodec.BufferInfo, callback: Function1<*, *>)

    abstract fun setRecording(recording: Boolean)

    companion object {

        // Only getVersionName reads this here, and it returns an empty string while the field is
        // null, so it must be assigned before any version lookup.
        @JvmField
        var appContext: Context? = null
        @JvmField
        var mediaReady: Boolean = false
        @JvmField
        var lastUpdateTime: Long = 0L


        // Returns the class as Kotlin maps it, so Int::class gives the primitive int class;
        // toWrapperClass below gives the boxed class instead.
        @JvmStatic
        fun toJavaClass(kClass: KClass<*>) = kClass.java

        // Maps a primitive Java class to its boxed wrapper by the primitive's name, so Int::class
        // gives java.lang.Integer and Double::class gives java.lang.Double. Classes that are not
        // primitive, including ones already boxed, come back unchanged. The unchecked cast on the
        // whole when lets the wrapper be returned as Class<out T>.
        @JvmStatic
        fun <T : Any> toWrapperClass(kClass: KClass<T>): Class<out T> {
            return when {
                !kClass.java.isPrimitive -> {
                    kClass.java
                }
                else -> when (kClass.java.name) {
                    "double" -> java.lang.Double::class.java
                    "int" -> java.lang.Integer::class.java
                    "long" -> java.lang.Long::class.java
                    "short" -> java.lang.Short::class.java
                    "byte" -> java.lang.Byte::class.java
                    "boolean" -> java.lang.Boolean::class.java
                    "char" -> java.lang.Character::class.java
                    "float" -> java.lang.Float::class.java
                    "void" -> Void::class.java

                    else -> {
                        kClass.java
                    }
                }
            } as Class<out T>
        }

        // Builds the authmod=adobe query. The challenge is a random Int printed with %08x, which
        // always gives eight hex digits because negatives print as two's complement, e.g. -1 gives
        // "ffffffff". The response is md5Base64 of the concatenation md5Base64(user) +
        // opaque-or-password + challenge, so the user is hashed once on its own and then again
        // inside the final hash.
        @JvmStatic
        fun buildAdobeAuthParams(username: String, password: String, opaque: String): String {
            val user = username
            val pass = password
            val opaque2 = opaque

            val challenge = String.format("%08x", Random().nextInt())
            // A non-empty opaque takes the place of the password in the hashed text; the password
            // is used only when opaque is empty, and with both empty only the user hash and
            // challenge are hashed.
            var response = md5Base64(user)
            if (opaque2.isNotEmpty()) {
                response += opaque2
            } else if (pass.isNotEmpty()) {
                response += pass
            }
            response += challenge
            val md5response = md5Base64(response)
            // The opaque parameter is added only when it is non-empty, in step with its use in the
            // response above, so the server sees the same inputs that were hashed.
            var query = "?authmod=adobe&user=$user&challenge=$challenge&response=$md5response"
            if (opaque2.isNotEmpty()) {
                query += "&opaque=$opaque2"
            }

            return query
        }

        // Builds the authmod=llnw query from the nonce in value and the application path in app.
        // nc is fixed at "00000001" and cnonce is a random eight-hex-digit value; both are sent in
        // the query. user is always empty.
        @JvmStatic
        fun buildLlnwAuthParams(value: String, app: String): String {
            val user = ""
            val nonce = value
            var localPathEncoded: String
            val mode = "auth"
            val nc = String.format("%08x", 1)
            val cnonce = String.format("%08x", Random().nextInt())
            val digest = ":live:"

            // Any query part of app is cut off, and a path without a slash gets "/_definst_"
            // appended. Example: app "live?k=1" becomes "live", then "live/_definst_", so pathHash
            // is the hex MD5 of "publish:/live/_definst_".
            val endIndex = app.indexOf("?")
            localPathEncoded = app
            if (endIndex >= 0) {
                localPathEncoded = app.substring(0, endIndex)
            }
            if (!localPathEncoded.contains("/")) {
                localPathEncoded += "/_definst_"
            }
            val pathHash = md5Digest("publish:/" + localPathEncoded)
            val realmHash = md5Digest(digest)
            // The response is the hex MD5 of realmHash, nonce, nc, cnonce, "auth" and pathHash
            // joined by colons in that order; changing any part, its order or a separator changes
            // the hash.
            val clientResponseHash = md5Digest(realmHash + ":$nonce:$nc:$cnonce:$mode:" + pathHash)

            return "?authmod=llnw&user=$user&nonce=$nonce&cnonce=$cnonce&nc=$nc&response=$clientResponseHash"
        }

        /**
         * Returns the smallest rectangle enclosing all non-null rectangles, or null if there are none.
         */
        @JvmStatic
        fun unionBounds(list: ArrayList<RectF?>): RectF? {
            // left and top start at Int.MAX_VALUE so the first rectangle replaces them, while
            // right and bottom start at 0 and so never end below 0. Each bound is rounded to an
            // Int when taken, and left and top are raised to 0 when negative. Example: (-5.4, 2.6,
            // 10.2, 8.5) and (3, 1, 12.7, 6) give (0, 1, 13, 9).
            var left = Int.MAX_VALUE
            var top = Int.MAX_VALUE
            var right = 0
            var bottom = 0
            for (rect in list) {
                if (rect != null) {
                    if (rect.left < left) {
                        left = Math.round(rect.left)
                    }
                    if (rect.top < top) {
                        top = Math.round(rect.top)
                    }
                    if (rect.right > right) {
                        right = Math.round(rect.right)
                    }
                    if (rect.bottom > bottom) {
                        bottom = Math.round(rect.bottom)
                    }
                    if (left < 0) {
                        left = 0
                    }
                    if (top < 0) {
                        top = 0
                    }
                }
            }
            if (left != Int.MAX_VALUE) {
                return RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            }
            return null
        }

        /**
         * MD5 of the UTF-8 bytes as lowercase hex.
         */
        @JvmStatic
        fun md5Digest(buffer: String): String {
            // Each digest byte is printed with %02x, so the result is always 32 lowercase hex
            // characters; if no MD5 implementation is available the method returns an empty
            // string.
            try {
                val instance = MessageDigest.getInstance("MD5")
                val bytes = buffer.toByteArray(Charsets.UTF_8)
                val digest = instance.digest(bytes)
                return digest.joinToString("") { "%02x".format(it) }
            } catch (e: NoSuchAlgorithmException) {
                return ""
            } catch (e: UnsupportedEncodingException) {
                return ""
            }
        }

        // Splits on '&', takes the first part that contains "nonce=" anywhere, and returns that
        // part minus its first six characters, the key's length. Example:
        // "reason=needauth&nonce=abc" gives "abc". With no matching part the result is an empty
        // string.
        @JvmStatic
        fun getNonce(description: String): String {
            for (s in description.split("&")) {
                if (s.contains("nonce=")) {
                    return s.substring(6)
                }
            }
            return ""
        }

        // Same lookup as getNonce with the seven-character key "opaque=": "nonce=n&opaque=xyz"
        // gives "xyz", and no match gives an empty string.
        @JvmStatic
        fun getOpaque(description: String): String {
            for (s in description.split("&")) {
                if (s.contains("opaque=")) {
                    return s.substring(7)
                }
            }
            return ""
        }

        /**
         * Returns the rotation in degrees given by the EXIF orientation tag of a JPEG.
         */
        @JvmStatic
        fun readJpegOrientation(data: ByteArray?): Int {
            // A null array, or any structural check that fails below, gives 0, so a caller cannot
            // tell a missing tag from an image that needs no rotation.
            if (data == null) {
                return 0
            }
            // offset walks the bytes. length ends as the number of segment bytes after the 8-byte
            // EXIF header, or stays 0 when no such segment is found.
            var offset = 0
            var length = 0
            // Walk the JPEG markers until the EXIF (APP1) segment is found
            while (offset + 3 < data.size && (data[offset++].toInt() and 0xFF) == 0xFF) {
                // The loop condition has already consumed the 0xFF prefix. A second 0xFF is fill,
                // so the loop re-enters without advancing and treats that byte as the next prefix.
                val marker = data[offset].toInt() and 0xFF
                if (marker == 0xFF) {
                    continue
                }
                // offset moves past the marker byte. Markers 0xD8 and 0x01 are then skipped
                // without reading a length, and 0xD9 or 0xDA end the walk.
                offset++
                if (marker == 0xD8 || marker == 0x01) {
                    continue
                }
                if (marker == 0xD9 || marker == 0xDA) {
                    break
                }
                // The 2-byte big-endian segment length counts its own two bytes, so anything under
                // 2 is invalid, and a segment running past the array ends the search with 0.
                val size = readUnsignedInt(data, offset, 2, false)
                if (size < 2 || offset + size > data.size) {
                    return 0
                }

                // For the EXIF segment the length is followed by a fixed 4-byte identifier and two
                // zero bytes; adding 8 skips all of them, leaving offset at the TIFF header.
                // Example: size 100 leaves length 92.
                if (marker == 0xE1 && size >= 8
                    && readUnsignedInt(data, offset + 2, 4, false) == 0x45786966
                    && readUnsignedInt(data, offset + 6, 2, false) == 0x0000
                ) {
                    offset += 8
                    length = size - 8
                    break
                }
                // Other segments are skipped whole: offset sits on the length field, so adding
                // size lands on the next 0xFF prefix.
                offset += size
            }
            // A payload of 8 bytes or less cannot hold the TIFF header plus an entry count.
            if (length <= 8) {
                return 0
            }

            // The first four payload bytes fix the byte order for every later read: one accepted
            // value means little-endian, the other big-endian, and anything else gives 0.
            val magic = readUnsignedInt(data, offset, 4, false)
            if (magic != 0x49492A00 && magic != 0x4D4D002A) {
                return 0
            }
            val littleEndian = magic == 0x49492A00

            // The next four bytes give the first directory's offset from the payload start, and 2
            // is added to step over its 2-byte entry count. The header alone takes 8 bytes, so a
            // result under 10 is rejected, as is one beyond the payload.
            val tagOffset = readUnsignedInt(data, offset + 4, 4, littleEndian) + 2
            if (tagOffset < 10 || tagOffset > length) {
                return 0
            }

            offset += tagOffset
            length -= tagOffset

            // The entry count sits just before offset. Each entry is 12 bytes: a 2-byte tag, a
            // 2-byte type, a 4-byte count and the value at +8; the length >= 12 test stops before
            // an entry would run past the payload.
            val count = readUnsignedInt(data, offset - 2, 2, littleEndian)
            var request = count
            while (request-- > 0 && length >= 12) {
                val tag = readUnsignedInt(data, offset, 2, littleEndian)
                if (tag == 0x0112) {
                    // Orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; every other
                    // value gives 0.
                    val orientation = readUnsignedInt(data, offset + 8, 2, littleEndian)
                    return when (orientation) {
                        3 -> 180
                        6 -> 90
                        8 -> 270
                        else -> 0
                    }
                }
                offset += 12
                length -= 12
            }
            return 0
        }

        // Reads length bytes starting at offset as one number. For little-endian it starts at the
        // last byte and walks back, so the first byte read always becomes the most significant.
        // Example: bytes 12 34 give 0x1234 big-endian and 0x3412 little-endian. With length 4 a
        // set top bit yields a negative Int. Every byte from offset to offset + length - 1 must
        // lie inside the array.
        @JvmStatic
        fun readUnsignedInt(data: ByteArray, offset: Int, length: Int, littleEndian: Boolean): Int {

            var offset = offset
            var value = 0
            if (littleEndian) {
                offset += length - 1
            }
            var fallbackCount = length
            while (fallbackCount-- > 0) {
                value = value shl 8 or (data[offset].toInt() and 0xFF)
                if (littleEndian) {
                    offset--
                } else {
                    offset++
                }
            }
            return value
        }

        /**
         * Picks a preview size whose dimensions are multiples of 16, closest to the requested height
         * and then to the screen aspect ratio.
         */
        @JvmStatic
        fun getPreviewSize(context: Context, cameraId: String, minHeight: Int, maxHeight: Int, fitScreen: Boolean): IntPair? {
            // Only sizes the camera can output to a SurfaceTexture are considered. Arrays.asList
            // wraps the array, so the in-place sort works but the list has a fixed size. A missing
            // stream configuration map makes the !! throw; the catch logs that and returns null.
            try {
                val list = Arrays.asList(*(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
                    .getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    .getOutputSizes(SurfaceTexture::class.java))
                // SortComparator(13) sets the scan order. The strict < comparisons below keep the
                // first of two equally close sizes, so a different comparator can change which
                // size is picked.
                Collections.sort(list, SortComparator(13))
                var best: IntPair?
                if (fitScreen) {
                    // getSizeInRange re-sorts this same list in place and falls back to
                    // getClosestSize, which yields a size for a non-empty list unless something
                    // throws. With fitScreen set, the code below therefore normally runs only on
                    // an empty list or after an error.
                    best = getSizeInRange(context, list, minHeight, maxHeight)
                    if (best != null) {
                        return best
                    }
                } else {
                    best = null
                }
                val candidates = ArrayList<IntPair>()
                var minDiff = Int.MAX_VALUE
                for (index in 0 until list.size) {
                    val size = list[index]
                    if (size.width % 16 == 0 && size.height % 16 == 0) {
                        val height = size.height
                        val candidate = IntPair(size.width, height)
                        candidates.add(candidate)
                        // Height is compared with maxHeight only; minHeight plays no part in this
                        // branch.
                        val diff = Math.abs(height - maxHeight)
                        if (diff < minDiff) {
                            minDiff = diff
                            best = candidate
                        }
                    }
                }
                // Among 16-aligned sizes with the chosen height, keep the one whose height/width
                // is nearest the display's x/y as reported. Example: maxHeight 720, sizes 1280x720
                // and 960x720, display 1080x2340 (0.4615): 720/1280 = 0.5625 is 0.101 away and
                // 720/960 = 0.75 is 0.288 away, so 1280x720 wins.
                if (best != null) {
                    val point = AppUtils.getDisplaySize(context)
                    val screenRatio = point.x.toFloat() / point.y
                    var minRatioDiff = Float.MAX_VALUE
                    for (index in 0 until list.size) {
                        val size = list[index]
                        if (size.width % 16 == 0 && size.height % 16 == 0 && best!!.second == size.height) {
                            val ratioDiff = size.height.toFloat() / size.width - screenRatio
                            if (Math.abs(ratioDiff) < minRatioDiff) {
                                minRatioDiff = Math.abs(ratioDiff)
                                best = IntPair(size.width, size.height)
                            }
                        }
                    }
                }
                return best
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, false)
                return null
            }
        }

        // Picks the size whose height is nearest targetHeight. Among sizes sharing that height, it
        // then keeps the one whose height/width is nearest the display's short side over long
        // side, so the display ratio does not depend on orientation: 2340x1080 and 1080x2340 both
        // give 0.4615. No multiple-of-16 filter is applied, and the caller's list is sorted in
        // place with SortComparator(12).
        @JvmStatic
        fun getClosestSize(context: Context, list: MutableList<Size>, targetHeight: Int): IntPair? {
            try {
                Collections.sort(list, SortComparator(12))
                val point = AppUtils.getDisplaySize(context)
                val x1 = point.x
                val y1 = point.y
                val screenRatio = (if (x1 > y1) y1 else x1).toFloat() / (if (x1 > y1) x1 else y1)
                var minDiff = Int.MAX_VALUE
                var best: IntPair? = null
                for (index in 0 until list.size) {
                    val size = list[index]
                    val diff = Math.abs(size.height - targetHeight)
                    if (diff < minDiff) {
                        best = IntPair(size.width, size.height)
                        minDiff = diff
                    }
                }
                if (best != null) {
                    var minRatioDiff = Float.MAX_VALUE
                    for (index in 0 until list.size) {
                        val size = list[index]
                        if (best!!.second == size.height) {
                            val ratioDiff = size.height.toFloat() / size.width - screenRatio
                            if (Math.abs(ratioDiff) < minRatioDiff) {
                                minRatioDiff = Math.abs(ratioDiff)
                                best = IntPair(size.width, size.height)
                            }
                        }
                    }
                }
                return best
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, false)
                return null
            }
        }

        // Works in orientation-free terms. Each size's short side must lie in minHeight..maxHeight
        // inclusive, and the winner has the short/long ratio nearest the display's. Example: range
        // 480..720, display 0.4615: 1280x720 (0.5625, 0.101 away) beats 640x480 (0.75, 0.288
        // away). Ties keep the earlier size in SortComparator(11) order, and that sort reorders
        // the caller's list.
        @JvmStatic
        fun getSizeInRange(context: Context, list: MutableList<Size>, minHeight: Int, maxHeight: Int): IntPair? {
            try {
                Collections.sort(list, SortComparator(11))
                val point = AppUtils.getDisplaySize(context)
                val x1 = point.x
                val y1 = point.y
                val screenRatio = (if (x1 > y1) y1 else x1).toFloat() / (if (x1 > y1) x1 else y1)
                var minDiff = Float.MAX_VALUE
                var best: IntPair? = null
                for (index in 0 until list.size) {
                    val size = list[index]
                    val longSide = if (size.width > size.height) size.width else size.height
                    val shortSide: Int
                    if (size.width > size.height) {
                        shortSide = size.height
                    } else {
                        shortSide = size.width
                    }
                    if (shortSide >= minHeight && shortSide <= maxHeight) {
                        val diff = Math.abs(screenRatio - shortSide.toFloat() / longSide)
                        if (diff < minDiff) {
                            best = IntPair(size.width, size.height)
                            minDiff = diff
                        }
                    }
                }
                // With nothing in range the fallback goes by raw height nearest maxHeight, not by
                // short side, so a non-empty list normally still yields a size.
                if (best == null) {
                    return getClosestSize(context, list, maxHeight)
                }
                return best
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, false)
                return null
            }
        }

        // Returns the SurfaceTexture output sizes whose width and height are both multiples of 16,
        // as (width, height) pairs in SortComparator(14) order. A camera with no such sizes gives
        // an empty list, while any failure is logged and gives null.
        @JvmStatic
        fun getSupportedSizes(context: Context, cameraId: String): ArrayList<IntPair>? {
            try {
                val list = Arrays.asList(*(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
                    .getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    .getOutputSizes(SurfaceTexture::class.java))
                Collections.sort(list, SortComparator(14))
                val sizes = ArrayList<IntPair>()
                for (index in 0 until list.size) {
                    val size = list[index]
                    if (size.width % 16 == 0 && size.height % 16 == 0) {
                        sizes.add(IntPair(size.width, size.height))
                    }
                }
                return sizes
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, false)
                return null
            }
        }

        // A non-null countryCode decides alone: an unlisted code gives UNKNOWN without routeUrl
        // being consulted. Only when countryCode is null is routeUrl searched for the four
        // substrings in the order shown, first match winning. For example, a routeUrl containing
        // "connect-dre" gives GERMANY, and no match or two nulls give UNKNOWN.
        @JvmStatic
        fun getRegion(countryCode: String?, routeUrl: String?): Region {
            val china = Region.CHINA
            val germany = Region.GERMANY
            val russia = Region.RUSSIA
            val singapore = Region.SINGAPORE
            val unknown = Region.UNKNOWN
            if (countryCode != null) {
                return when (countryCode) {
                    "CN" -> china
                    "DE" -> germany
                    "RU" -> russia
                    "SG" -> singapore
                    else -> unknown
                }
            }
            if (routeUrl != null) {
                if (routeUrl.contains("connect-drcn")) {
                    return china
                }
                if (routeUrl.contains("connect-dre")) {
                    return germany
                }
                if (routeUrl.contains("connect-drru")) {
                    return russia
                }
                if (routeUrl.contains("connect-dra")) {
                    return singapore
                }
            }
            return unknown
        }

        // Same lookup as getNonce with the five-character key "salt=": "salt=s1&x=2" gives "s1",
        // and no match gives an empty string.
        @JvmStatic
        fun getSalt(description: String): String {
            for (s in description.split("&")) {
                if (s.contains("salt=")) {
                    return s.substring(5)
                }
            }
            return ""
        }

        // Builds the preference key under which the camera index is stored: true gives
        // "BROADCAST_SELECTED_CAMERA_2" and false gives "BROADCAST_SELECTED_CAMERA_1".
        // rotateCameraId and getCurrentCameraId both use the true key.
        @JvmStatic
        fun getSelectedCameraAction(isVideo: Boolean): String {
            val type = if (isVideo) 2 else 1
            return "BROADCAST_SELECTED_CAMERA_$type"
        }

        // LazyThreadSafetyMode.NONE does no locking, so the result is only dependable when the
        // value is first read on a single thread; lazySynchronized below is the locking
        // counterpart.
        @JvmStatic
        fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> {
            return lazy(LazyThreadSafetyMode.NONE, initializer)
        }

        // Plain lazy uses the synchronized mode, so concurrent first reads wait for one
        // initializer run and all see the same value.
        @JvmStatic
        fun <T> lazySynchronized(initializer: () -> T): Lazy<T> {
            return lazy(initializer)
        }

        // Collections.singletonList gives an immutable one-element list; add, remove or set throws
        // UnsupportedOperationException.
        @JvmStatic
        fun <T> singletonListOf(element: T): List<T> {
            return Collections.singletonList(element)
        }

        // Advances the stored camera index by one, wrapping to 0 past the last camera, then stores
        // the new index and returns the camera id at that position. The stored value is a position
        // in cameraIdList, not an id. Example with two cameras: nothing stored gives 1; a stored
        // "1" gives 2, which wraps to 0, so "0" is stored and cameraIdList[0] is returned. Errors,
        // such as a non-numeric stored value, are logged and give null.
        @JvmStatic
        fun rotateCameraId(): String? {
            try {
                val currentCameraId =
                    (MainActivity.appState.preferences as PreferenceStore).getString(getSelectedCameraAction(true))
                var rotateCameraId = 0
                if (!AppUtils.isEmpty(currentCameraId)) {
                    rotateCameraId = Integer.parseInt(currentCameraId)
                }
                //rotate cameraId
                rotateCameraId += 1
                //if the camera id is more than the camera idlist count, reset back to 0

                val cameraManager: CameraManager =
                    (TaskHandler.getInstance().context as MainActivity).getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (rotateCameraId >= cameraManager.cameraIdList.size) {
                    rotateCameraId = 0
                }
                (MainActivity.appState.preferences as PreferenceStore).putString(
                    getSelectedCameraAction(true),
                    "" + rotateCameraId
                )
                return cameraManager.cameraIdList[rotateCameraId]
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, true)
            }

            return null
        }

        // Reads to the end of the stream in 8 KB chunks into a buffer whose starting size is the
        // larger of 8192 and available(); the buffer still grows past that as needed. The stream
        // is left open for the caller.
        @JvmStatic
        fun readBytes(stream: InputStream): ByteArray {
            val buffer = ByteArrayOutputStream(Math.max(8192, stream.available()))
            val chunk = ByteArray(8192)
            var read = stream.read(chunk)
            while (read >= 0) {
                buffer.write(chunk, 0, read)
                read = stream.read(chunk)
            }
            return buffer.toByteArray()
        }

        /**
         * Removes the stored media items whose ids are listed, deleting their files, and returns the remaining items.
         */
        @JvmStatic
        fun removeMediaItems(type: String, key: String, ids: ArrayList<Long?>): Array<CharRecord?>? {
            // The loaded list is changed in place through its iterator. For each record the ids
            // are scanned and the first match deletes its files and removes it, so a duplicate id
            // removes a record only once and null ids are skipped.
            val list = SyncManager.getInstance().getRecentItems(key)
            if (list != null && list.getRecords() != null && list.getRecords().size > 0) {
                val iterator = list.getRecords().iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next() as CharRecord
                    for (id in ids) {
                        if (id != null && id == item.getFirstId()) {
                            // Each removed record loses its .jpg file. In the
                            // "media_type_face_model" store, a 'V' record also loses its
                            // MEDIA_EXTENSION file, the second file addMediaItems writes for video
                            // paths.
                            CameraRecorder.deleteFile(CameraRecorder.getLocalPhotoFile(type, item.getFirstId().toString(), ".jpg"))
                            if (item.getKind() == 'V' && type == "media_type_face_model") {
                                CameraRecorder.deleteFile(
                                    CameraRecorder.getLocalPhotoFile(type, item.getFirstId().toString(), CameraRecorder.MEDIA_EXTENSION)
                                )
                            }
                            iterator.remove()
                            break
                        }
                    }
                }
                // The list is saved even when no id matched, and the return is a new array of the
                // remaining records. A missing or empty stored list gives null, and nothing is
                // saved in that case.
                SyncManager.getInstance().saveRecentItems(key, list)
                val items = list.getRecords()
                if (items != null) {
                    val records = arrayOfNulls<CharRecord>(items.size)
                    for (index in 0 until items.size) {
                        records[index] = items[index] as CharRecord
                    }
                    return records
                }
            }
            return null
        }

        // Rounds half up at the given decimal place, with factor 10^decimals as a Float:
        // roundTo(3.14159f, 2) is round(314.159) / 100 = 3.14, and roundTo(2.5f, 0) is 3. decimals
        // must stay within 0..9 for the factor to fit in an Int.
        @JvmStatic
        fun roundTo(value: Float, decimals: Int): Float {
            val factor = Math.round(Math.pow(10.0, decimals.toDouble())).toInt().toFloat()
            return Math.round(value * factor) / factor
        }

        /**
         * Copies the given files into the media store of the type, newest first, keeping at most 100 items.
         */
        @JvmStatic
        fun addMediaItems(context: Context, paths: Array<String>, type: String, key: String): CharRecordList? {
            // list is declared outside the try so the catch can return it. After an error the list
            // is logged and returned unsaved, including any items already prepended.
            var list: CharRecordList? = null
            try {
                // An empty paths array returns null without reading the store.
                if (paths.size > 0) {
                    list = SyncManager.getInstance().getRecentItems(key)
                    // Ids start at DateUtils.currentTimeMillis() and rise by one per path, so
                    // files written in one call never share a name; each id also names the files
                    // on disk.
                    var id: Long = DateUtils.currentTimeMillis()
                    for (path in paths) {
                        // The MIME type is guessed from the file name alone. A name it cannot map
                        // returns null here, and the startsWith call then throws into the catch.
                        val isVideo = URLConnection.guessContentTypeFromName(path).startsWith("video")
                        val item = CharRecord(0)
                        item.setKind(if (isVideo) 'V' else 'P')
                        val file = CameraRecorder.getLocalPhotoFile(type, id.toString(), ".jpg")
                        // Puzzle images are stored as a bitmap scaled to 200 dp. Videos get a
                        // thumbnail at the .jpg path plus a copy under MEDIA_EXTENSION. Other
                        // photos are copied unchanged.
                        if (type.equals("media_type_puzzle")) {
                            val bitmap = BitmapFactory.decodeFile(path)
                            val size = AppUtils.dpToPx(context, 200)
                            val scaled = ImageLoader.scaleTo(bitmap, size, size, true)
                            ImageLoader.getInstance()
                            ImageLoader.savePng(scaled, file)
                        } else if (isVideo) {
                            CameraRecorder.saveThumbnail(context, File(path), file)
                            val videoFile = CameraRecorder.getLocalPhotoFile(type, id.toString(), CameraRecorder.MEDIA_EXTENSION)
                            AppUtils.copyFile(File(path), videoFile)
                        } else {
                            AppUtils.copyFile(File(path), file)
                        }
                        item.setFirstId(id)
                        item.setCreatedAt(DateUtils.now())
                        // Each item goes to the front and the last one is dropped past 100. With
                        // paths a, b, c the list starts c, b, a and the oldest entries fall off
                        // the end. A null list from getRecentItems fails at the !! and ends in the
                        // catch.
                        list!!.getRecords().add(0, item)
                        if (list.getRecords().size > 100) {
                            list.getRecords().removeAt(list.getRecords().size - 1)
                        }
                        id = id + 1L
                    }
                    SyncManager.getInstance().saveRecentItems(key, list)
                }
                return list
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, true)
                return list
            }
        }

        // Keeps the same first and last elements with a new step size and the same direction.
        // Example: (10 downTo 1) with 3 gives 10, 7, 4, 1. The end used is progression.last, the
        // last element actually reached, so (1..10 step 4), whose last is 9, with step 2 gives 1,
        // 3, 5, 7, 9. A step of 0 or less throws IllegalArgumentException.
        @JvmStatic
        fun withStep(progression: IntProgression, step: Int): IntProgression {
            val positive = step > 0
            if (!positive) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            val newStep = if (progression.step <= 0) -step else step
            return IntProgression.fromClosedRange(progression.first, progression.last, newStep)
        }

        // Looks up the named installed package through appContext's PackageManager. A null
        // appContext, an unknown package or any other error gives an empty string, logged under
        // tag "f"; null is returned only when the package's info has no versionName.
        @JvmStatic
        fun getVersionName(packageName: String): String? {
            val context = appContext
            if (context != null) {
                try {
                    return context.packageManager.getPackageInfo(packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.w("f", "getVersion NameNotFoundException : " + e.message)
                    return ""
                } catch (e: Exception) {
                    Log.w("f", "getVersion: " + e.message)
                    return ""
                } catch (e: Throwable) {
                    Log.w("f", "throwable")
                    return ""
                }
            }
            return ""
        }

        /**
         * MD5 of the UTF-8 bytes as Base64.
         */
        @OptIn(ExperimentalEncodingApi::class)
        @JvmStatic
        fun md5Base64(s: String): String {
            // Base64.Default uses the standard alphabet with padding, so the 16-byte digest always
            // encodes to 24 characters ending in "=="; any failure returns an empty string.
            try {
                val instance = MessageDigest.getInstance("MD5")
                val bytes = s.toByteArray(Charsets.UTF_8)
                instance.update(bytes)
                val digest = instance.digest()
                return Base64.Default.encode(digest)
            } catch (e: Exception) {
                return ""
            }
        }

        // Compares array elements offset until offset + length with other, element by element,
        // using equals; a different length gives false before anything is read. offset + length
        // must stay within the array. Example: [a, b, c] with offset 1 and length 2 equals
        // listOf(b, c).
        @JvmStatic
        fun rangeEquals(array: Array<out Any?>, offset: Int, length: Int, other: List<*>): Boolean {
            if (length == other.size) {
                for (index in 0 until length) {
                    if (array[offset + index] != other[index]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * Encodes a duration given in the unit into its raw value: nanoseconds when they fit, else clamped milliseconds.
         */
        @JvmStatic
        fun durationOf(value: Long, unit: DurationUnit): Long {
            // The result keeps the unit in its low bit: nanoseconds are shifted left, leaving a 0
            // bit, while durationOfMillis shifts milliseconds left and sets that bit to 1.
            val sourceUnit = DurationUnit.NANOSECONDS
            val timeUnit = unit.toTimeUnit()
            val nanosTimeUnit = sourceUnit.toTimeUnit()
            // maxInUnit is a fixed nanosecond bound expressed in the caller's unit; any value
            // within it still fits in a Long after conversion to nanoseconds and the shift.
            // Example: 5 seconds is 5,000,000,000 ns, stored as 10,000,000,000.
            val maxInUnit = timeUnit.convert(4611686018426999999L, nanosTimeUnit)
            if (-maxInUnit <= value && value <= maxInUnit) {
                return nanosTimeUnit.convert(value, timeUnit) shl 1
            }
            // Larger values go to milliseconds. TimeUnit.convert saturates at the Long limits
            // instead of overflowing, and clampMillis then narrows the result so the shift in
            // durationOfMillis fits.
            val targetUnit = DurationUnit.MILLISECONDS
            return durationOfMillis(clampMillis(targetUnit.toTimeUnit().convert(value, timeUnit)))
        }

        // Formats array elements offset until offset + length like a list's toString, e.g. "[a,
        // b]". An element that is the owner itself prints as "(this Collection)" rather than
        // through its own toString, which for a list holding itself would recurse without end. The
        // capacity of length * 3 + 2 is only a starting size.
        @JvmStatic
        fun rangeToString(array: Array<out Any?>, offset: Int, length: Int, owner: AbstractMutableList<*>): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                if (element === owner) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        // Decodes the whole stream as UTF-8 in 4096-character chunks until read returns -1.
        // Neither the reader nor the stream is closed here.
        @JvmStatic
        @Throws(IOException::class)
        fun readString(stream: InputStream): String {
            val writer = StringWriter()
            val reader: Reader = InputStreamReader(stream, "UTF-8")
            val chars = CharArray(4096)
            while (true) {
                val read = reader.read(chars)
                if (-1 == read) {
                    return writer.toString()
                }
                writer.write(chars, 0, read)
            }
        }

        // Logs at error level under a tag built from a fixed prefix plus the caller's tag, so all
        // such entries share one searchable prefix.
        @JvmStatic
        fun logSecurityError(tag: String, message: String) {
            Log.e("SecurityComp10200303: " + tag, message)
        }

        // Builds "from until to" as a closed range ending at to - 1, so (0, 3) gives 0..2 and from
        // >= to gives an empty range. For to equal to Int.MIN_VALUE, to - 1 would wrap to
        // Int.MAX_VALUE and give a huge range, so IntRange.EMPTY is returned instead.
        @JvmStatic
        fun exclusiveRange(from: Int, to: Int): IntRange {
            if (to <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(from, to - 1)
        }

        // A null argument is ignored and every Throwable from close() is swallowed, errors
        // included, so a failed close leaves no trace. resolveFileFromUri calls this in its
        // finally block for each of its three handles.
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: Throwable) {
                }
            }
        }

        // Limits the value to 0..1. NaN fails both comparisons and is returned as it is.
        @JvmStatic
        fun clampUnit(value: Float): Float {
            if (value < 0.0f) {
                return 0.0f
            }
            if (value > 1.0f) {
                return 1.0f
            }
            return value
        }

        // With these bounds, (value shl 1) + 1 in durationOfMillis stays in range: the upper bound
        // becomes exactly Long.MAX_VALUE and the lower bound -9223372036854775805.
        @JvmStatic
        fun clampMillis(value: Long): Long {
            if (value < -4611686018427387903L) {
                return -4611686018427387903L
            }
            if (value > 4611686018427387903L) {
                return 4611686018427387903L
            }
            return value
        }

        /**
         * Copies selected EXIF attributes from the source image to the destination and writes the given dimensions.
         */
        @JvmStatic
        fun copyExifAttributes(context: Context, source: Uri?, dest: Uri?, width: Int, length: Int) {
            // Both URIs must resolve to local files through resolveFileFromUri; if either is null
            // or cannot be resolved, nothing is written. Only IOException is caught, so other
            // exceptions from resolution reach the caller.
            if (source == null || dest == null) {
                return
            }

            try {
                val src = resolveFileFromUri(context, source)

                val dst = resolveFileFromUri(context, dest)

                if (src == null || dst == null) {
                    return
                }

                val exifA = ExifInterface(src.absolutePath)

                val originalExifAttributes: MutableList<String> = mutableListOf<String>()
                originalExifAttributes.add(ExifInterface.TAG_DATETIME)
                originalExifAttributes.add(ExifInterface.TAG_FLASH)
                originalExifAttributes.add(ExifInterface.TAG_FOCAL_LENGTH)
                originalExifAttributes.add(ExifInterface.TAG_GPS_ALTITUDE)
                originalExifAttributes.add(ExifInterface.TAG_GPS_ALTITUDE_REF)
                originalExifAttributes.add(ExifInterface.TAG_GPS_DATESTAMP)
                originalExifAttributes.add(ExifInterface.TAG_GPS_LATITUDE)
                originalExifAttributes.add(ExifInterface.TAG_GPS_LATITUDE_REF)
                originalExifAttributes.add(ExifInterface.TAG_GPS_LONGITUDE)
                originalExifAttributes.add(ExifInterface.TAG_GPS_LONGITUDE_REF)
                originalExifAttributes.add(ExifInterface.TAG_GPS_PROCESSING_METHOD)
                originalExifAttributes.add(ExifInterface.TAG_GPS_TIMESTAMP)
                originalExifAttributes.add(ExifInterface.TAG_MAKE)
                originalExifAttributes.add(ExifInterface.TAG_MODEL)
                originalExifAttributes.add(ExifInterface.TAG_WHITE_BALANCE)
                originalExifAttributes.add(ExifInterface.TAG_EXPOSURE_TIME)
                originalExifAttributes.add(ExifInterface.TAG_F_NUMBER)
                originalExifAttributes.add(ExifInterface.TAG_ISO_SPEED_RATINGS)
                originalExifAttributes.add(ExifInterface.TAG_DATETIME_DIGITIZED)
                originalExifAttributes.add(ExifInterface.TAG_SUBSEC_TIME)
                originalExifAttributes.add(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED)
                originalExifAttributes.add(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL)

                originalExifAttributes.add(ExifInterface.TAG_F_NUMBER)
                originalExifAttributes.add(ExifInterface.TAG_ISO_SPEED_RATINGS)
                originalExifAttributes.add(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED)
                originalExifAttributes.add(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL)

                val exifB = ExifInterface(dst.absolutePath)
                // Tags that are missing or empty in the source are skipped, so the destination
                // keeps its own value for them rather than having it cleared.
                originalExifAttributes.forEach { key ->
                    val attribute = exifA.getAttribute(key)
                    if (!TextUtils.isEmpty(attribute)) {
                        exifB.setAttribute(key, attribute)
                    }
                }
                // Set the tags we know about.
                exifB.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(width))
                exifB.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(length))
                // Reset the orientation.
                exifB.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(0))

                // The destination file is only rewritten when saveAttributes runs; an IOException
                // here or earlier is printed and the method returns without rethrowing.
                exifB.saveAttributes()

            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }

        // Returns a new Point, so later changes to either object leave the other as it was.
        @JvmStatic
        fun copyPoint(point: Point): Point {
            return Point(point.x, point.y)
        }

        @JvmStatic
        fun copyRect(rect: RectF): RectF {
            return RectF(rect.left, rect.top, rect.right, rect.bottom)
        }

        /**
         * Update story file details with file materials after processing
         * @param task
         * @param info
         * @param isUnwrap
         */
        @JvmStatic
        fun updateStoryOriginalFile(task: DownloadTask?, info: EditJob?, isUnwrap: Boolean) {
            // With isUnwrap false nothing happens. Story files are named from task.endTime, so the
            // same task maps to the same files on every call. A null task or info throws at its !!
            // and is logged by the catch.
            if (isUnwrap)
                try {
                    val vol = CameraRecorder.getVideoFile("story_file_" + task!!.endTime)
                    val volThumb = CameraRecorder.getThumbnailFile("story_file_" + task.endTime)
                    //original file
                    if (IndexUtils.matches(3, info!!.mediaType) || IndexUtils.matches(7, info.mediaType)) {
                        // For media types matched by IndexUtils.matches with 3 or 7, both the
                        // video and its thumbnail are moved; every other type moves only the
                        // thumbnail.
                        val originalVideoFile = CameraRecorder.getVideoFile("umedia_original_file")
                        val originalVideoThumbFile = CameraRecorder.getThumbnailFile("umedia_original_file")
                        //Delete old story file if refreshing
                        if (vol.exists())
                            vol.delete()
                        if (volThumb.exists())
                            volThumb.delete()
                        // The story targets were deleted above because renameTo may fail when the
                        // target exists. The rename result is not checked, and a missing original
                        // simply leaves no story file.
                        if (originalVideoFile.exists())
                            originalVideoFile.renameTo(vol)
                        if (originalVideoThumbFile.exists())
                            originalVideoThumbFile.renameTo(volThumb)
                    } else {
                        //Delete old story file if refreshing or reshooting
                        if (volThumb.exists())
                            volThumb.delete()
                        val originalFile = CameraRecorder.getThumbnailFile("umedia_original_file")
                        if (originalFile.exists())
                            originalFile.renameTo(volThumb)
                    }
                } catch (e: Exception) {
                    CrashReporter.instance.logError(e, true)
                }

        }

        /**
         * Delete local copies of photo and video file to start afresh
         */
        @JvmStatic
        fun deleteTempMediaFiles() {
            try {
                // Each name goes through getVideoFile or getThumbnailFile to form its path, so
                // this list must use the same helper and name that wrote each temporary file, or
                // that file is not removed.
                val processedVideoFile = CameraRecorder.getVideoFile("umedia_processed_video")
                val processedVideoThumbFile = CameraRecorder.getThumbnailFile("umedia_processed_video")

                val volVideoFile = CameraRecorder.getVideoFile("umedia_recorded_video")
                val volVideoThumbFile = CameraRecorder.getThumbnailFile("umedia_recorded_video")

                val originalVideoFile = CameraRecorder.getVideoFile("umedia_original_file")
                val originalVideoThumbFile = CameraRecorder.getThumbnailFile("umedia_original_file")

                val processedMergedVideoFile = CameraRecorder.getVideoFile("umedia_merged_video")
                val processedMergedVideoThumbFile = CameraRecorder.getThumbnailFile("umedia_merged_video")

                val originalPhotoFile = CameraRecorder.getVideoFile("umedia_temp_photo_file")
                val originalPhotoThumbFile = CameraRecorder.getThumbnailFile("umedia_temp_photo_file")

                val compressedVideoFile = CameraRecorder.getVideoFile("umedia_compressed_video")
                val compressedPhotoFile = CameraRecorder.getThumbnailFile("umedia_compressed_photo")

                if (processedVideoFile.exists())
                    processedVideoFile.delete()
                if (processedVideoThumbFile.exists())
                    processedVideoThumbFile.delete()

                if (volVideoFile.exists())
                    volVideoFile.delete()
                if (volVideoThumbFile.exists())
                    volVideoThumbFile.delete()

                if (originalVideoFile.exists())
                    originalVideoFile.delete()
                if (originalVideoThumbFile.exists())
                    originalVideoThumbFile.delete()
                if (processedMergedVideoFile.exists())
                    processedMergedVideoFile.delete()
                if (processedMergedVideoThumbFile.exists())
                    processedMergedVideoThumbFile.delete()

                if (originalPhotoFile.exists())
                    originalPhotoFile.delete()
                if (originalPhotoThumbFile.exists())
                    originalPhotoThumbFile.delete()

                if (compressedVideoFile.exists())
                    compressedVideoFile.delete()
                if (compressedPhotoFile.exists())
                    compressedPhotoFile.delete()

                // Older story files are cleaned last. An exception anywhere in this method is
                // logged and skips the steps after it.
                CameraRecorder.cleanOldStoryFiles()
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, true)
            }

        }

        // Shifts the milliseconds left one bit and sets the low bit, so 3 ms encodes as 7. The
        // input must already lie within the clampMillis bounds, or the shift overflows.
        @JvmStatic
        fun durationOfMillis(millis: Long): Long {
            return (millis shl 1) + 1L
        }

        // Strips every leading slash and then adds exactly one: "//a/b" and "a/b" both give
        // "/a/b", and a string made only of slashes gives "/".
        @JvmStatic
        fun withLeadingSlash(s: String): String {
            val length = s.length
            var i = 0
            while (i < length && s[i] == '/') {
                i++
            }
            return "/" + s.substring(i)
        }

        // Reads one marker byte, picks the AmfType with the matching mark, builds an empty value
        // of that kind and lets its read consume the rest from the same stream, so the stream must
        // be positioned at a marker. The class is chosen by ordinal, so reordering AmfType entries
        // changes what is built. Ordinal 7, and any ordinal past 12, throws IOException.
        @JvmStatic
        @Throws(IOException::class)
        fun readAmfValue(stream: InputStream): AmfValue {
            val read = stream.read()
            // Unknown markers are read as strings
            val type = AmfType.entries.firstOrNull { it.mark == read } ?: AmfType.STRING
            val value: AmfValue = when (type.ordinal) {
                0 -> AmfNumber(0.0)
                1 -> AmfBoolean(false)
                2 -> AmfString()
                3 -> AmfObject()
                4 -> AmfNullish(0)
                5 -> AmfNullish(1)
                6 -> AmfEcmaArray()
                8 -> AmfArray()
                9 -> {
                    // The date value starts at the current time before read is called on it.
                    val date = System.currentTimeMillis().toDouble()
                    val amfDate = AmfDate()
                    amfDate.value = date
                    amfDate
                }
                10 -> AmfArray("")
                11 -> AmfNullish(2)
                12 -> AmfXmlDocument("")
                else -> throw IOException("Unimplemented AMF data type: " + type.name)
            }
            value.read(stream)
            return value
        }

        // Loads the asset at game/candy/<name>.png, so "red" reads game/candy/red.png; the result
        // is whatever ImageLoader.loadAsset returns for that path.
        @JvmStatic
        fun loadCandyBitmap(context: Context, name: String): Bitmap? {
            val path = "game/candy/" + name + ".png"
            ImageLoader.getInstance()
            return ImageLoader.loadAsset(context, path)
        }

        // Scopes a key to the current user: "key" with user id 42 gives "key_42".
        // AppSession.instance.currentUser must be set.
        @JvmStatic
        fun withSessionSuffix(s: String): String {
            return s + "_" + AppSession.instance.currentUser!!.getUserId()
        }

        // Same lookup as getNonce with the ten-character key "challenge=": "challenge=xy&salt=s"
        // gives "xy", and no match gives an empty string.
        @JvmStatic
        fun getChallenge(description: String): String {
            for (s in description.split("&")) {
                if (s.contains("challenge=")) {
                    return s.substring(10)
                }
            }
            return ""
        }

        // Resolves attr against the context's theme and returns its color, or defaultColor when
        // the attribute has no value. The TypedArray is recycled in finally, so that happens even
        // when getColor throws.
        @JvmStatic
        fun getThemeColor(context: Context, attr: Int, defaultColor: Int): Int {
            val array = context.theme.obtainStyledAttributes(intArrayOf(attr))
            try {
                return array.getColor(0, defaultColor)
            } finally {
                array.recycle()
            }
        }

        // Reads the same stored index as rotateCameraId without advancing it. An index past the
        // current camera count falls back to 0 but is not written back; for example, a stored "3"
        // with two cameras returns cameraIdList[0]. Errors are logged and give null.
        @JvmStatic
        fun getCurrentCameraId(): String? {
            try {
                val currentCameraId =
                    (MainActivity.appState.preferences as PreferenceStore).getString(getSelectedCameraAction(true))

                var rotateCameraId: Int
                if (!AppUtils.isEmpty(currentCameraId)) {
                    rotateCameraId = Integer.parseInt(currentCameraId)
                } else {
                    rotateCameraId = 0
                }
                val cameraManager = (TaskHandler.getInstance()
                    .context as MainActivity).getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val cameraIndex = if (rotateCameraId < cameraManager.cameraIdList.size) rotateCameraId else 0

                return cameraManager.cameraIdList[cameraIndex]
            } catch (ex: java.lang.Exception) {
                CrashReporter.instance.logError(ex, true)
            }
            return null
        }

        // Queries the URI for the DATA and DISPLAY_NAME columns and returns one of them from the
        // first row only. No row, a missing column or a null cursor gives null. The cursor is
        // closed in finally on every path, but exceptions from the query itself are not caught.
        @JvmStatic
        fun queryDataPath(
            context: Context,
            uri: Uri,
            selection: String?,
            selectionArgs: Array<String>?
        ): String? {
            var cursor: Cursor? = null

            try {
                val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    // gallery3d URIs are read by display name
                    val index: Int = when {
                        uri.toString().startsWith("content://com.google.android.gallery3d") ->
                            cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                        else -> cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    }
                    if (index != -1) {
                        return cursor.getString(index)
                    }
                }
                return null
            } finally {
                cursor?.close()
            }
        }

        // Turns a URI into a File by authority and scheme. Document URIs go through the provider
        // branches below, other content URIs through queryDataPath, and file URIs use their path.
        // The returned File is not checked for existence, and any case with no match gives null.
        @JvmStatic
        fun resolveFileFromUri(context: Context, uri: Uri): java.io.File? {

            var selectedPath: String? = null
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                when {
                    "com.android.externalstorage.documents" == uri.authority -> {
                        // ExternalStorageProvider
                        val docId = DocumentsContract.getDocumentId(uri)
                        // Document ids look like "primary:DCIM/a.jpg": the part before the colon
                        // names the volume. Only "primary" is mapped, giving the external storage
                        // directory plus "/DCIM/a.jpg"; every other volume gives null.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        // This is for checking Main Memory
                        selectedPath = if ("primary".equals(type, ignoreCase = true)) {
                            Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        } else {
                            null
                        }
                    }
                    "com.android.providers.downloads.documents" == uri.authority -> {
                        val id = DocumentsContract.getDocumentId(uri)

                        // "raw:" ids carry the path directly. A numeric id names a public
                        // download; any other (as "msf:12" on newer systems) resolves to nothing.
                        selectedPath = if (id != null && id.startsWith("raw:")) {
                            id.substring(4)
                        } else if (id?.toLongOrNull() == null) {
                            null
                        } else {
                            queryDataPath(
                                context,
                                ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"),
                                    java.lang.Long.valueOf(id)
                                ),
                                null, null
                            )
                        }
                    }
                    "com.android.providers.media.documents" == uri.authority -> {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // Ids such as "image:42" choose the image, video or audio table and look
                        // up _id 42. Any other prefix leaves contentUri null, so the !! throws,
                        // and this method does not catch that.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        var contentUri: Uri? = null
                        when (type) {
                            "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }

                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])
                        selectedPath =
                            queryDataPath(context, contentUri!!, selection, selectionArgs)
                    }
                    "com.google.android.apps.docs.storage" == uri.authority -> {
                        // Copy the remote document into the cache directory
                        val tmpPath = File(context.applicationContext.cacheDir, "tmp").absolutePath
                        var fileInputStream: FileInputStream? = null
                        var newFile: FileOutputStream? = null
                        var parcelFileDescriptor: ParcelFileDescriptor? = null
                        try {
                            parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
                                ?: return null
                            val fd = parcelFileDescriptor.fileDescriptor
                            fileInputStream = FileInputStream(fd)
                            newFile = FileOutputStream(tmpPath)

                            val buffers = ByteArray(4096)
                            var read = fileInputStream.read(buffers)
                            while (read != -1) {
                                newFile.write(buffers, 0, read)
                                read = fileInputStream.read(buffers)
                            }
                            return File(tmpPath)
                        } catch (e: IOException) {
                            return null
                        } finally {
                            closeQuietly(fileInputStream)
                            closeQuietly(newFile)
                            closeQuietly(parcelFileDescriptor)
                        }
                    }
                }
            } else {
                when {
                    "content".equals(uri.scheme, ignoreCase = true) -> {
                        // For one photos authority the last path segment is taken as the path
                        // itself; every other content URI is resolved through its DATA column by
                        // queryDataPath.
                        selectedPath = when {
                            "com.google.android.apps.photos.content" == uri.authority -> uri.lastPathSegment
                            else -> queryDataPath(context, uri, null, null)
                        }
                    }
                    "file".equals(uri.scheme, ignoreCase = true) -> selectedPath = uri.path
                }
            }

            return if (null != selectedPath) {
                File(selectedPath)
            } else {
                null
            }
        }

    }

}
