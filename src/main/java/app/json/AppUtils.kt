/*
 * Converts the server's JSON replies into the app's model objects, and also holds helpers for
 * OpenGL and EGL, bitmaps, request headers, byte arithmetic and timed background work. Most
 * parsers create an empty model and copy a field only when its key is present and not JSON null;
 * keys read without an isNull check are required and throw JSONException when missing. The array
 * parsers share one shape: a null data value or an empty array gives null, a non-empty array gives
 * one element per entry, and a single object gives a one-element array. Parsers nest, with
 * parsePerson reused by most records for their embedded person. Some of them write shared state:
 * applyUserUpdate changes the session user and a stored token, parseConfigResponse sets
 * SessionController.sAllowedModes, and parsePerson fills OptionCatalog.
 */
@file:JvmName("AppUtils")

package app.json

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.ExifInterface
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import config2.AppConfig
import app.call.CodecPrefs
import app.callback.FileChooser
import app.callback.ImageLoader
import app.deviceinfo.ApkSignatureInfo
import app.deviceinfo.AppUtils
import app.deviceinfo.CrashReporter
import app.deviceinfo.DateUtils
import app.deviceinfo.DeviceInfo2
import app.deviceinfo.IntegrityChecker
import app.net2.ApiRequest
import app.gifts.StateHolder
import app.streaming.mux.TaskHandler
import app.ui3.SessionController
import app.ui4.ActivityTracker
import app.ui4.AppSession
import app.ui4.PrefsHolder
import app.util2.StringMathUtils
import com.mobile.eris.activity.MainActivity
import com.mobile.eris.model.AccountRecord
import com.mobile.eris.model.AddressInfo
import com.mobile.eris.model.Article
import com.mobile.eris.model.ArticleRecord
import com.mobile.eris.model.Attachment
import com.mobile.eris.model.Booking
import com.mobile.eris.model.ContactDetails
import com.mobile.eris.model.ContentRecord
import com.mobile.eris.model.DatedRecord
import com.mobile.eris.model.DismissState
import com.mobile.eris.model.EntryItem
import com.mobile.eris.model.Envelope
import com.mobile.eris.model.GroupRecord
import com.mobile.eris.model.ItemRecord
import com.mobile.eris.model.LabelSet
import com.mobile.eris.model.LevelInfo
import com.mobile.eris.model.LimitSettings
import com.mobile.eris.model.LiveRoom
import com.mobile.eris.model.UserProfile3
import com.mobile.eris.model.MessageRecord
import com.mobile.eris.model.NodeRecord
import com.mobile.eris.model.Notice
import com.mobile.eris.model.OptionCatalog
import com.mobile.eris.model.OrderSummary
import com.mobile.eris.model.PagedResponse
import com.mobile.eris.model.PayloadWrapper
import com.mobile.eris.model.PeriodRecord
import com.mobile.eris.model.Post
import com.mobile.eris.model.Preferences
import com.mobile.eris.model.PrivacySettings
import com.mobile.eris.model.ProfileVisit
import com.mobile.eris.model.ScheduledItem
import com.mobile.eris.model.SlotRecord
import com.mobile.eris.model.StreamConfig
import com.mobile.eris.model.TextItem
import com.mobile.eris.model.TimedRecord
import com.mobile.eris.model.ToggleItem
import com.mobile.eris.model.UserProfile
import com.mobile.eris.model.UserProfile2
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.sql.Timestamp
import java.util.ArrayList
import java.util.Arrays
import java.util.TreeMap
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import app.concurrent.BackgroundExecutors
import app.crypto.SparkleEffect
import app.lazy.UnsetMarker
import com.mobile.eris.model.Order
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.opencv.core.Core

/**
 * Java sees this as a public static field on the AppUtils facade named by the JvmName annotation,
 * which is a different class from app.deviceinfo.AppUtils that this file calls. Like the three
 * fields below, it is mutable and has no synchronisation.
 */
@JvmField
var maxValue: Int = Int.MAX_VALUE

@JvmField
var counter: Int = 0

@JvmField
var stateHolder: StateHolder? = null

@JvmField
var dialog: Dialog? = null

/**
 * True when either test accepts the character. Character.isWhitespace rejects the no-break space
 * U+00A0, which Character.isSpaceChar accepts, and the reverse holds for a tab, so combining the
 * two treats both as blank.
 */
fun Char.isSpaceChar(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

/**
 * Maps each object of the array to an Article, keeping array order. The keys id, personId,
 * parameter and value are required, and a missing one throws JSONException, so the whole list is
 * lost. crDate and updDate are optional epoch-millisecond values that become Timestamps.
 */
@Throws(JSONException::class)
fun parseUserSettings(json: JSONArray): ArrayList<Article?> {
    val list = ArrayList<Article?>()
    for (i in 0 until json.length()) {
        val item = json.getJSONObject(i)

        val setting = Article(0)
        setting.setId(item.getLong("id"))
        setting.setParentId(item.getLong("personId"))
        setting.setTitle(AppUtils.decodeText(item.getString("parameter")))
        setting.setBody(AppUtils.decodeText(item.getString("value")))
        if (!item.isNull("crDate")) setting.setPublishedAt(Timestamp(item.getLong("crDate")))
        if (!item.isNull("updDate")) setting.setUpdatedAt(Timestamp(item.getLong("updDate")))

        list.add(setting)
    }
    return list
}

/**
 * Creates and compiles one shader of the given type and returns its id, or 0 on any failure, so
 * callers must test for 0 before attaching or linking. glCreateShader returns 0 when it cannot
 * create the object; that 0 is logged together with the source and returned at once. After
 * compiling, the status queried with parameter 35713 is read from slot 0, and a zero there deletes
 * the shader before 0 is returned.
 */
fun compileShader(type: Int, shaderSource: String): Int {
    val shaderId: Int = GLES20.glCreateShader(type)
    if (shaderId == 0) {
        Log.e("OpenGlUtil", "compileShader error! Shader type: $type")
        Log.e("OpenGlUtil", "Shader source: $shaderSource")
        return shaderId
    }

    GLES20.glShaderSource(shaderId, shaderSource)
    GLES20.glCompileShader(shaderId)
    val compileStatus = IntArray(1)
    GLES20.glGetShaderiv(shaderId, 35713, compileStatus, 0)
    // The info log is written at debug level after every compile, including successful ones, and
    // the same message is used whatever shader type was passed.
    Log.d("OpenGlUtil", "onSurfaceCreated, compiling vertex source, result: " + GLES20.glGetShaderInfoLog(shaderId))
    if (compileStatus[0] == 0) {
        GLES20.glDeleteShader(shaderId)
        Log.d("OpenGlUtil", "onSurfaceCreated, compile vertex failed.")
        return 0
    } else {
        return shaderId
    }
}

/**
 * Every key is optional. The embedded personDTO goes to parsePerson, which catches its own errors,
 * so a malformed nested person yields a partly filled Order instead of an exception here.
 */
@Throws(JSONException::class)
fun parseConnection(jObj: JSONObject): ProfileVisit {
    val sO = ProfileVisit(0)

    if (!jObj.isNull("id")) sO.setUserId(jObj.getLong("id"))
    if (!jObj.isNull("fromProfileId")) sO.setOwnerId(jObj.getLong("fromProfileId"))
    if (!jObj.isNull("toProfileId")) sO.setSourceId(jObj.getLong("toProfileId"))
    if (!jObj.isNull("type")) sO.setTitle(jObj.getString("type"))
    if (!jObj.isNull("value")) sO.setSubtitle(jObj.getString("value"))
    if (!jObj.isNull("crDate")) sO.setVisitTime(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("typeId")) sO.setCount(jObj.getLong("typeId"))

    if (!jObj.isNull("personDTO")) sO.setVisitor(parsePerson(jObj.getJSONObject("personDTO")))

    return sO
}

/**
 * Has the same contract as compileShader: it returns the shader id, or 0 after deleting the shader
 * when compilation fails. Unlike compileShader, it compiles whatever id glCreateShader returned
 * without checking it first, and it logs only the failure case.
 */
fun loadShader(shaderCode: String?, type: Int): Int {
    val vertexStatus = IntArray(1)
    val shaderId: Int = GLES20.glCreateShader(type)
    GLES20.glShaderSource(shaderId, shaderCode)
    GLES20.glCompileShader(shaderId)
    GLES20.glGetShaderiv(shaderId, 35713, vertexStatus, 0)
    if (vertexStatus[0] == 0) {
        Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shaderId))
        GLES20.glDeleteShader(shaderId)
        return 0
    }
    return shaderId
}

/**
 * Copies groupCode into the title and imageUrl into the content. A key that is absent or JSON null
 * leaves its field as the constructor set it.
 */
@Throws(JSONException::class)
fun parseGroupInfo(jObj: JSONObject): Notice {
    val t = Notice(0)
    if (!jObj.isNull("groupCode")) t.setTitle(jObj.getString("groupCode"))
    if (!jObj.isNull("imageUrl")) t.setContent(jObj.getString("imageUrl"))
    return t
}

/**
 * Generates one texture name, configures it and returns it; 0 means generation failed and nothing
 * else was done. The texture stays bound while four parameters (numeric constants passed straight
 * to glTexParameterf) and its pixels are set. It is then unbound to 0, so any texture the caller
 * had bound is not restored. The caller owns the returned name, and all calls need a current GL
 * context on this thread.
 */
fun createTexture(paramBitmap: Bitmap?): Int {
    val arrayOfInt = IntArray(1)
    GLES20.glGenTextures(1, arrayOfInt, 0)
    if (arrayOfInt[0] == 0) return 0
    GLES20.glBindTexture(3553, arrayOfInt[0])
    GLES20.glTexParameterf(3553, 10241, 9728.0f)
    GLES20.glTexParameterf(3553, 10240, 9729.0f)
    GLES20.glTexParameterf(3553, 10242, 33071.0f)
    GLES20.glTexParameterf(3553, 10243, 33071.0f)
    // A null bitmap still yields a configured texture name, just with no image uploaded.
    // GLUtils.texImage2D takes the level-0 size and format from the bitmap itself.
    if (paramBitmap != null) GLUtils.texImage2D(3553, 0, paramBitmap, 0)
    GLES20.glGenerateMipmap(3553)
    GLES20.glBindTexture(3553, 0)
    return arrayOfInt[0]
}

/**
 * Reads the data key. Absent or JSON null gives null, an empty array also gives null, and a
 * non-empty array gives one Notice per entry. Any other value gives a one-element array whose item
 * is null when AppUtils.isNullValue accepts it. A non-object value that isNullValue rejects fails
 * the cast with ClassCastException, not JSONException.
 */
@Throws(JSONException::class)
fun parseGroupInfoList(jObj: JSONObject): Array<Notice?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val d = jObj.get("data")

        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val t = arrayOfNulls<Notice?>(len)

                for (i in 0 until len)
                    t[i] = parseGroupInfo(d.getJSONObject(i))
                return t
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parseGroupInfo(d as JSONObject))
        }
    }
    return null
}

/**
 * Normalises value1 to its fraction of the range min1..max1, so 5 in 0..10 gives 0.5, and passes
 * that fraction with the bounds of the second range to StringMathUtils.lerp. Equal min1 and max1
 * divide by zero, which in Double arithmetic gives infinity or NaN instead of throwing.
 */
fun interpolate(value1: Double, min1: Double, max1: Double, min2: Double, max2: Double): Double {
    val normalized = (value1 - min1) / (max1 - min1)
    return StringMathUtils.lerp(max2, min2, normalized, min2)
}

/**
 * Copies whichever account keys are present onto the session's current user. Nothing happens when
 * there is no current user or when body is null. Keys that are absent or JSON null leave the
 * user's existing values as they were, so a partial body acts as a partial update.
 */
@Throws(JSONException::class)
fun applyUserUpdate(body: JSONObject?) {
    if (AppSession.instance.currentUser != null && body != null) {
        if (!body.isNull("photoVerified")) AppSession.instance.currentUser?.setLabel(body.getString("photoVerified"))
        if (!body.isNull("membership")) AppSession.instance.currentUser?.setStatus(body.getString("membership"))
        if (!body.isNull("suspendMinutes")) AppSession.instance.currentUser?.setRating(body.getInt("suspendMinutes"))
        if (!body.isNull("verified")) AppSession.instance.currentUser?.setSummary(body.getString("verified"))
        if (!body.isNull("phoneVerified")) AppSession.instance.currentUser?.setModifiedBy(body.getString("phoneVerified"))
        if (!body.isNull("dueSuspendDate")) AppSession.instance.currentUser?.setStartedAt(Timestamp(body.getLong("dueSuspendDate")))
        if (!body.isNull("dueMembershipDate")) AppSession.instance.currentUser?.setEndedAt(Timestamp(body.getLong("dueMembershipDate")))
        if (!body.isNull("name")) AppSession.instance.currentUser?.setName(body.getString("name"))
        if (!body.isNull("sex")) AppSession.instance.currentUser?.setIdentifier(body.getString("sex"))
        // A non-empty token is set on the user and also stored in preferences under a key made of
        // LOTOEN_ followed by the user's id; user 42, for example, gives LOTOEN_42. An empty token
        // changes neither.
        if (!body.isNull("token")) {
            val token = body.getString("token")
            if (!AppUtils.isNullOrEmpty(token)) {
                AppSession.instance.currentUser?.setBadge(token)
                PrefsHolder.getInstance().store.putString(
                    "LOTOEN_" + AppSession.instance.currentUser?.getUserId(), token
                )
            }
        }
    }

}

/**
 * Fills in the headers for one outgoing ApiRequest. Without auth it only sets a generic User-Agent
 * and Accept. With auth it needs the device's app info: if that is empty it shows a toast and
 * returns with the request's method unchanged. Otherwise it turns the request into a form POST and
 * adds session, device and content headers. When a user profile exists, it also adds identity and
 * signature headers, chosen by the endpoint in instanceId and by the form text in jsonData.
 */
fun addRequestHeaders(request: ApiRequest, instanceId: String?, auth: Boolean, jsonData: String?) {
    if (auth) {
        val dis = DeviceInfo2.instance
        val appInfo = dis.appInfoJson
        if (AppUtils.isNullOrEmpty(appInfo)) {
            ActivityTracker.getTopActivity().showToast("Unable to obtain device info")
            return
        }

        // Replaces whatever method the builder had. From here on the request is a POST whose
        // form body holds the password that ServerCall put there, else nothing.
        val body = request.formBuilder.build()
        request.requestBuilder.method("POST", body)
        val session = AppSession.instance

        request.addHeader("Cookie", "JSESSIONID=" + session.sessionToken)
        request.addHeader("User-Agent", appInfo)
        request.addHeader("deviceId", dis.androidId)
        request.addHeader("dfpInfo", dis.fingerprintInfo)
        request.addHeader("dfpInfo2", dis.fingerprintInfo2)
        // SUPPORTED_ABIS is ordered by preference, so only the device's most preferred ABI is
        // sent.
        request.addHeader("abi", Build.SUPPORTED_ABIS[0])

        request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
        request.addHeader("Accept-Charset", "UTF-8")

        // Whether the identity headers are added depends on session.userProfile, although the
        // branches below read session.currentUser.
        if (session.userProfile != null) {
            try {
                var hCode: String? = null
                // Source of the signature headers; stays null for a logged-in user id
                var signatureSource: String? = null
                var addToken = false

                // A null instanceId, or one containing /dologin, takes the else branch below. The
                // contains tests match anywhere in the path, so the /dologin test, which runs
                // first, wins over the other markers.
                if (instanceId != null && !instanceId.contains("/dologin")) {
                    // Account creation and social login derive hCode from the email form value.
                    // When jsonData has no email=, hCode stays null and so does signatureSource,
                    // which suppresses the signature headers while int_token is still requested.
                    if (instanceId.contains("/createaccount") || instanceId.contains("/dosocialmedialogin")) {
                        val email = extractParam(jsonData, "email=")
                        if (email != null) {
                            hCode = AppUtils.encrypt(email, AppConfig.defaultKey)
                        }
                        signatureSource = hCode
                        addToken = true
                    } else if (session.currentUser != null && session.currentUser?.getUserId() != null) {
                        hCode = AppUtils.encrypt(session.currentUser?.getUserId().toString(), AppConfig.defaultKey)
                    }
                } else {
                    // Login derives hCode from the userName form value, or from the fixed text 1
                    // when that value is absent. So this branch always has a signature source and
                    // always requests int_token.
                    val userName = extractParam(jsonData, "userName=")
                    hCode = if (userName != null) AppUtils.encrypt(userName, AppConfig.defaultKey)
                    else AppUtils.encrypt("1", AppConfig.defaultKey)
                    addToken = true
                    signatureSource = hCode
                }

                // This header is added on every path, even when no branch set hCode.
                request.addHeader("hCode", hCode)

                // int_token is added only on the login, account creation and social login paths,
                // and only when IntegrityChecker has a non-null status at this moment.
                if (addToken){
                    val intToken = IntegrityChecker.INSTANCE.status
                    if (intToken != null) {
                        request.addHeader("int_token", intToken)
                    }
                }

                // Each signature value is added only when its getter returns non-null, so any
                // subset of asic, dbch, buco and installer may be sent. hmsAvailable is only ever
                // sent with the value true.
                if (signatureSource != null) {
                    val s = ApkSignatureInfo.encodeWithDeviceId(signatureSource)
                    if (s != null) {
                        request.addHeader("asic", s)
                    }
                    val signatureInfo = ApkSignatureInfo.INSTANCE.getSignatureInfo()
                    if (signatureInfo != null) {
                        request.addHeader("dbch", signatureInfo)
                    }
                    val deviceFingerprint = ApkSignatureInfo.getDeviceFingerprint()
                    if (deviceFingerprint != null) {
                        request.addHeader("buco", deviceFingerprint)
                    }

                    val installerPackage = dis.installerPackage
                    if (installerPackage != null) {
                        request.addHeader("installer", installerPackage)
                    }

                    if (DeviceInfo2.isHuaweiAvailable()) {
                        request.addHeader("hmsAvailable", "true")
                    }
                }
            } catch (ex: Exception) {
                // A failure while building these headers is reported to CrashReporter and
                // swallowed. Headers added before the failure stay on the request, so it keeps a
                // partial set.
                CrashReporter.instance.logError(ex, true)
            }

        }

    } else {
        request.addHeader("User-Agent", "Mozilla/5.0 ( compatible ) ")
        request.addHeader("Accept", "*/*")
    }
}

// Set on the pool thread while a runWithTimeout block runs there.
private val inTimeoutBlock = ThreadLocal<Boolean?>()

// Returns the block's result, or a failure wrapper when it throws or times out.
fun runWithTimeout(timeout: Long, block: () -> Any?): Any? {
    var trace: List<StackTraceElement>? = null
    val holder: AtomicReference<Thread?> = AtomicReference(null)
    // A true flag means this call is running inside another runWithTimeout block on a pool thread.
    // That nesting is only logged; the inner call still submits its block and waits for it.
    val callInScope = inTimeoutBlock.get()
    if (callInScope ?: false) {
        logFingerprintError(IllegalStateException())
    }

    // Submission itself can fail, for example when the executor rejects the task. That failure is
    // wrapped, and the last line of the function returns it instead of throwing.
    val executeCall: Any? = try {
        BackgroundExecutors.executor.submit(Callable<Any?> {
            // Records the worker thread so that a timeout can report where the block was at that
            // moment.
            holder.set(Thread.currentThread())
            inTimeoutBlock.set(true)
            block()
        })
    } catch (e: Throwable) {
        createFailure(e)
    }

    // createFailure always returns an UnsetMarker, so a non-null exception here means submission
    // failed and the value cannot be a Future.
    val error = (executeCall as? UnsetMarker)?.exception
    if (error == null) {
        val future = executeCall as Future<*>
        var result: Any? = try {
            // Waits at most timeout milliseconds. A block that throws shows up here as the
            // executor's wrapping exception, and a timeout as TimeoutException; both are turned
            // into failure wrappers.
            future.get(timeout, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            createFailure(e)
        }

        val resultError = (result as? UnsetMarker)?.exception
        if (resultError != null) {
            result = try {
                // Errors other than a timeout are rethrown only to be caught and wrapped again, so
                // they pass through unchanged.
                if (resultError !is TimeoutException) {
                    throw resultError
                }
                // If the task never started, no thread was recorded and the RuntimeException keeps
                // its own stack trace. Otherwise its trace is replaced by the worker's trace at
                // this instant, which points at the code the block was running, not at this wait.
                val thread = holder.get()
                if (thread != null) {
                    val stackTrace = thread.stackTrace
                    if (stackTrace != null) {
                        trace = stackTrace.toList()
                    }
                }
                throw RuntimeException(resultError).apply { trace?.let { stackTrace = it.toTypedArray() } }
            } catch (e: Throwable) {
                createFailure(e)
            }
        }

        // Any failure, including a timeout, cancels the task with interruption. A block that
        // ignores interrupts keeps running on the pool thread after this function returns.
        if ((result as? UnsetMarker)?.exception != null) {
            try {
                future.cancel(true)
            } catch (e: Throwable) {
                createFailure(e)
            }
        }
        return result
    }
    return createFailure(error)
}

/**
 * Produces a downscaled, upright copy of an image file in a new temp file and returns it; the
 * original file is not changed. The bitmap is decoded, passed to ImageLoader.scaleToFit with 800,
 * and rotated or mirrored according to its EXIF orientation. It is then registered as
 * FileChooser's tempFile and written in the format implied by the original file's extension.
 */
@Throws(IOException::class)
fun prepareImageFile(original: File): File {
    val filePath = original.absolutePath
    val imageLoader = ImageLoader.getInstance()

    // decodeFile returns null for a file it cannot decode, and that null is passed on to
    // scaleToFit.
    val bitmap = BitmapFactory.decodeFile(filePath)

    val scaledBitmap = imageLoader.scaleToFit(bitmap, 800, false, false)

    var exif: ExifInterface? = null
    // A missing or unreadable EXIF block is ignored and treated as orientation 0, which skips
    // rotation.
    try {
        exif = ExifInterface(filePath)
    } catch (e: IOException) {
    }
    val orientation = exif?.getAttributeInt("Orientation", 0) ?: 0

    // Only positive orientations are rotated. createBitmap applies the matrix with filtering and
    // sizes the result to the transformed bounds, so orientation 6 turns an 800 by 600 bitmap into
    // 600 by 800.
    val finalBitmap = if (orientation > 0) {
        val matrix = exifRotationMatrix(orientation)
        Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
    } else {
        scaledBitmap
    }

    val chooser = FileChooser.INSTANCE
    // The TaskHandler context must be a MainActivity; any other context fails this cast with
    // ClassCastException.
    val activity = TaskHandler.getInstance().context as MainActivity

    val tempFile = FileChooser.createTempFile(activity, "tempFile")
    // The file is stored on the shared FileChooser before anything is written, so the chooser
    // refers to it even if saveBitmap then throws.
    chooser.tempFile = tempFile
    // The original path, not the temp path, decides the compression format, so a .png source is
    // written as PNG whatever name the temp file has.
    saveBitmap(finalBitmap, original.absolutePath, tempFile.absolutePath)

    return tempFile
}

/**
 * Counterpart of createFailure: rethrows the wrapped exception when given an UnsetMarker and
 * otherwise returns normally. Callers use it to check a runWithTimeout result before using it.
 */
fun throwOnFailure(result: Any?) {
    if (result is UnsetMarker) {
        throw result.exception
    }
}

/**
 * Copies an account object into target and does nothing when either argument is null. The keys
 * name, username, email, password, lang, verified, photoVerified, phoneVerified and membership are
 * required. A missing one throws JSONException after the earlier setters have already run, leaving
 * target partly updated. suspendMinutes, the two due dates and the coin and diamond sub-objects
 * are optional. The coin and diamond objects are parsed by parseCoinAccount and
 * parseDiamondAccount.
 */
@Throws(JSONException::class)
fun applyAccountInfo(target: Order?, body: JSONObject?) {
    if (target != null && body != null) {
        target.setName(AppUtils.decodeText(body.getString("name")))
        target.setType(AppUtils.decodeText(body.getString("username")))
        target.setKind(AppUtils.decodeText(body.getString("email")))
        target.setMobile(AppUtils.decodeText(body.getString("password")))
        target.setUrl(AppUtils.decodeText(body.getString("lang")))
        if (!body.isNull("suspendMinutes")) target.setRating(body.getInt("suspendMinutes"))
        target.setSummary(body.getString("verified"))
        target.setLabel(body.getString("photoVerified"))
        target.setModifiedBy(body.getString("phoneVerified"))
        target.setStatus(body.getString("membership"))

        if (!body.isNull("dueSuspendDate")) target.setStartedAt(Timestamp(body.getLong("dueSuspendDate")))
        if (!body.isNull("dueMembershipDate")) target.setEndedAt(Timestamp(body.getLong("dueMembershipDate")))

        if (!body.isNull("coinDTO")) target.setHandler(parseCoinAccount(body.getJSONObject("coinDTO")))
        if (!body.isNull("diamondDTO")) target.setListener(parseDiamondAccount(body.getJSONObject("diamondDTO")))
    }

}

/**
 * A null argument returns an empty Preferences. Otherwise all five keys are required, and a
 * missing one throws JSONException.
 */
@Throws(JSONException::class)
fun parseAdConfig(jObj: JSONObject?): Preferences {
    val pO = Preferences(0)
    if (jObj != null) {
        pO.setName(jObj.getString("screenId"))
        pO.setDescription(jObj.getString("adUnitId"))
        pO.setTag(jObj.getString("size"))
        pO.setUrl(jObj.getString("type"))
        pO.setEnabled(jObj.getBoolean("active"))
    }
    return pO
}

/**
 * Every key is optional, so an object with none of them yields an Envelope holding only
 * constructor defaults. The embedded personDTO goes through parsePerson.
 */
@Throws(JSONException::class)
fun parseCoinTransaction(jObj: JSONObject): Envelope {
    val uI = Envelope(0)

    if (!jObj.isNull("id")) uI.setUserId(jObj.getLong("id"))
    if (!jObj.isNull("fromProfileId")) uI.setRecipientId(jObj.getLong("fromProfileId"))
    if (!jObj.isNull("toProfileId")) uI.setSenderId(jObj.getLong("toProfileId"))
    if (!jObj.isNull("type")) uI.setTitle(jObj.getString("type"))
    if (!jObj.isNull("typeDesc")) uI.setSubject(jObj.getString("typeDesc"))
    if (!jObj.isNull("amount")) uI.setRank(jObj.getInt("amount"))
    if (!jObj.isNull("totalAmount")) uI.setPriority(jObj.getInt("totalAmount"))
    if (!jObj.isNull("crDate")) uI.setSentAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("trnDate")) uI.setReadAt(Timestamp(jObj.getLong("trnDate")))
    if (!jObj.isNull("refId")) uI.setThreadId(jObj.getLong("refId"))

    if (!jObj.isNull("expired")) uI.setRead(jObj.getBoolean("expired"))

    if (!jObj.isNull("personDTO")) uI.setOrder(parsePerson(jObj.getJSONObject("personDTO")))
    return uI

}

/**
 * Builds a LiveRoom field by field, and every top-level key is optional. The embedded person and
 * group are parsed by parsePerson and parseGroup. The settings object contributes only its
 * wordgamePrivate flag, and guests become MessageRecord entries through parseStreamGuest.
 */
@Throws(JSONException::class)
fun parseStream(jObj: JSONObject): LiveRoom {
    val fO = LiveRoom()

    if (!jObj.isNull("id")) fO.setRoomId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) fO.setHostId(jObj.getLong("profileId"))
    if (!jObj.isNull("streamId")) fO.setParentId(jObj.getLong("streamId"))
    if (!jObj.isNull("startDate")) fO.setStartedAt(Timestamp(jObj.getLong("startDate")))
    if (!jObj.isNull("fileId")) fO.setMaxUsers(jObj.getLong("fileId"))

    if (!jObj.isNull("viewerCount")) fO.setSeatCount(jObj.getInt("viewerCount"))
    if (!jObj.isNull("loveCount")) fO.setViewerCount(jObj.getInt("loveCount"))

    if (!jObj.isNull("diamondCount")) fO.setLikeCount(jObj.getInt("diamondCount"))
    if (!jObj.isNull("allowedCountry")) fO.setNotice(jObj.getString("allowedCountry"))
    if (!jObj.isNull("blockedCountry")) fO.setTagline(jObj.getString("blockedCountry"))

    if (!jObj.isNull("hideCamera")) fO.setOpen(jObj.getBoolean("hideCamera"))
    if (!jObj.isNull("secured")) fO.setReported(jObj.getBoolean("secured"))
    if (!jObj.isNull("privateStream")) fO.setActive(jObj.getBoolean("privateStream"))

    if (!jObj.isNull("person")) fO.setCategory(parsePerson(jObj.getJSONObject("person")))
    if (!jObj.isNull("gender")) fO.setTopic(jObj.getString("gender"))
    if (!jObj.isNull("allowedGender")) fO.setAnnouncement(jObj.getString("allowedGender"))

    if (!jObj.isNull("lang")) fO.setLanguage(jObj.getString("lang"))
    if (!jObj.isNull("password")) fO.setTitle(jObj.getString("password"))
    if (!jObj.isNull("onlyFavoritedMembers")) fO.setReady(jObj.getBoolean("onlyFavoritedMembers"))
    if (!jObj.isNull("blockMedia")) fO.setBlockMedia(jObj.getBoolean("blockMedia"))

    if (!jObj.isNull("nextmatch")) fO.setPinned(jObj.getBoolean("nextmatch"))
    if (!jObj.isNull("conference")) fO.setLocked(jObj.getBoolean("conference"))
    if (!jObj.isNull("game")) fO.setCoverUrl(jObj.getString("game"))

    if (!jObj.isNull("streamKey")) fO.setSubtitle(jObj.getString("streamKey"))
    if (!jObj.isNull("exc")) fO.setArchived(jObj.getBoolean("exc"))
    if (!jObj.isNull("protocol")) fO.setMode(jObj.getInt("protocol"))
    if (!jObj.isNull("favorited")) fO.setHidden(jObj.getBoolean("favorited"))
    if (!jObj.isNull("group")) fO.setMetadata(parseGroup(jObj.getJSONObject("group")))
    if (!jObj.isNull("playUrl")) fO.setSummary(jObj.getString("playUrl"))
    if (!jObj.isNull("battle")) fO.setQuality(jObj.getInt("battle"))

    // A settings object always produces a DismissState, even when wordgamePrivate is absent.
    if (!jObj.isNull("settings")) {
        val settingsJson = jObj.getJSONObject("settings")

        val dO = DismissState()
        if (!settingsJson.isNull("wordgamePrivate")) dO.setDismissed(settingsJson.getBoolean("wordgamePrivate"))
        fO.setProfile(dO)
    }

    if (!jObj.isNull("blockedMe")) fO.setVisible(jObj.getBoolean("blockedMe"))

    // guests may be an array or a single object. gO is assigned only after the loop completes, so
    // an empty array, or a failure partway through, leaves it null. A failure is reported to
    // CrashReporter, and setBadges still runs with null.
    if (!jObj.isNull("guests")) {
        val guests = jObj.get("guests")
        var gO: Array<MessageRecord?>? = null
        try {
            if (guests is JSONArray) {
                val len = guests.length()
                if (len > 0) {
                    val gm = arrayOfNulls<MessageRecord?>(len)

                    for (i in 0 until len)
                        gm[i] = parseStreamGuest(guests.getJSONObject(i))

                    gO = gm
                }


            } else
                gO = arrayOf(parseStreamGuest(guests as JSONObject))

        } catch (ex: Exception) {
            CrashReporter.instance.logError(ex, true)
        }
        fO.setBadges(gO)
    }

    return fO

}

/**
 * The flags at the top are always read. Every numeric, URL and codec field below is read only when
 * the enabled flag made isBeautyEnabled true, so a config without it ignores those keys even when
 * they are present.
 */
@Throws(JSONException::class)
fun parseStreamConfig(jObj: JSONObject): StreamConfig {
    val shO = StreamConfig()
    if (!jObj.isNull("enabled")) shO.setBeautyEnabled(jObj.getBoolean("enabled"))
    if (!jObj.isNull("beautyParams")) shO.setBeautyParams(jObj.getString("beautyParams"))
    // cropRatio is sent as a string and converted with toFloat, so a non-numeric value throws
    // NumberFormatException instead of JSONException.
    if (!jObj.isNull("cropRatio")) shO.setSmoothLevel(jObj.getString("cropRatio").toFloat())
    if (!jObj.isNull("hevc")) shO.setHardwareEncode(jObj.getBoolean("hevc"))
    if (!jObj.isNull("useHa")) shO.setAdaptive(jObj.getBoolean("useHa"))
    if (!jObj.isNull("intEnabled")) shO.setAutoFocus(jObj.getBoolean("intEnabled"))
    if (!jObj.isNull("wsp")) shO.setVideoCodec(jObj.getString("wsp"))
    if (!jObj.isNull("exc")) shO.setUseFilter(jObj.getBoolean("exc"))
    if (!jObj.isNull("fuc")) shO.setFlipCamera(jObj.getBoolean("fuc"))

    if (shO.isBeautyEnabled()) {
        if (!jObj.isNull("maxVideoBitRate")) shO.setMaxBitrate(jObj.getInt("maxVideoBitRate"))
        if (!jObj.isNull("minVBitrate")) shO.setMinPixels(jObj.getInt("minVBitrate"))
        if (!jObj.isNull("conMinPrev")) shO.setFrameRate(jObj.getInt("conMinPrev"))
        if (!jObj.isNull("conMaxPrev")) shO.setKeyInterval(jObj.getInt("conMaxPrev"))
        if (!jObj.isNull("conMinBitrate")) shO.setBufferSize(jObj.getInt("conMinBitrate"))
        if (!jObj.isNull("conMaxBitrate")) shO.setProfileLevel(jObj.getInt("conMaxBitrate"))
        if (!jObj.isNull("previewCount")) shO.setBitrateMode(jObj.getInt("previewCount"))
        if (!jObj.isNull("maxVBitrate")) shO.setMaxPixels(jObj.getInt("maxVBitrate"))
        if (!jObj.isNull("lowBitrate")) shO.setPreviewPixels(jObj.getInt("lowBitrate"))
        if (!jObj.isNull("cpFrameRate")) shO.setVideoBitrate(jObj.getInt("cpFrameRate"))
        if (!jObj.isNull("defaultGain")) shO.setRotation(jObj.getInt("defaultGain"))
        if (!jObj.isNull("maxGain")) shO.setGopSeconds(jObj.getInt("maxGain"))
        if (!jObj.isNull("maxVol")) shO.setThreads(jObj.getInt("maxVol"))
        if (!jObj.isNull("echoGain")) shO.setMirror(jObj.getInt("echoGain"))
        if (!jObj.isNull("frameRate")) shO.setFps(jObj.getInt("frameRate"))
        if (!jObj.isNull("echoMode")) shO.setResizeMode(jObj.getInt("echoMode"))
        if (!jObj.isNull("ach")) shO.setAudioChannels(jObj.getInt("ach"))
        if (!jObj.isNull("abr")) shO.setAudioBitrate(jObj.getInt("abr"))
        if (!jObj.isNull("asr")) shO.setAudioSampleRate(jObj.getInt("asr"))
        if (!jObj.isNull("fi")) shO.setChannelMode(jObj.getInt("fi"))
        if (!jObj.isNull("rfi")) shO.setCameraFacing(jObj.getInt("rfi"))
        if (!jObj.isNull("camoutHeight")) shO.setVideoHeight(jObj.getInt("camoutHeight"))
        if (!jObj.isNull("camoutWidth")) shO.setCameraIndex(jObj.getInt("camoutWidth"))
        if (!jObj.isNull("minPrev")) shO.setPreviewWidth(jObj.getInt("minPrev"))
        if (!jObj.isNull("maxPrev")) shO.setPreviewHeight(jObj.getInt("maxPrev"))
        if (!jObj.isNull("secureStreamUrl")) shO.setDebugMode(jObj.getBoolean("secureStreamUrl"))

        if (!jObj.isNull("playUrl")) shO.setPrimaryUrl(jObj.getString("playUrl"))
        if (!jObj.isNull("publishUrl")) shO.setRelayUrl(jObj.getString("publishUrl"))

        if (!jObj.isNull("streamUrl")) shO.setCdnUrl(jObj.getString("streamUrl"))
        if (!jObj.isNull("streamKey")) shO.setHlsUrl(jObj.getString("streamKey"))
        if (!jObj.isNull("anCfg")) shO.setAudioCodec(jObj.getString("anCfg"))
        if (!jObj.isNull("node")) shO.setWebrtcUrl(jObj.getString("node"))

        // Without cinfo, CodecPrefs.loadConfig is called with whatever getCodecPreferences
        // currently returns, not with a value from this response.
        if (!jObj.isNull("cinfo")) {
            shO.setCodecPreferences(jObj.getString("cinfo"))
        }else
            CodecPrefs.loadConfig(shO.getCodecPreferences())

    }

    return shO

}

/**
 * Every key is optional. The nested personLight uses parseBasicPerson, which, unlike parsePerson,
 * lets a JSONException reach the caller.
 */
@Throws(JSONException::class)
fun parseStreamGuest(jObj: JSONObject): MessageRecord {
    val iO = MessageRecord(0)
    if (!jObj.isNull("id")) iO.setOwnerId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) iO.setThreadId(jObj.getLong("profileId"))
    if (!jObj.isNull("streamId")) iO.setPeerId(jObj.getLong("streamId"))

    if (!jObj.isNull("crDate")) iO.setCreatedAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("mode")) iO.setStatus(jObj.getInt("mode"))
    if (!jObj.isNull("streamKey")) iO.setTitle(jObj.getString("streamKey"))
    if (!jObj.isNull("playUrl")) iO.setBody(jObj.getString("playUrl"))

    if (!jObj.isNull("personLight")) iO.setAuthor(parseBasicPerson(jObj.getJSONObject("personLight")))

    return iO

}

/**
 * Returns null when data is absent or JSON null; otherwise data must be an object, and any other
 * type fails the cast. Besides filling the returned wrapper, a coinGames value is written to the
 * static SessionController.sAllowedModes, so parsing a config changes that global even if the
 * caller drops the result. groupList may be an array or a single object.
 */
@Throws(JSONException::class)
fun parseConfigResponse(jObj: JSONObject): PayloadWrapper? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val data = jObj.get("data") as JSONObject
        val oA = PayloadWrapper(0)
        if (!data.isNull("protocol")) oA.setKind(data.getInt("protocol"))
        if (!data.isNull("groupList")) oA.setChildren(parseGroupArray(data.get("groupList")))
        if (!data.isNull("coinGames")) SessionController.sAllowedModes = data.getString("coinGames")
        if (!data.isNull("config")) oA.setPayload(parseStreamConfig(data.getJSONObject("config")))
        return oA

    }

    return null
}

/**
 * Handles data the same way as parseGroupInfoList, producing LiveRoom objects through parseStream.
 */
fun parseStreamArray(jObj: JSONObject): Array<LiveRoom?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val d = jObj.get("data")

        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val f = arrayOfNulls<LiveRoom?>(len)

                for (i in 0 until len)
                    f[i] = parseStream(d.getJSONObject(i))
                return f
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parseStream(d as JSONObject))
        }
    }
    return null
}

/**
 * A null json gives an empty AddressInfo. Otherwise all three keys are required.
 */
@Throws(JSONException::class)
fun parseAddress(json: JSONObject?): AddressInfo {
    val aO = AddressInfo(0)

    if (json != null) {
        aO.setStreet(json.getString("accessKey"))
        aO.setCity(json.getString("fileName"))
        aO.setCountry(json.getString("filePath"))
    }

    return aO

}

/**
 * Every key is optional, and coinUsages may be an array or a single object. The usage list is
 * attached to paO before it is filled, so an empty array still gives an empty, non-null list. If
 * an entry throws, the list holds only the usages parsed before it.
 */
@Throws(JSONException::class)
fun parseCoinAccount(jObj: JSONObject): NodeRecord {
    val paO = NodeRecord(0)
    if (!jObj.isNull("id")) paO.setId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) paO.setParentId(jObj.getLong("profileId"))
    if (!jObj.isNull("amount")) paO.setSortOrder(jObj.getInt("amount"))
    if (!jObj.isNull("bought")) paO.setVersion(jObj.getInt("bought"))
    if (!jObj.isNull("earned")) paO.setPriority(jObj.getInt("earned"))

    if (!jObj.isNull("coinUsages")) {
        val d = jObj.get("coinUsages")
        val tcUi = ArrayList<ScheduledItem>()
        paO.setChildren(tcUi)

        // d cannot be null here, because isNull already rejected both absence and JSON null and
        // get never returns null; the check only narrows the Kotlin type.
        if (d != null) {

            if (d is JSONArray) {
                val len = d.length()
                if (len > 0) {
                    for (i in 0 until len)
                        tcUi.add(parseCoinUsage(d.getJSONObject(i)))
                }


            } else {
                tcUi.add(parseCoinUsage(d as JSONObject))
            }
        }
    }

    return paO
}

/**
 * A null json returns an empty LevelInfo; otherwise each of the five keys is optional.
 */
@Throws(JSONException::class)
fun parseSubscriptionPlan(json: JSONObject?): LevelInfo {
    val stO = LevelInfo(0)

    if (json != null) {
        if (!json.isNull("id")) stO.setLevel(json.getInt("id"))
        if (!json.isNull("service")) stO.setLabel(json.getString("service"))
        if (!json.isNull("amount")) stO.setRank(json.getInt("amount"))
        if (!json.isNull("duration")) stO.setSymbol(json.getString("duration"))
        if (!json.isNull("description")) stO.setNote(json.getString("description"))
    }

    return stO

}

/**
 * Every key is optional. startDate and endDate are epoch milliseconds and become Timestamps.
 */
@Throws(JSONException::class)
fun parseCoinUsage(jObj: JSONObject): ScheduledItem {
    val cuO = ScheduledItem(0)

    if (!jObj.isNull("id")) cuO.setId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) cuO.setParentId(jObj.getLong("profileId"))
    if (!jObj.isNull("amount")) cuO.setStatus(jObj.getInt("amount"))
    if (!jObj.isNull("status")) cuO.setDescription(jObj.getString("status"))
    if (!jObj.isNull("service")) cuO.setTitle(jObj.getString("service"))
    if (!jObj.isNull("startDate")) cuO.setUpdatedAt(Timestamp(jObj.getLong("startDate")))
    if (!jObj.isNull("endDate")) cuO.setExpiresAt(Timestamp(jObj.getLong("endDate")))

    return cuO
}

/**
 * type, message and status are read without isNull checks, so an object missing any of them throws
 * JSONException. The other keys, including the personDTO passed to parsePerson, are optional.
 */
@Throws(JSONException::class)
fun parseMessage(jObj: JSONObject): ArticleRecord {
    val sO = ArticleRecord(0)
    if (!jObj.isNull("id")) sO.setId(jObj.getLong("id"))
    if (!jObj.isNull("fromProfileId")) sO.setParentId(jObj.getLong("fromProfileId"))
    if (!jObj.isNull("toProfileId")) sO.setOwnerId(jObj.getLong("toProfileId"))

    sO.setTitle(jObj.getString("type"))
    sO.setSubtitle(jObj.getString("message"))
    if (!jObj.isNull("crDate")) sO.setCreatedAt(Timestamp(jObj.getLong("crDate")))

    if (!jObj.isNull("typeId")) sO.setVersion(jObj.getLong("typeId"))
    if (!jObj.isNull("personDTO")) sO.setCategory(parsePerson(jObj.getJSONObject("personDTO")))


    sO.setNotes(jObj.getString("status"))

    return sO

}

/**
 * Handles data the same way as parseGroupInfoList, producing ArticleRecord objects through
 * parseMessage.
 */
@Throws(JSONException::class)
fun parseMessageArray(jObj: JSONObject): Array<ArticleRecord?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val d = jObj.get("data")

        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val s = arrayOfNulls<ArticleRecord?>(len)

                for (i in 0 until len)
                    s[i] = parseMessage(d.getJSONObject(i))
                return s
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parseMessage(d as JSONObject))
        }
    }
    return null
}

/**
 * Every key is optional. crDate and updDate become the start and end Timestamps.
 */
@Throws(JSONException::class)
fun parseDiamondAccount(jObj: JSONObject): PeriodRecord {
    val diO = PeriodRecord(0)
    if (!jObj.isNull("id")) diO.setId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) diO.setParentId(jObj.getLong("profileId"))
    if (!jObj.isNull("amount")) diO.setSortOrder(jObj.getInt("amount"))
    if (!jObj.isNull("monetizable")) diO.setDepth(jObj.getInt("monetizable"))
    if (!jObj.isNull("crDate")) diO.setStartedAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("updDate")) diO.setEndedAt(Timestamp(jObj.getLong("updDate")))
    return diO
}

/**
 * fileName, fileType, description, indicator and status are required and pass through
 * AppUtils.decodeText. The remaining keys are optional.
 */
@Throws(JSONException::class)
fun parseMediaFile(jObj: JSONObject): UserProfile3 {
    val pgO = UserProfile3(0)
    if (!jObj.isNull("id")) pgO.setUserId(jObj.getLong("id"))
    if (!jObj.isNull("personId")) pgO.setLastSeenId(jObj.getLong("personId"))

    pgO.setNickname(AppUtils.decodeText(jObj.getString("fileName")))
    pgO.setAvatarUrl(AppUtils.decodeText(jObj.getString("fileType")))
    pgO.setBio(AppUtils.decodeText(jObj.getString("description")))
    pgO.setCity(AppUtils.decodeText(jObj.getString("indicator")))
    pgO.setStatus(AppUtils.decodeText(jObj.getString("status")))

    if (!jObj.isNull("subType")) pgO.setMotto(AppUtils.decodeText(jObj.getString("subType")))
    if (!jObj.isNull("crDate")) pgO.setBirthday(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("size")) pgO.setScore(jObj.getInt("size"))
    if (!jObj.isNull("smallDataHeight")) pgO.setScore(jObj.getInt("smallDataHeight"))

    return pgO

}

/**
 * Handles data the same way as parseGroupInfoList, producing UserProfile3 objects through
 * parseMediaFile.
 */
@Throws(JSONException::class)
fun parseMediaFileArray(jObj: JSONObject): Array<UserProfile3?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val d = jObj.get("data")

        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val s = arrayOfNulls<UserProfile3?>(len)

                for (i in 0 until len)
                    s[i] = parseMediaFile(d.getJSONObject(i))
                return s
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parseMediaFile(d as JSONObject))
        }
    }
    return null
}

/**
 * The AES key for the encrypted config entries in keyData. Always throws InvalidKeySpecException.
 */
@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
fun buildAesKey(keyData: SparkleEffect): SecretKeySpec {
    // The AGConnect key derivation is not reproduced here, so no hidden config value can be
    // decrypted: SecureConfigReader logs this and falls back to its default values.
    throw InvalidKeySpecException("key derivation not available")
}

/**
 * Every key is optional. The three ids fill the first, second and third id slots in the order id,
 * firstPersonId, secondPersonId.
 */
@Throws(JSONException::class)
fun parseRelation(jObj: JSONObject): TimedRecord {
    val rO = TimedRecord(0)

    if (!jObj.isNull("id")) rO.setFirstId(jObj.getLong("id"))
    if (!jObj.isNull("firstPersonId")) rO.setSecondId(jObj.getLong("firstPersonId"))
    if (!jObj.isNull("secondPersonId")) rO.setThirdId(jObj.getLong("secondPersonId"))
    if (!jObj.isNull("crDate")) rO.setStartTime(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("approveDate")) rO.setEndTime(Timestamp(jObj.getLong("approveDate")))
    if (!jObj.isNull("relationType")) rO.setStatus(jObj.getInt("relationType"))
    if (!jObj.isNull("personDTO")) rO.setCategory(parsePerson(jObj.getJSONObject("personDTO")))

    return rO

}

/**
 * Handles data the same way as parseGroupInfoList, producing TimedRecord objects through
 * parseRelation.
 */
fun parseRelationArray(jObj: JSONObject): Array<TimedRecord?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val d = jObj.get("data")

        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val b = arrayOfNulls<TimedRecord?>(len)

                for (i in 0 until len)
                    b[i] = parseRelation(d.getJSONObject(i))
                return b
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parseRelation(d as JSONObject))
        }
    }
    return null
}

// Shifts each byte left for a negative count and right otherwise.
fun rotateBytes(buffer: ByteArray, n: Int) {
    for (i in buffer.indices) {
        if (n < 0) {
            // Bits shifted past the eighth are dropped when truncating back to a byte: 0x81 with n
            // = -1 becomes 0x02.
            buffer[i] = (buffer[i].toInt() shl -n).toByte()
        } else {
            // The byte is sign-extended before shifting, and the mask keeps only the low eight
            // bits, so a set top bit is copied in: 0x80 with n = 1 gives 0xC0, not 0x40.
            buffer[i] = (255 and (buffer[i].toInt() shr n)).toByte()
        }
    }
}

/**
 * Returns a new array and leaves both inputs unchanged. For example, 0x0F xor 0xFF gives 0xF0, and
 * arrays of different lengths throw IllegalArgumentException before any work is done.
 */
fun xorBytes(left: ByteArray, right: ByteArray): ByteArray {
    if (left.size != right.size) {
        throw IllegalArgumentException("left and right must be the same length.")
    }
    val result = ByteArray(left.size)
    for (i in left.indices) {
        result[i] = (left[i].toInt() xor right[i].toInt()).toByte()
    }
    return result
}

/**
 * A null argument gives an empty TextItem. Otherwise id is optional, while fileName and filePath
 * are required.
 */
@Throws(JSONException::class)
fun parseFileRef(jObj: JSONObject?): TextItem {
    val fO = TextItem(0)

    if (jObj != null) {
        if (!jObj.isNull("id")) fO.setNumber(jObj.getInt("id"))
        fO.setTitle(jObj.getString("fileName"))
        fO.setDescription(jObj.getString("filePath"))
    }

    return fO

}

/**
 * Decrypts AES in CBC mode with PKCS5 padding from a framed buffer. Byte 0 is skipped without any
 * check, bytes 1 to 16 are the IV, and everything from byte 17 on is ciphertext. For a 49-byte
 * input that is a 16-byte IV and 32 bytes of ciphertext, giving at most 31 bytes of plaintext once
 * padding is removed. Only key is checked for null.
 */
@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun decrypt(key: SecretKeySpec?, cipherText: ByteArray): ByteArray {
    if (key == null) {
        throw NullPointerException("key or cipherText must not be null.")
    } else {
        // The end index of copyOfRange is exclusive, so 1 to 17 takes exactly the 16 bytes AES
        // needs as an IV.
        val iv = Arrays.copyOfRange(cipherText, 1, 17)
        val c: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(2, key, IvParameterSpec(iv))
        // The offset iv.size + 1 is 17, and the length is whatever follows. Inputs shorter than 17
        // bytes give a negative length and fail.
        val decrypt = c.doFinal(cipherText, iv.size + 1, cipherText.size - iv.size - 1)
        return decrypt
    }
}

/**
 * Every key is optional. The embedded person goes through parsePerson, and crDate and
 * broadcastingDate become Timestamps.
 */
@Throws(JSONException::class)
fun parseGroup(jObj: JSONObject): UserProfile {
    val pgO = UserProfile()

    if (!jObj.isNull("id")) pgO.setId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) pgO.setOwnerId(jObj.getLong("profileId"))
    if (!jObj.isNull("preFileId")) pgO.setLastSeen(jObj.getLong("preFileId"))
    if (!jObj.isNull("fileId")) pgO.setParentId(jObj.getLong("fileId"))
    if (!jObj.isNull("name")) pgO.setName(jObj.getString("name"))
    if (!jObj.isNull("preName")) pgO.setDescription(jObj.getString("preName"))

    if (!jObj.isNull("approved")) pgO.setVerified(jObj.getBoolean("approved"))
    if (!jObj.isNull("visibleOnLiveStream")) pgO.setVisible(jObj.getBoolean("visibleOnLiveStream"))
    if (!jObj.isNull("membersVisible")) pgO.setEnabled(jObj.getBoolean("membersVisible"))
    if (!jObj.isNull("membersCanBroadcast")) pgO.setPinned(jObj.getBoolean("membersCanBroadcast"))

    if (!jObj.isNull("publicLiveStream")) pgO.setLocked(jObj.getBoolean("publicLiveStream"))
    if (!jObj.isNull("userMember")) pgO.setArchived(jObj.getBoolean("userMember"))

    if (!jObj.isNull("memberMsgCount")) pgO.setViewCount(jObj.getInt("memberMsgCount"))
    if (!jObj.isNull("ownerMsgCount")) pgO.setLikeCount(jObj.getInt("ownerMsgCount"))

    if (!jObj.isNull("memberCount")) pgO.setLevel(jObj.getInt("memberCount"))
    if (!jObj.isNull("requestCount")) pgO.setRank(jObj.getInt("requestCount"))

    if (!jObj.isNull("crDate")) pgO.setCreatedDate(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("broadcastingDate")) pgO.setUpdatedDate(Timestamp(jObj.getLong("broadcastingDate")))
    if (!jObj.isNull("person")) pgO.setType(parsePerson(jObj.getJSONObject("person")))

    return pgO

}

/**
 * Every key is optional. profileId fills the third id and groupId the second, and the embedded
 * person goes through parsePerson.
 */
@Throws(JSONException::class)
fun parseGroupMember(jObj: JSONObject): DatedRecord {
    val sO = DatedRecord(0)

    if (!jObj.isNull("id")) sO.setFirstId(jObj.getLong("id"))
    if (!jObj.isNull("profileId")) sO.setThirdId(jObj.getLong("profileId"))
    if (!jObj.isNull("groupId")) sO.setSecondId(jObj.getLong("groupId"))
    if (!jObj.isNull("crDate")) sO.setCreatedDate(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("person")) sO.setSource(parsePerson(jObj.getJSONObject("person")))

    return sO
}

/**
 * Blurs bitmap in place with RenderScript's intrinsic Gaussian blur at radius 20. The input and
 * output are separate allocations of the same type, so the blur never reads pixels it has already
 * written, and the result is copied back into the same bitmap. The U8_4 element describes four
 * 8-bit channels per pixel.
 */
fun blurBitmap(context: Context?, bitmap: Bitmap) {
    var rs: RenderScript? = null
    var input: Allocation? = null
    var output: Allocation? = null
    var script: ScriptIntrinsicBlur? = null

    try {
        rs = RenderScript.create(context)
        rs.messageHandler = RenderScript.RSMessageHandler()
        input = Allocation.createFromBitmap(
            rs,
            bitmap,
            Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT
        )
        output = Allocation.createTyped(rs, input.getType())
        script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        script.setInput(input)
        script.setRadius(20f)
        script.forEach(output)

        output.copyTo(bitmap)
    } finally {
        // releaseAllContexts is static and releases every RenderScript context the process
        // created, not only rs. The allocations and the script are destroyed after it.
        if (rs != null) {
            RenderScript.releaseAllContexts()
        }
        input?.destroy()
        output?.destroy()
        script?.destroy()
    }
}

/**
 * Takes the data value itself, not a wrapper object. Null or an empty array gives null, a
 * non-empty array gives one UserProfile per entry, and any other value gives a one-element array,
 * as in parseGroupInfoList.
 */
@Throws(JSONException::class)
fun parseGroupArray(d: Any?): Array<UserProfile?>? {
    if (d != null) {
        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val e = arrayOfNulls<UserProfile?>(len)

                for (i in 0 until len)
                    e[i] = parseGroup(d.getJSONObject(i))
                return e
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parseGroup(d as JSONObject))
        }
    }
    return null
}

/**
 * Accepts 2 through 36, the range from Character.MIN_RADIX to MAX_RADIX. Radix 37 throws with the
 * message "radix 37 was not in valid range 2..36", because IntRange prints itself as 2..36.
 */
fun checkRadix(radix: Int) {
    if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
        throw java.lang.IllegalArgumentException(
            "radix $radix was not in valid range ${IntRange(
                Character.MIN_RADIX,
                Character.MAX_RADIX
            )}"
        )
    }
}

/**
 * A null json gives an empty LabelSet. Otherwise uri, username and password are each optional.
 */
@Throws(JSONException::class)
fun parseServerInfo(json: JSONObject?): LabelSet {
    val g = LabelSet(0)

    if (json != null) {
        if (!json.isNull("uri")) g.setPrimaryText(json.getString("uri"))
        if (!json.isNull("username")) g.setSecondaryText(json.getString("username"))
        if (!json.isNull("password")) g.setTertiaryText(json.getString("password"))
    }

    return g
}

/**
 * Paints the SurfaceTexture solid black once. It builds a temporary EGL display connection,
 * context and window surface around the texture, clears to black, swaps, and tears everything down
 * again. When it returns, no context is current on the calling thread, so a caller with its own
 * current context must make it current again.
 */
fun clearSurface(surfaceTexture: SurfaceTexture) {
    val egl = EGLContext.getEGL() as EGL10
    val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

    egl.eglInitialize(display, null)

    val configAttribs = intArrayOf(
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_RENDERABLE_TYPE, 4,
        EGL10.EGL_NONE, 0,
        EGL10.EGL_NONE
    )

    val configs = arrayOfNulls<EGLConfig>(1)
    val numConfigs = IntArray(1)
    // Asks for at most one config with 8 bits per channel; if none matches, configs[0] stays null.
    egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs)
    val config = configs[0]

    val contextAttribs = intArrayOf(
        12440, 2,
        EGL10.EGL_NONE
    )

    val context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs)

    val surfaceAttribs = intArrayOf(EGL10.EGL_NONE)
    val surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, surfaceAttribs)

    egl.eglMakeCurrent(display, surface, surface, context)

    GLES20.glClearColor(0f, 0f, 0f, 1f) // Black
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

    // Swapping hands the cleared frame to the SurfaceTexture's consumer.
    egl.eglSwapBuffers(display, surface)

    egl.eglDestroySurface(display, surface)
    // EGL defers destroying a surface that is still current until it is released. This call
    // releases it, and the context is destroyed afterwards.
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
    egl.eglDestroyContext(display, context)
    egl.eglTerminate(display)
}

/**
 * Accepts either a wrapper object, whose data value is used (JSON null there gives null), or the
 * data value itself. Any JSONObject argument counts as a wrapper, so a bare conversation object
 * must itself be wrapped. Arrays and single values then follow parseGroupArray's rules, with
 * parseConversation for each entry.
 */
fun parseConversationArray(d: Any?): Array<Post?>? {

    var json: Any? = d
    if (json is JSONObject) {
        json = if (!json.isNull("data")) json.get("data") else null
    }

    if (json != null) {
        if (json is JSONArray) {
            val len = json.length()
            if (len > 0) {
                val v = arrayOfNulls<Post?>(len)

                for (i in 0 until len)
                    v[i] = parseConversation(json.getJSONObject(i))
                return v
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(json)) null else parseConversation(json as JSONObject))
        }
    }
    return null
}

/**
 * A null receiver is ignored. Only IOException is caught and logged; any other exception thrown by
 * close propagates.
 */
fun Closeable?.closeQuietly() {
    if (this == null) {
        return
    } else {
        try {
            this.close()
        } catch (ex: IOException) {
            Log.w("IOUtil", "closeSecure IOException")
        }
    }
}

/**
 * Returns null when data is absent or JSON null; otherwise data must be an object. transactions
 * must be an array when present. An empty array leaves the records list unset, and each entry
 * becomes a ContentRecord appended in order. The optional diamond object is parsed by
 * parseDiamondAccount.
 */
fun parseWallet(jObj: JSONObject): PagedResponse? {

    if (jObj.isNull("data")) return null

    val o = PagedResponse(0)
    val json = jObj.getJSONObject("data")

    if (!json.isNull("programActive")) o.setSuccess(json.getBoolean("programActive"))
    if (!json.isNull("email")) o.setMessage(json.getString("email"))
    if (!json.isNull("emailVerified")) o.setMore(json.getBoolean("emailVerified"))

    if (!json.isNull("transactions")) {
        val tr = json.getJSONArray("transactions")

        // tr cannot be null, because getJSONArray throws instead of returning null; only the
        // length check has an effect.
        if (tr != null && tr.length() > 0) {
            o.setRecords(ArrayList<Any?>())

            for (i in 0 until tr.length()) {
                val t = tr.getJSONObject(i)
                val tO = ContentRecord(0)

                if (!t.isNull("id")) tO.setId(t.getLong("id"))
                if (!t.isNull("profileId")) tO.setParentId(t.getLong("profileId"))
                if (!t.isNull("paymentMethodId")) tO.setParentId(t.getLong("paymentMethodId"))
                if (!t.isNull("amount")) tO.setStatus(t.getInt("amount"))
                if (!t.isNull("diamond")) tO.setLevel(t.getInt("diamond"))
                if (!t.isNull("refunded")) tO.setDeleted(t.getBoolean("refunded"))
                if (!t.isNull("refId")) tO.setExtra(t.getString("refId"))
                if (!t.isNull("currency")) tO.setUrl(t.getString("currency"))
                if (!t.isNull("type")) tO.setContent(t.getString("type"))
                if (!t.isNull("status")) tO.setAuthor(t.getString("status"))
                if (!t.isNull("statusMsg")) tO.setTag(t.getString("statusMsg"))
                if (!t.isNull("actionCode")) tO.setCode(t.getString("actionCode"))
                if (!t.isNull("note")) tO.setTitle(t.getString("note"))
                if (!t.isNull("crDate")) tO.setUpdatedAt(Timestamp(t.getLong("crDate")))
                if (!t.isNull("updDate")) tO.setExpireAt(Timestamp(t.getLong("updDate")))
                if (!t.isNull("payoutDate")) tO.setCreatedAt(Timestamp(t.getLong("payoutDate")))

                o.getRecords().add(tO)
            }
        }

    }

    if (!json.isNull("diamond")) o.setPage(parseDiamondAccount(json.getJSONObject("diamond")))

    return o

}

/**
 * Orders null before any value: (null, 3) gives -1 and (3, null) gives 1. The identity check comes
 * first, so two nulls, or the same instance twice, return 0 without calling compareTo.
 */
fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
    return when {
        a === b -> 0
        a == null -> -1
        b == null -> 1
        else -> a.compareTo(b)
    }

}

/**
 * type, subject, content and status are required; the other keys are optional. A conversation
 * whose fromProfileId equals the session user's id is marked read. Without a current user, the
 * read flag keeps its constructor value.
 */
@Throws(JSONException::class)
fun parseConversation(jObj: JSONObject): Post {
    val cO = Post()
    if (!jObj.isNull("id")) cO.setId(jObj.getLong("id"))
    if (!jObj.isNull("fromProfileId")) cO.setParentId(jObj.getLong("fromProfileId"))
    if (!jObj.isNull("toProfileId")) cO.setUserId(jObj.getLong("toProfileId"))
    if (!jObj.isNull("crDate")) cO.setCreatedAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("readDate")) cO.setUpdatedAt(Timestamp(jObj.getLong("readDate")))

    if (!jObj.isNull("unreadCount")) cO.setScore(jObj.getLong("unreadCount"))
    if (!jObj.isNull("readCount")) cO.setRank(jObj.getLong("readCount"))

    if (!jObj.isNull("contact")) cO.setEnabled(jObj.getBoolean("contact"))
    if (!jObj.isNull("msgId")) cO.setCount(jObj.getLong("msgId"))
    cO.setExtra(jObj.getString("type"))
    if (!jObj.isNull("subType")) cO.setNote(jObj.getString("subType"))

    if (AppSession.instance.currentUser != null && cO.getParentId().equals(AppSession.instance.currentUser?.getUserId()))
        cO.setRead(true)

    cO.setSummary(AppUtils.decodeText(jObj.getString("subject")))
    cO.setTitle(AppUtils.decodeText(jObj.getString("content")))
    cO.setTag(jObj.getString("status"))

    if (!jObj.isNull("person")) cO.setOwner(parsePerson(jObj.getJSONObject("person")))

    return cO

}

/**
 * Writes bitmapPic to filePath at quality 100, choosing PNG, WEBP or JPEG from the MIME type that
 * MimeTypeMap gives for paramFile's extension. A null bitmap writes nothing and does not create
 * the file. The stream is closed even when compress throws.
 */
@Throws(IOException::class)
fun saveBitmap(
    bitmapPic: Bitmap?,
    paramFile: String?,
    filePath: String?
) {

    if (bitmapPic != null) {
        var mimeType: String? = null

        if (paramFile != null) {
            val fileExt = MimeTypeMap.getFileExtensionFromUrl(paramFile)

            if (fileExt != null) {
                mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExt)
            }
        }

        // An unknown or missing extension leaves mimeType null; the default jpeg then selects the
        // JPEG branch.
        if (mimeType == null)
            mimeType = "jpeg"

        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(filePath)

            // The tests use contains, not equality, so image/png, image/jpeg and image/webp all
            // match. Any other type falls through to the final JPEG branch. PNG is lossless, so
            // the quality value has no effect in that branch.
            if (mimeType.contains("png")) {
                bitmapPic.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            } else if (mimeType.contains("jpeg")) {
                bitmapPic.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            } else if (mimeType.contains("webp")) {
                bitmapPic.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream)
            } else {
                bitmapPic.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            }
        } finally {
            fileOutputStream?.close()
        }
    }
}

/**
 * Unlike the other array parsers, this one calls get on data without an isNull check, so a missing
 * data key throws JSONException. Otherwise, arrays and single values are handled as in
 * parseGroupInfoList, with parsePerson for each entry.
 */
fun parseProfileList(jObj: JSONObject): Array<Order?>? {

    val d: Any?
    d = jObj.get("data")

    if (d != null) {

        if (d is JSONArray) {
            val len = d.length()
            if (len > 0) {
                val people = arrayOfNulls<Order?>(len)
                for (i in 0 until len)
                    people[i] = parsePerson(d.getJSONObject(i))

                return people
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(d)) null else parsePerson(d as JSONObject))
        }

    }

    return null
}

/**
 * Builds an Order from a person object and catches every Throwable, reporting it to CrashReporter,
 * so it never throws. A null argument or any failure returns the Order filled up to the failing
 * key, and all later keys are skipped. It also fills account data through applyAccountInfo,
 * stories through parseStoryArray, and settings through parseUserSettings and parseBlockStatus.
 * When personSelect carries a lookUp block, it populates the global OptionCatalog as well.
 */
fun parsePerson(jObj: JSONObject?): Order {
    val pO = Order()

    try {
        // The !! throws NullPointerException for a null jObj, and the outer catch turns that into
        // an empty Order plus a crash report.
        if (!jObj!!.isNull("id")) pO.setUserId(jObj.getLong("id"))

        if (!jObj.isNull("profilePhotoId"))
            pO.setParentId(jObj.getLong("profilePhotoId"))

        if (!jObj.isNull("avatarId"))
            pO.setCreatorId(jObj.getLong("avatarId"))

        if (!jObj.isNull("birthDate")) pO.setDateOfBirth(DateUtils.toTimestamp(jObj.getLong("birthDate")))
        if (!jObj.isNull("photoCount")) pO.setLevel(jObj.getInt("photoCount"))
        if (!jObj.isNull("status")) pO.setGrade(jObj.getInt("status"))
        if (!jObj.isNull("distanceToMe")) pO.setScore(jObj.getInt("distanceToMe"))
        if (!jObj.isNull("sex")) pO.setIdentifier(AppUtils.decodeText(jObj.getString("sex")))
        if (!jObj.isNull("account")) applyAccountInfo(pO, jObj.getJSONObject("account"))

        if (!jObj.isNull("photos")) {
            // photos is a comma-separated list of numbers: 12,34 gives [12, 34]. Spaces or an
            // empty element, as in 12,,34, make toLong throw NumberFormatException, which ends
            // parsing of this person at this point.
            val x = Pattern.compile(",").split(AppUtils.decodeText(jObj.getString("photos")))
            val y = arrayOfNulls<Long?>(x.size)

            for (i1 in x.indices)
                y[i1] = x[i1].toLong()

            pO.setLinks(AppUtils.toLongList(y))
        }

        if (!jObj.isNull("photosToSend")) {
            val x = Pattern.compile(",").split(AppUtils.decodeText(jObj.getString("photosToSend")))
            val y = arrayOfNulls<Long?>(x.size)
            for (i in x.indices)
                y[i] = x[i].toLong()

            pO.setAttachments(AppUtils.toLongList(y))
        }

        if (!jObj.isNull("sexLongName")) pO.setFirstName(AppUtils.decodeText(jObj.getString("sexLongName")))
        if (!jObj.isNull("profession")) pO.setLastName(AppUtils.decodeText(jObj.getString("profession")))
        if (!jObj.isNull("aboutMe")) pO.setPrefix(AppUtils.decodeText(jObj.getString("aboutMe")))
        if (!jObj.isNull("aboutOpponent")) pO.setSuffix(AppUtils.decodeText(jObj.getString("aboutOpponent")))

        if (!jObj.isNull("crDate")) pO.setCreatedAt(DateUtils.toTimestamp(jObj.getLong("crDate")))
        if (!jObj.isNull("updDate")) pO.setUpdatedAt(DateUtils.toTimestamp(jObj.getLong("updDate")))
        if (!jObj.isNull("loginDate")) pO.setDeletedAt(DateUtils.toTimestamp(jObj.getLong("loginDate")))
        if (!jObj.isNull("logoutDate")) pO.setExpiresAt(DateUtils.toTimestamp(jObj.getLong("logoutDate")))

        // A height or weight of -1 is treated as no value, leaving priority or sort order as
        // constructed.
        if (!jObj.isNull("height") && jObj.getInt("height") != -1)
            pO.setPriority(jObj.getInt("height"))

        if (!jObj.isNull("weight") && jObj.getInt("weight") != -1)
            pO.setSortOrder(jObj.getInt("weight"))

        if (!jObj.isNull("videoCount")) pO.setRetries(jObj.getInt("videoCount"))
        if (!jObj.isNull("privatePhotoCount")) pO.setLimit(jObj.getInt("privatePhotoCount"))

        if (!jObj.isNull("follDTO")) {
            val subJobj = jObj.getJSONObject("follDTO")
            // A fresh LimitSettings replaces any existing host before its counts are read, so
            // counters that are absent keep LimitSettings' constructor defaults.
            pO.setHost(LimitSettings())

            if (!subJobj.isNull("followerCount")) pO.getHost().setLimitA(subJobj.getInt("followerCount"))
            if (!subJobj.isNull("followingCount")) pO.getHost().setLimitB(subJobj.getInt("followingCount"))
            if (!subJobj.isNull("friendCount")) pO.getHost().setLimitC(subJobj.getInt("friendCount"))
            if (!subJobj.isNull("hideList")) pO.getHost().setActive(subJobj.getBoolean("hideList"))
        }

        if (!jObj.isNull("spList")) {
            val list = jObj.getJSONArray("spList")
            // The bare array is wrapped under data so that the shared parseStoryArray can read it.
            val json = JSONObject()
            json.put("data", list)

            val listAll = parseStoryArray(json)
            pO.setItems(CopyOnWriteArrayList(Arrays.asList(*listAll!!)))
        }

        if (!jObj.isNull("lat")) pO.setLatitude(jObj.getDouble("lat"))
        if (!jObj.isNull("lng")) pO.setLongitude(jObj.getDouble("lng"))
        if (!jObj.isNull("distance")) pO.setCount(jObj.getInt("distance"))

        if (!jObj.isNull("hideMyAge")) pO.setPinned(jObj.getBoolean("hideMyAge"))
        if (!jObj.isNull("locId")) pO.setVersion(jObj.getLong("locId"))

        if (!jObj.isNull("photoVerified")) pO.setLabel(jObj.getString("photoVerified"))
        if (!jObj.isNull("phoneVerified")) pO.setModifiedBy(jObj.getString("phoneVerified"))

        if (!jObj.isNull("mobile")) pO.setAlias(AppUtils.decodeText(jObj.getString("mobile")))
        if (!jObj.isNull("interests")) pO.setNote(AppUtils.decodeText(jObj.getString("interests")))
        if (!jObj.isNull("activities")) pO.setReference(AppUtils.decodeText(jObj.getString("activities")))
        if (!jObj.isNull("music")) pO.setDescription(AppUtils.decodeText(jObj.getString("music")))
        if (!jObj.isNull("tvShows")) pO.setAddress(AppUtils.decodeText(jObj.getString("tvShows")))
        if (!jObj.isNull("movies")) pO.setCategory(AppUtils.decodeText(jObj.getString("movies")))
        if (!jObj.isNull("books")) pO.setPhone(AppUtils.decodeText(jObj.getString("books")))
        if (!jObj.isNull("profileHeader")) pO.setEmail(AppUtils.decodeText(jObj.getString("profileHeader")))
        if (!jObj.isNull("ipAddress")) pO.setNickname(AppUtils.decodeText(jObj.getString("ipAddress")))
        if (!jObj.isNull("userAgent")) pO.setTag(AppUtils.decodeText(jObj.getString("userAgent")))
        if (!jObj.isNull("deviceId")) pO.setZone(AppUtils.decodeText(jObj.getString("deviceId")))

        if (!jObj.isNull("currCity")) pO.setMessage(AppUtils.decodeText(jObj.getString("currCity")))
        if (!jObj.isNull("currCountry")) pO.setRegion(AppUtils.decodeText(jObj.getString("currCountry")))
        if (!jObj.isNull("currCountryCode")) pO.setCity(AppUtils.decodeText(jObj.getString("currCountryCode")))
        if (!jObj.isNull("region")) pO.setCountry(AppUtils.decodeText(jObj.getString("region")))
        if (!jObj.isNull("mapLocation")) pO.setUnit(AppUtils.decodeText(jObj.getString("mapLocation")))

        if (!jObj.isNull("newP")) pO.setActive(jObj.getBoolean("newP"))

        if (!jObj.isNull("profileExt")) {
            val subJobj = jObj.getJSONObject("profileExt")
            if (!subJobj.isNull("gifts")) pO.setLink(AppUtils.decodeText(subJobj.getString("gifts")))
            if (!subJobj.isNull("score")) pO.setExtra(AppUtils.decodeText(subJobj.getString("score")))
        }

        if (!jObj.isNull("personSelect")) {
            val subJobj = jObj.getJSONObject("personSelect")

            val cO = ContactDetails()
            pO.setOwner(cO)

            // Every key of personSelect read here is required except orientationType, whose
            // failure is swallowed on its own. Any other missing key aborts the rest of this
            // person, including the lookups and the user settings.
            cO.setRecipient(AppUtils.decodeText(subJobj.getString("languageType")))
            cO.setLine1(AppUtils.decodeText(subJobj.getString("annualIncomeType")))
            cO.setLine2(AppUtils.decodeText(subJobj.getString("appearanceType")))
            cO.setPostalCode(AppUtils.decodeText(subJobj.getString("bestFeatureType")))
            cO.setCity(AppUtils.decodeText(subJobj.getString("bodyArtType")))
            cO.setState(AppUtils.decodeText(subJobj.getString("bodyType")))
            cO.setPhone(AppUtils.decodeText(subJobj.getString("educationType")))
            cO.setFax(AppUtils.decodeText(subJobj.getString("ethnicityType")))
            cO.setWebsite(AppUtils.decodeText(subJobj.getString("eyeColorType")))
            cO.setCompany(AppUtils.decodeText(subJobj.getString("eyeWearType")))
            cO.setDepartment(AppUtils.decodeText(subJobj.getString("hairColorType")))
            cO.setTitle(AppUtils.decodeText(subJobj.getString("relationshipType")))
            try {
                cO.setMobile(AppUtils.decodeText(subJobj.getString("orientationType")))
            } catch (ex: Exception) {
            }
            cO.setWorkEmail(AppUtils.decodeText(subJobj.getString("religionType")))
            cO.setHomeEmail(AppUtils.decodeText(subJobj.getString("relocationType")))
            cO.setPersonalUrl(AppUtils.decodeText(subJobj.getString("seekingRelationshipType")))
            cO.setTwitter(AppUtils.decodeText(subJobj.getString("starSignType")))
            cO.setLinkedin(AppUtils.decodeText(subJobj.getString("drinkingType")))
            cO.setFacebook(AppUtils.decodeText(subJobj.getString("smokingType")))
            cO.setNickname(AppUtils.decodeText(subJobj.getString("occupationType")))
            cO.setNotes(AppUtils.decodeText(subJobj.getString("livingType")))

            if (!subJobj.isNull("lookUp")) {
                val lookups = subJobj.getJSONObject("lookUp")
                val resultLookUpType = lookups.getJSONObject("lookupTypes")
                // Each call registers the catalog for that id from the array in lookupTypes keyed
                // by the id's string form. Every id is required except CODE_26, CODE_15
                // and CODE_24. A missing one throws before autoSubmitProfile runs.
                OptionCatalog.putOptions(OptionCatalog.CODE_23, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_23.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_21, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_21.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_22, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_22.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_18, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_18.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_19, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_19.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_20, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_20.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_17, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_17.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_16, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_16.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_4, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_4.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_6, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_6.toString())))
                OptionCatalog.putOptions(1, parseLookupItems(resultLookUpType.getJSONArray(1.toString())))
                try {
                    OptionCatalog.putOptions(OptionCatalog.CODE_26, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_26.toString())))
                } catch (ex: Exception) {
                }
                OptionCatalog.putOptions(OptionCatalog.CODE_5, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_5.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_9, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_9.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_7, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_7.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_8, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_8.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_10, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_10.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_11, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_11.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_12, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_12.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_13, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_13.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_14, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_14.toString())))
                OptionCatalog.putOptions(OptionCatalog.CODE_25, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_25.toString())))
                // CODE_15 and CODE_24 are skipped through an isNull check. CODE_26 is skipped
                // through a swallowed exception, so a CODE_26 value of the wrong type is also
                // skipped without notice.
                if (!resultLookUpType.isNull(OptionCatalog.CODE_15.toString())) {
                    OptionCatalog.putOptions(OptionCatalog.CODE_15, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_15.toString())))
                }
                if (!resultLookUpType.isNull(OptionCatalog.CODE_24.toString())) {
                    OptionCatalog.putOptions(OptionCatalog.CODE_24, parseLookupItems(resultLookUpType.getJSONArray(OptionCatalog.CODE_24.toString())))
                }
                OptionCatalog.autoSubmitProfile()
            }

            if (!subJobj.isNull("userSettingList")) {
                val tS = subJobj.getJSONArray("userSettingList")
                // The settings list goes through parseUserSettings, so any entry missing a
                // required key aborts the remaining fields of this person.
                pO.setChildren(parseUserSettings(tS))
            }

        }

        // The relation object goes through parseBlockStatus, whose keys are all optional.
        if (!jObj.isNull("relation")) {
            val sO = parseBlockStatus(jObj.getJSONObject("relation"))
            pO.setSettings(sO)
        }
    } catch (x: Throwable) {

        CrashReporter.instance.logException(x)
    }
    return pO
}

/**
 * Wraps exception in an UnsetMarker. runWithTimeout returns these in place of a value, and
 * throwOnFailure unwraps and throws them.
 */
fun createFailure(exception: Throwable): UnsetMarker = UnsetMarker(exception)

/**
 * Lighter person parser used for personLight objects. Every key is optional, but there is no
 * catch, so a wrongly typed value throws JSONException to the caller, unlike parsePerson.
 */
@Throws(JSONException::class)
fun parseBasicPerson(jObj: JSONObject): OrderSummary {
    val a0O = OrderSummary()
    if (!jObj.isNull("id")) a0O.setUserId(jObj.getLong("id"))

    if (!jObj.isNull("profilePhotoId"))
        a0O.setParentId(jObj.getLong("profilePhotoId"))

    if (!jObj.isNull("avatarId"))
        a0O.setCreatorId(jObj.getLong("avatarId"))

    if (!jObj.isNull("sex")) a0O.setIdentifier(jObj.getString("sex"))
    if (!jObj.isNull("age")) a0O.setAge(jObj.getInt("age"))
    if (!jObj.isNull("name")) a0O.setName(jObj.getString("name"))
    if (!jObj.isNull("membership")) a0O.setStatus(jObj.getString("membership"))

    if (!jObj.isNull("countryCode"))
        a0O.setCity(jObj.getString("countryCode"))
    if (!jObj.isNull("city")) a0O.setMessage(jObj.getString("city"))
    if (!jObj.isNull("country")) a0O.setRegion(jObj.getString("country"))
    if (!jObj.isNull("hideMyAge")) a0O.setAccessible(jObj.getBoolean("hideMyAge"))
    if (!jObj.isNull("status")) a0O.setGrade(jObj.getInt("status"))
    return a0O
}

/**
 * Logs at error level under the FingerprintJS tag. runWithTimeout uses it to report a nested call,
 * passing an exception created only to carry that call's stack trace.
 */
fun logFingerprintError(error: Throwable?) {

    Log.e(
        internalTag,
        "Unexpected error occurred. Feel free to create an issue on Github repository of the fingerprintjs-android library.",
        error
    )
}

private const val internalTag = "FingerprintJS"

/**
 * Every key is optional. Each value is stored as a string on the Attachment, so numeric values
 * arrive in their text form.
 */
@Throws(JSONException::class)
fun parseProduct(jObj: JSONObject): Attachment {
    val cO = Attachment(0)
    if (!jObj.isNull("productId"))
        cO.setFileName(jObj.getString("productId"))

    if (!jObj.isNull("type")) cO.setMimeType(jObj.getString("type"))
    if (!jObj.isNull("currency")) cO.setChecksum(jObj.getString("currency"))

    if (!jObj.isNull("value")) cO.setPath(jObj.getString("value"))
    if (!jObj.isNull("title")) cO.setThumbnailUrl(jObj.getString("title"))
    if (!jObj.isNull("description")) cO.setCaption(jObj.getString("description"))
    if (!jObj.isNull("token")) cO.setSource(jObj.getString("token"))

    return cO
}

/**
 * With ignoreCase false, the default, only identical chars match. Otherwise both chars are
 * upper-cased, and if those differ, the upper forms are lower-cased and compared again, which
 * catches letters whose case mappings are not one-to-one.
 */
fun Char.equalsIgnoreCase(other: Char, ignoreCase: Boolean = false): Boolean =
    if (this == other) {
        true
    } else if (ignoreCase) {
        val thisUpper = Character.toUpperCase(this)
        val otherUpper = Character.toUpperCase(other)
        thisUpper == otherUpper || Character.toLowerCase(thisUpper) == Character.toLowerCase(otherUpper)
    } else
        false

/**
 * Every key is optional. The embedded personDTO goes through parsePerson, and crDate becomes a
 * Timestamp.
 */
@Throws(JSONException::class)
fun parseRating(jObj: JSONObject): Booking {
    val f0O = Booking()
    if (!jObj.isNull("id")) f0O.setOwnerId(jObj.getLong("id"))
    if (!jObj.isNull("firstPersonId")) f0O.setTargetId(jObj.getLong("firstPersonId"))
    if (!jObj.isNull("secondPersonId")) f0O.setGroupId(jObj.getLong("secondPersonId"))
    if (!jObj.isNull("status")) f0O.setScore(jObj.getInt("status"))
    if (!jObj.isNull("ratingValue")) f0O.setScore(jObj.getInt("ratingValue"))
    if (!jObj.isNull("crDate")) f0O.setCreatedAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("personDTO")) f0O.setStatus(parsePerson(jObj.getJSONObject("personDTO")))
    return f0O
}

/**
 * Every flag is optional, and absent ones keep PrivacySettings' constructor defaults. msg is the
 * only string field.
 */
@Throws(JSONException::class)
fun parseBlockStatus(jObj: JSONObject): PrivacySettings {
    val status = PrivacySettings(0)

    if (!jObj.isNull("blockedMe")) status.setActive(jObj.getBoolean("blockedMe"))
    if (!jObj.isNull("iBlocked")) status.setBlocked(jObj.getBoolean("iBlocked"))

    if (!jObj.isNull("favedMe")) status.setSubscribed(jObj.getBoolean("favedMe"))
    if (!jObj.isNull("iFaved")) status.setPinned(jObj.getBoolean("iFaved"))

    if (!jObj.isNull("idscrn")) status.setVerified(jObj.getBoolean("idscrn"))
    if (!jObj.isNull("odscrn")) status.setBanned(jObj.getBoolean("odscrn"))
    if (!jObj.isNull("restricted")) status.setLocked(jObj.getBoolean("restricted"))
    if (!jObj.isNull("msg")) status.setNickname(jObj.getString("msg"))

    return status
}

/**
 * Copies the array into a direct, native-order buffer of 4 bytes per float, the form GL vertex
 * calls read; 16 floats take 64 bytes. put leaves the position at the end, so it is reset to 0 for
 * readers to start at the first float.
 */
fun FloatArray.toFloatBuffer(): FloatBuffer {

    return ByteBuffer.allocateDirect(this.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(this)
        .apply { position(0) }

}

/**
 * In each item, key, value, position and selected are required and key2 is optional. Items keep
 * array order, and a missing required key throws JSONException for the whole list; inside
 * parsePerson this aborts the rest of that person.
 */
@Throws(JSONException::class)
fun parseLookupItems(json: JSONArray): ArrayList<EntryItem?> {
    val list = ArrayList<EntryItem?>()

    for (i in 0 until json.length()) {
        val item = json.getJSONObject(i)
        val entry = EntryItem(0)

        entry.setName(AppUtils.decodeText(item.getString("key")))

        if (!item.isNull("key2")) entry.setValue(AppUtils.decodeText(item.getString("key2")))

        entry.setDescription(AppUtils.decodeText(item.getString("value")))

        entry.setIndex(item.getInt("position"))

        entry.setSelected(item.getBoolean("selected"))

        list.add(entry)
    }

    return list
}

/**
 * Every key is optional, and all five values are stored as strings, including price.
 */
@Throws(JSONException::class)
fun parseGroupItem(jObj: JSONObject): UserProfile2 {
    val n1 = UserProfile2(0)

    if (!jObj.isNull("groupCode")) n1.setName(jObj.getString("groupCode"))
    if (!jObj.isNull("groupName")) n1.setEmail(jObj.getString("groupName"))
    if (!jObj.isNull("groupIcon")) n1.setPhone(jObj.getString("groupIcon"))

    if (!jObj.isNull("itemIcon")) n1.setAddress(jObj.getString("itemIcon"))
    if (!jObj.isNull("price")) n1.setCity(jObj.getString("price"))

    return n1
}

/**
 * Returns a new 4 by 4 identity matrix as 16 floats on each call, so callers may change it freely.
 * Because it is symmetric, it reads the same in row-major and column-major order.
 */
fun identityMatrix(): FloatArray {
    return floatArrayOf(
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f
    )
}

/**
 * With a key s, d must be a JSONObject: an absent or JSON null value under s returns null,
 * otherwise that value is used, and a d that is not an object becomes null. Without a key, d
 * itself is used. A value that is not an array, including null, goes to the single-item branch,
 * which AppUtils.isNullValue decides. A non-empty array gives one UserProfile2 per entry, and an
 * empty array gives null.
 */
fun parseProductArray(d: Any?, s: String?): Array<UserProfile2?>? {
    var x: Any? = d
    if (s != null) {
        if (x is JSONObject) {
            if (x.isNull(s)) return null
            x = x.get(s)
        } else
            x = null
    }

    if (x == null || x !is JSONArray) {
        return arrayOf(if (AppUtils.isNullValue(x)) null else parseGroupItem(x as JSONObject))
    }

    val len = x.length()
    if (len > 0) {
        val w = arrayOfNulls<UserProfile2?>(len)
        for (i in 0 until len)
            w[i] = parseGroupItem(x.getJSONObject(i))

        return w
    }

    return null
}

/**
 * Turns a data object of named lists into a TreeMap, so the keys come back sorted rather than in
 * JSON order: for keys b and a, a comes first. Each value goes through parseProductArray without a
 * key. data that is absent, JSON null or not an object gives null.
 */
fun parseDataMap(jObj: JSONObject): TreeMap<String, Array<UserProfile2?>?>? {
    if (!jObj.isNull("data")) {
        val data = jObj.get("data")
        if (data is JSONObject) {
            val h = TreeMap<String, Array<UserProfile2?>?>()

            val it = data.keys()
            while (it.hasNext()) {

                val key = it.next()

                h[key] = parseProductArray(data.get(key), null)
            }

            return h
        }
    }

    return null
}

/**
 * Every key is optional. The embedded person uses parseBasicPerson. viewers is wrapped under data
 * and becomes SlotRecord reactions through parseStoryReactionArray, which gives null for an empty
 * list.
 */
@Throws(JSONException::class)
fun parseStory(jObj: JSONObject): ItemRecord {
    val q0O = ItemRecord(0)
    if (!jObj.isNull("id")) q0O.setId(jObj.getLong("id"))
    if (!jObj.isNull("storyId")) q0O.setOwnerId(jObj.getLong("storyId"))
    if (!jObj.isNull("profileId")) q0O.setGroupId(jObj.getLong("profileId"))
    if (!jObj.isNull("postType")) q0O.setCode(jObj.getInt("postType"))
    if (!jObj.isNull("fileId")) q0O.setAmount(jObj.getLong("fileId"))
    if (!jObj.isNull("storyDeviceId")) q0O.setTotal(jObj.getLong("storyDeviceId"))
    if (!jObj.isNull("config")) q0O.setTitle(jObj.getString("config"))

    if (!jObj.isNull("status")) q0O.setWidth(jObj.getInt("status"))
    if (!jObj.isNull("hours")) q0O.setHeight(jObj.getInt("hours"))
    if (!jObj.isNull("duration")) q0O.setDepth(jObj.getInt("duration"))
    if (!jObj.isNull("likeCnt")) q0O.setWeight(jObj.getInt("likeCnt"))
    if (!jObj.isNull("viewCnt")) q0O.setLength(jObj.getInt("viewCnt"))
    if (!jObj.isNull("commentCnt")) q0O.setCount(jObj.getInt("commentCnt"))
    if (!jObj.isNull("commentType")) q0O.setQuantity(jObj.getInt("commentType"))

    if (!jObj.isNull("approved")) q0O.setEnabled(jObj.getBoolean("approved"))
    if (!jObj.isNull("approved")) q0O.setEnabled(jObj.getBoolean("approved"))

    if (!jObj.isNull("allowScreenShot")) q0O.setVisible(jObj.getBoolean("allowScreenShot"))
    if (!jObj.isNull("keepOnProfile")) q0O.setLocked(jObj.getBoolean("keepOnProfile"))

    if (!jObj.isNull("crDate")) q0O.setStartedAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("startDate")) q0O.setEndedAt(Timestamp(jObj.getLong("startDate")))
    if (!jObj.isNull("endDate")) q0O.setCreatedAt(Timestamp(jObj.getLong("endDate")))
    if (!jObj.isNull("updDate")) q0O.setModifiedAt(Timestamp(jObj.getLong("updDate")))

    if (!jObj.isNull("personLight")) q0O.setOwner(parseBasicPerson(jObj.getJSONObject("personLight")))

    if (!jObj.isNull("viewers")) {
        val json = JSONObject()
        json.put("data", jObj.getJSONArray("viewers"))

        q0O.setLines(parseStoryReactionArray(json))
    }

    return q0O

}

/**
 * Returns the raw text after the first occurrence of paramName, up to the next & or the end of
 * searchBody, with no URL decoding. For "a=1&email=x%40y.z&b=2" and "email=" the result is "x%40y.z". A
 * null searchBody or an absent name gives null, and "email=&b=2" gives an empty string.
 */
fun extractParam(searchBody: String?, paramName: String): String? {

    // contains and indexOf search the whole string, so a name that is the tail of a longer name
    // also matches: for myemail=a&email=b with email=, the result is a.
    if (searchBody != null && searchBody.contains(paramName)) {

        val bodyPartStart = searchBody.indexOf(paramName)
        val bodyParamStart = bodyPartStart + paramName.length

        val paramEnd = searchBody.indexOf("&", bodyParamStart)

        return searchBody.substring(
            bodyParamStart,
            if (paramEnd == -1) searchBody.length else paramEnd
        )

    }
    return null
}

/**
 * Handles data the same way as parseGroupInfoList, producing ItemRecord objects through
 * parseStory; parsePerson calls it with a wrapped spList.
 */
fun parseStoryArray(jObj: JSONObject): Array<ItemRecord?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val json = jObj.get("data")

        if (json is JSONArray) {
            val len = json.length()
            if (len > 0) {
                val q0 = arrayOfNulls<ItemRecord?>(len)

                for (i in 0 until len)
                    q0[i] = parseStory(json.getJSONObject(i))
                return q0
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(json)) null else parseStory(json as JSONObject))
        }
    }
    return null
}

/**
 * Returns the last value actually reached when stepping from start toward end. For start 0, end 10
 * and step 3, endRem is 1, startMod is 0 and diff is 1, so the result is 10 - 1 = 9, the last of
 * 0, 3, 6, 9. With start 1, diff is 0 and 10 is returned. An empty progression, where start >= end
 * for a positive step, returns end unchanged.
 */
fun getProgressionLast(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        if (start < end) {
            val endMod = end % step
            // In Kotlin, % keeps the sign of the dividend, so -7 % 3 is -1. Adding step brings the
            // remainder into the range 0 until step, here 2.
            val endRem = if (endMod < 0) endMod + step else endMod
            val startMod = start % step
            val diff = (endRem - (if (startMod < 0) startMod + step else startMod)) % step
            return end - (if (diff < 0) diff + step else diff)
        }
    } else {
        // Reached only when step <= 0: zero throws, and negative steps mirror the case above. For
        // start 10, end 0 and step -3, startRem is 1, the end remainder is 0 and diff is 1, so the
        // result is 1 + 0 = 1, the last of 10, 7, 4, 1.
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        if (start > end) {
            val modulus = -step
            val startMod = start % modulus
            val startRem = if (startMod < 0) startMod + modulus else startMod
            val endMod = end % modulus
            val diff = (startRem - (if (endMod < 0) endMod + modulus else endMod)) % modulus
            return (if (diff < 0) diff + modulus else diff) + end
        }
    }
    return end
}

/**
 * Every key is optional. The embedded person uses parseBasicPerson, so a wrongly typed nested
 * value throws to the caller.
 */
@Throws(JSONException::class)
fun parseStoryReaction(jObj: JSONObject): SlotRecord {
    val s0O = SlotRecord(0)

    if (!jObj.isNull("id")) s0O.setId(jObj.getLong("id"))
    if (!jObj.isNull("storyPostId")) s0O.setParentId(jObj.getLong("storyPostId"))
    if (!jObj.isNull("profileId")) s0O.setOwnerId(jObj.getLong("profileId"))
    if (!jObj.isNull("type")) s0O.setPriority(jObj.getInt("type"))

    if (!jObj.isNull("reaction")) s0O.setLabel(jObj.getString("reaction"))
    if (!jObj.isNull("comment")) s0O.setTag(jObj.getString("comment"))
    if (!jObj.isNull("crDate")) s0O.setStartTime(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("updDate")) s0O.setEndTime(Timestamp(jObj.getLong("updDate")))
    if (!jObj.isNull("personLight")) s0O.setOwner(parseBasicPerson(jObj.getJSONObject("personLight")))

    return s0O
}

/**
 * Maps an orientation value to a matrix. 0 and 6 rotate 90 degrees, 3 rotates 180, 8 rotates -90,
 * and 2 mirrors horizontally. 4, 5 and 7 rotate by 180, 90 and -90 degrees and then mirror
 * horizontally, because postScale is applied after the rotation. Any value without a case, such as
 * 1, leaves the identity matrix.
 */
fun exifRotationMatrix(exifOrientation: Int): Matrix {
    val matrix = Matrix()
    when (exifOrientation) {
        0 -> matrix.setRotate(90f)
        2 -> matrix.setScale(-1f, 1f)
        3 -> matrix.setRotate(180f)
        4 -> {
            matrix.setRotate(180f)
            matrix.postScale(-1f, 1f)
        }
        5 -> {
            matrix.setRotate(90f)
            matrix.postScale(-1f, 1f)
        }
        6 -> matrix.setRotate(90f)
        7 -> {
            matrix.setRotate(-90f)
            matrix.postScale(-1f, 1f)
        }
        8 -> matrix.setRotate(-90f)
    }
    return matrix
}

/**
 * Handles data the same way as parseGroupInfoList, producing SlotRecord objects through
 * parseStoryReaction; parseStory calls it with wrapped viewers.
 */
fun parseStoryReactionArray(jObj: JSONObject): Array<SlotRecord?>? {
    val isNull = jObj.isNull("data")
    if (!isNull) {
        val json = jObj.get("data")

        if (json is JSONArray) {
            val len = json.length()
            if (len > 0) {
                val reactions = arrayOfNulls<SlotRecord?>(len)

                for (i in 0 until len)
                    reactions[i] = parseStoryReaction(json.getJSONObject(i))
                return reactions
            }

        } else {
            return arrayOf(if (AppUtils.isNullValue(json)) null else parseStoryReaction(json as JSONObject))
        }
    }
    return null
}

private const val openCvTag = "OpenCV/StaticHelper"

/**
 * Tries once to load the opencv_java4 native library and returns whether it loaded. Only
 * UnsatisfiedLinkError is caught, so any other load failure propagates. On success, the OpenCV
 * build information is logged one line at a time.
 */
fun initOpenCv(): Boolean {
    var result = true
    var OpenCVLoaded = false

    Log.d(openCvTag, "First attempt to load libs")

    Log.d(openCvTag, "Trying to load library opencv_java4")
    try {
        System.loadLibrary("opencv_java4")
        Log.d(openCvTag, "Library opencv_java4 loaded")
        OpenCVLoaded = true
    } catch (e: UnsatisfiedLinkError) {
        Log.d(openCvTag, "Cannot load library \"opencv_java4\"")
        e.printStackTrace()
    }

    if (OpenCVLoaded) {
        Log.d(openCvTag, "First attempt to load libs is OK")
        // The log is split on the platform line separator, and Core.getBuildInformation is only
        // called after the library has loaded.
        val strings = Pattern.compile(System.getProperty("line.separator")).split(Core.getBuildInformation())
        for (string in strings)
            Log.i(openCvTag, string)
    } else {
        Log.d(openCvTag, "First attempt to load libs fails")
        result = false
    }

    return result
}

/**
 * Returns null when data is absent or JSON null; otherwise data must be an object. updDateTime is
 * stored as the id, and the broadcast goes through parseStream. Each list entry requires diamond,
 * seq, period, type and profileId, so one incomplete entry throws JSONException for the whole
 * schedule. person and live are optional.
 */
fun parseBroadcastSchedule(jObj: JSONObject): GroupRecord? {
    val isNull = jObj.isNull("data")
    if (isNull) return null

    val u0 = GroupRecord(0)
    val json = jObj.get("data") as JSONObject

    if (!json.isNull("updDateTime")) u0.setId(json.getLong("updDateTime"))
    if (!json.isNull("broadcast")) u0.setType(parseStream(json.getJSONObject("broadcast")))

    if (!json.isNull("list")) {
        val list = json.getJSONArray("list")

        // list cannot be null, because getJSONArray throws instead of returning null. An empty
        // list leaves the entries unset.
        if (list != null && list.length() > 0) {
            u0.setEntries(ArrayList<Any?>())

            for (i in 0 until list.length()) {
                val t = list.getJSONObject(i)
                val t0 = ToggleItem(0)

                t0.setCount(t.getInt("diamond"))
                t0.setRank(t.getInt("seq"))
                t0.setCode(t.getString("period"))
                t0.setName(t.getString("type"))
                t0.setId(t.getLong("profileId"))

                if (!t.isNull("person"))
                    t0.setCategory(parsePerson(t.getJSONObject("person")))

                if (!t.isNull("live"))
                    t0.setEnabled(t.getBoolean("live"))

                u0.getEntries().add(t0)
            }
        }
    }

    return u0
}

/**
 * fromLanguage and toLanguage are required, and a missing one throws JSONException. The ids, the
 * date and the four boolean flags are optional.
 */
@Throws(JSONException::class)
fun parseTranslationPair(jObj: JSONObject): AccountRecord {
    val v0O = AccountRecord(0)
    if (!jObj.isNull("id")) v0O.setId(jObj.getLong("id"))
    if (!jObj.isNull("firstPersonId")) v0O.setParentId(jObj.getLong("firstPersonId"))
    if (!jObj.isNull("secondPersonId")) v0O.setOwnerId(jObj.getLong("secondPersonId"))
    if (!jObj.isNull("crDate")) v0O.setCreatedAt(Timestamp(jObj.getLong("crDate")))
    if (!jObj.isNull("fromTranslate")) v0O.setActive(jObj.getBoolean("fromTranslate"))
    if (!jObj.isNull("toTranslate")) v0O.setHidden(jObj.getBoolean("toTranslate"))
    if (!jObj.isNull("fromKeepOriginal")) v0O.setVerified(jObj.getBoolean("fromKeepOriginal"))
    if (!jObj.isNull("toKeepOriginal")) v0O.setPinned(jObj.getBoolean("toKeepOriginal"))
    v0O.setName(jObj.getString("fromLanguage"))
    v0O.setLabel(jObj.getString("toLanguage"))
    return v0O
}
