/*
 * Holds static helpers for live-room invitations, APK native-library lookup, a 128-bit string hash
 * and overlay particle effects, plus one instance that acts as a preference listener. Invitation
 * payloads pass through parseInvitation and parseProfile into a ChatMessage whose author is a
 * LiveRoom and whose media is the inviting profile. saveInvitation then dedupes that message and
 * stores it, newest first, in the SyncManager inventory that getInvitationCount reads. getApkPaths
 * feeds listNativeAbis and findNativeLibrary, which scan the base and split APKs for
 * lib/<abi>/<name> entries, and each play* method builds a ParticleSystem over overlayContainer
 * and starts it.
 */
package app.live.ui

import android.content.Context
import android.graphics.Rect
import android.widget.RelativeLayout
import app.candy.CandyCellAnimator
import app.deviceinfo.AppUtils
import app.deviceinfo.CrashReporter
import app.deviceinfo.DateUtils
import app.deviceinfo.LocationCache
import app.deviceinfo.SyncManager
import app.effect.InviteCallback
import R.GameCallbacks
import app.gifts.PurchaseCallback
import app.levels.CallHolder
import app.live2.GiphyActionHandler
import app.live2.LiveBroadcastController
import app.particles.FadeOutInterpolator
import app.particles.ParticleDefaults
import app.particles.ParticleSystem
import app.particles.SpawnArea
import app.ui4.PrefsHolder
import app.streaming.mux.BitmapSource
import app.ui.MediaCallbacks
import com.mobile.eris.R
import com.mobile.eris.activity.BaseActivity
import com.mobile.eris.custom.CheckValidator
import com.mobile.eris.model.ChatMessage
import com.mobile.eris.model.ChatMessageList
import com.mobile.eris.model.LiveRoom
import com.mobile.eris.model.Order
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.regex.Pattern
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance carries only a kind code; the shared one created by getInstance uses 11. As a
 * value-change listener it stores a boolean preference, while onFinished and onValueSet have no
 * effect.
 */
class InviteHelper : ValueChangeListener, InviteCallback, CheckValidator {

    /**
     * Fixed at construction; getInstance passes 11.
     */
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    override fun onFinished() {

        when (kind) {

        }
    }

    override fun onValueSet(availNum: Int) {}

    /**
     * Ignores key and always stores the flag under NOTIFY_INVITATIONS as the text "true" or
     * "false", then hands false back to whoever dispatched the change.
     */
    override fun onValueChanged(key: String, value: Boolean): Boolean {
        PrefsHolder.getInstance().store.saveValue("NOTIFY_INVITATIONS", value.toString())
        return false
    }

    private fun init() {}

    private fun release() {}

    companion object {

        /**
         * Public and mutable, so Java callers can read or replace it directly; getInstance fills
         * it only while it is null.
         */
        @JvmField
        var instance: InviteHelper? = null

        /**
         * Creates the helper with kind 11 on the first call and returns that same object
         * afterwards, unless instance has been set back to null in between.
         */
        @JvmStatic
        fun getInstance(): InviteHelper? {
            if (instance == null) {
                instance = InviteHelper(11)
            }
            return instance
        }

        /**
         * Counts the invitations kept in the inventory that saveInvitation maintains. A missing
         * inventory, a missing thread list and an empty list all give 0.
         */
        @JvmStatic
        fun getInvitationCount(): Int {
            val chatMessageList = SyncManager.getInstance().inventory
            return if (chatMessageList == null || chatMessageList.threads == null || chatMessageList.threads.isEmpty()) {
                0
            } else chatMessageList.threads.size
        }

        /**
         * Puts a parsed invitation at the head of the inventory list and persists it through
         * LocationCache.writeCache under the inventory key. Nothing is done unless
         * syncManager.isReady, and any exception thrown along the way is logged through
         * CrashReporter instead of reaching the caller.
         */
        @JvmStatic
        fun saveInvitation(chatMessage: ChatMessage) {
            val syncManager = SyncManager.getInstance()
            val chatMessageList: ChatMessageList
            try {
                if (syncManager.isReady) {
                    // When the inventory is absent, a fresh ChatMessageList(0) is used instead.
                    // That list is not assigned back to syncManager here; it only reaches storage
                    // through the writeCache call below.
                    chatMessageList = syncManager.inventory ?: ChatMessageList(0)
                    // Ensures the add at index 0 below always has a list to insert into.
                    if (chatMessageList.threads == null) {
                        chatMessageList.setThreads(ArrayList<ChatMessage>())
                    }
                    if (!chatMessageList.threads.isEmpty()) {
                        // drop an older invitation from the same profile to the same room
                        val iterator = chatMessageList.threads.iterator()
                        // Removing through the iterator drops every matching entry, not just the
                        // first, without breaking the iteration over the list.
                        while (iterator.hasNext()) {
                            val next = iterator.next() as ChatMessage
                            // The two keys are the inviting profile (media.userId, taken from
                            // inv_pr in parseInvitation) and the room host (author.hostId, taken
                            // from the broadcast's profileid).
                            if (chatMessage.media.userId == next.media.userId && chatMessage.author.hostId == next.author.hostId) {
                                iterator.remove()
                            }
                        }
                    }
                    // Index 0 always holds the most recent invitation.
                    chatMessageList.threads.add(0, chatMessage)
                    // A single removal is enough, because each call grows the list by at most one.
                    // Example: 100 entries with no match become 101 after the insert and 100 again
                    // after the tail entry is dropped. With one match the list goes from 100 to
                    // 99, back to 100, and nothing is trimmed.
                    if (chatMessageList.threads.size > 100) {
                        chatMessageList.threads.removeAt(chatMessageList.threads.size - 1)
                    }
                    // Readiness is checked again just before writing. When the existing inventory
                    // object was reused, it has already been changed in memory by this point.
                    if (syncManager.isReady) {
                        LocationCache.writeCache(syncManager.inventoryKey(), chatMessageList, PurchaseCallback(7))
                    }
                }
            } catch (e: Exception) {
                CrashReporter.instance.logError(e, true)
            }

        }

        /**
         * Returns the base APK path at index 0, followed by each split APK path in the order the
         * platform lists them. Example: with two splits the array has three entries, base first;
         * with null or empty splitSourceDirs it has exactly one.
         */
        @JvmStatic
        fun getApkPaths(context: Context): Array<String?> {
            val applicationInfo = context.applicationInfo
            if (applicationInfo.splitSourceDirs == null || applicationInfo.splitSourceDirs!!.size == 0) {
                val paths = arrayOfNulls<String>(1)
                paths[0] = applicationInfo.sourceDir
                return paths
            }
            val allPaths = arrayOfNulls<String>(applicationInfo.splitSourceDirs!!.size + 1)
            allPaths[0] = applicationInfo.sourceDir
            System.arraycopy(applicationInfo.splitSourceDirs, 0, allPaths, 1, applicationInfo.splitSourceDirs!!.size)
            return allPaths
        }

        /**
         * Returns the ABI folder names under which libraryName is packaged, collected across the
         * base and split APKs. The HashSet merges duplicates, so the order of the result carries
         * no meaning. APKs that fail to open are skipped without notice, so an empty array can
         * mean either that no APK has the library or that none could be read.
         */
        @JvmStatic
        fun listNativeAbis(context: Context, libraryName: String): Array<String> {
            // Matches a whole entry name of the form lib/<abi>/<libraryName>, where the abi
            // segment may not contain a separator. Example: for libfoo.so, the entry
            // lib/arm64-v8a/libfoo.so gives group 1 = arm64-v8a, while lib/x/y/libfoo.so does not
            // match at all.
            val pattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName)
            val abis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val zipFile = try {
                    // Mode 1 is ZipFile.OPEN_READ.
                    ZipFile(File(apkPath), 1)
                } catch (e: IOException) {
                    continue
                }
                val zipEntryEnumeration = zipFile.entries()

                try {
                    while (zipEntryEnumeration.hasMoreElements()) {
                        val matcher = pattern.matcher(zipEntryEnumeration.nextElement().name)
                        if (matcher.matches()) {
                            abis.add(matcher.group(1))
                        }
                    }
                } finally {
                    // Closing in finally means an exception while enumerating entries still
                    // releases the APK before the next path is tried.
                    closeQuietly(zipFile)
                }
            }
            return abis.toTypedArray()
        }

        /**
         * Finds the first zip entry lib/<abi>/<libraryName>. APKs are tried in getApkPaths order,
         * base first, and within each APK the abis are tried in the caller's order, so that array
         * works as a preference list. On a hit, the still-open ZipFile and its entry are returned
         * inside a LiveBroadcastController, and closing the file becomes the caller's job. Null
         * means no APK holds the library under any of the listed ABIs.
         */
        @JvmStatic
        fun findNativeLibrary(context: Context, abis: Array<String>, libraryName: String, logger: CallHolder): LiveBroadcastController? {
            val apkPaths = getApkPaths(context)
            val length = apkPaths.size
            var i = 0
            while (true) {
                if (i < length) {
                    val apkPath = apkPaths[i]
                    var zipFile: ZipFile? = null
                    // up to five attempts to open the APK
                    var attempt = 0
                    // An APK that still cannot be opened after five tries is skipped, and the
                    // search moves on to the next path.
                    while (attempt < 5) {
                        attempt++
                        try {
                            zipFile = ZipFile(File(apkPath), 1)
                            break
                        } catch (e: IOException) {
                        }

                    }
                    if (zipFile != null) {
                        var round = 0
                        // The ABI scan repeats for up to five rounds over the same open file
                        // before this APK is given up.
                        while (round < 5) {
                            round++
                            for (abi in abis) {
                                val entryPath = "lib" + File.separatorChar + abi + File.separatorChar + libraryName
                                // Every probe is logged through the static CallHolder.log, so a
                                // miss writes one line per ABI in each round.
                                CallHolder.log("Looking for %s in APK %s...", entryPath, apkPath)
                                val zipEntry = zipFile.getEntry(entryPath)
                                if (zipEntry != null) {
                                    val liveBroadcastController = LiveBroadcastController()
                                    liveBroadcastController.delegate = zipFile
                                    liveBroadcastController.host = zipEntry
                                    return liveBroadcastController
                                }
                            }
                        }
                        // On a miss in this APK, the file is closed, with close errors ignored,
                        // before the next path is tried.
                        try {
                            zipFile.close()
                        } catch (e: IOException) {

                        }

                    }
                    i++
                } else {
                    // Reached only after every APK path has been tried without a match.
                    return null
                }
            }
        }

        // MurmurHash3 x64 128-bit with seed 0; the finalization mixes in the character count of the input
        @JvmStatic
        fun hashString(input: String): String {
            // Byte count and length can differ. Example: "é" encodes to 2 UTF-8 bytes while length
            // is 1, and the finalization uses the 1.
            val bytes = input.toByteArray(Charsets.UTF_8)
            val length = input.length
            val buffer = ByteBuffer.wrap(bytes)
            // Little-endian reads load each 8-byte group with its first byte as the lowest-order
            // byte of the long.
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            var h1 = 0L
            var h2 = 0L

            // Consumes 16-byte blocks as two longs each, using relative reads that advance the
            // position. Example: a 20-byte input runs this loop once and leaves 4 bytes over.
            while (buffer.remaining() >= 16) {
                val k1 = buffer.long
                val k2 = buffer.long
                h1 = (java.lang.Long.rotateLeft(h1 xor java.lang.Long.rotateLeft(k1 * -8663945395140668459L, 31) * 5545529020109919103L, 27) + h2) * 5L + 1390208809L
                h2 = (java.lang.Long.rotateLeft(java.lang.Long.rotateLeft(k2 * 5545529020109919103L, 33) * -8663945395140668459L xor h2, 31) + h1) * 5L + 944331445L
            }
            // compact moves the unread tail to index 0, and flip then sets the limit to the tail
            // length with the position at 0, so the absolute get(0) through get(14) calls below
            // address tail bytes only. Example: for a 20-byte input, bytes 16..19 become indices
            // 0..3 and remaining() is 4. The cast to Buffer binds flip to the Buffer method, which
            // links on runtimes whether or not ByteBuffer overrides it.
            buffer.compact()
            (buffer as Buffer).flip()

            // An empty input, or one whose byte count is a multiple of 16, skips the tail step and
            // goes straight to finalization.
            if (buffer.remaining() > 0) {
                val k1: Long
                val k2: Long
                // Each case assembles the tail in little-endian order: bytes 0-7 go into k1 and
                // bytes 8-14 into k2, and any missing byte stays zero.
                when (buffer.remaining()) {
                    1 -> {
                        k1 = buffer.get(0).toLong() and 0xffL
                        k2 = 0L
                    }
                    2 -> {
                        k1 = ((buffer.get(1).toLong() and 0xffL) shl 8) xor (buffer.get(0).toLong() and 0xffL)
                        k2 = 0L
                    }
                    3 -> {
                        k1 = ((buffer.get(2).toLong() and 0xffL) shl 16) xor ((buffer.get(1).toLong() and 0xffL) shl 8) xor
                                (buffer.get(0).toLong() and 0xffL)
                        k2 = 0L
                    }
                    4 -> {
                        k1 = ((buffer.get(3).toLong() and 0xffL) shl 24) xor ((buffer.get(2).toLong() and 0xffL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xffL) shl 8) xor (buffer.get(0).toLong() and 0xffL)
                        k2 = 0L
                    }
                    5 -> {
                        k1 = ((buffer.get(4).toLong() and 0xffL) shl 32) xor ((buffer.get(3).toLong() and 0xffL) shl 24) xor
                                ((buffer.get(2).toLong() and 0xffL) shl 16) xor ((buffer.get(1).toLong() and 0xffL) shl 8) xor
                                (buffer.get(0).toLong() and 0xffL)
                        k2 = 0L
                    }
                    6 -> {
                        k1 = ((buffer.get(5).toLong() and 0xffL) shl 40) xor ((buffer.get(4).toLong() and 0xffL) shl 32) xor
                                ((buffer.get(3).toLong() and 0xffL) shl 24) xor ((buffer.get(2).toLong() and 0xffL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xffL) shl 8) xor (buffer.get(0).toLong() and 0xffL)
                        k2 = 0L
                    }
                    7 -> {
                        k1 = ((buffer.get(6).toLong() and 0xffL) shl 48) xor ((buffer.get(5).toLong() and 0xffL) shl 40) xor
                                ((buffer.get(4).toLong() and 0xffL) shl 32) xor ((buffer.get(3).toLong() and 0xffL) shl 24) xor
                                ((buffer.get(2).toLong() and 0xffL) shl 16) xor ((buffer.get(1).toLong() and 0xffL) shl 8) xor
                                (buffer.get(0).toLong() and 0xffL)
                        k2 = 0L
                    }
                    8 -> {
                        // With exactly 8 tail bytes, the relative long read at position 0 takes
                        // all of them into k1.
                        k1 = buffer.long
                        k2 = 0L
                    }
                    9 -> {
                        // From 9 tail bytes on, k2 is built first with absolute gets, which leave
                        // the position at 0, so the relative long read that follows still fetches
                        // bytes 0-7 into k1. Example: 10 tail bytes give k2 = byte8 | (byte9 <<
                        // 8).
                        k2 = buffer.get(8).toLong() and 0xffL
                        k1 = buffer.long
                    }
                    10 -> {
                        k2 = (buffer.get(8).toLong() and 0xffL) xor ((buffer.get(9).toLong() and 0xffL) shl 8)
                        k1 = buffer.long
                    }
                    11 -> {
                        k2 = (buffer.get(8).toLong() and 0xffL) xor (((buffer.get(10).toLong() and 0xffL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xffL) shl 8))
                        k1 = buffer.long
                    }
                    12 -> {
                        k2 = (buffer.get(8).toLong() and 0xffL) xor (((buffer.get(11).toLong() and 0xffL) shl 24) xor
                                ((buffer.get(10).toLong() and 0xffL) shl 16) xor ((buffer.get(9).toLong() and 0xffL) shl 8))
                        k1 = buffer.long
                    }
                    13 -> {
                        k2 = (buffer.get(8).toLong() and 0xffL) xor (((buffer.get(12).toLong() and 0xffL) shl 32) xor
                                ((buffer.get(11).toLong() and 0xffL) shl 24) xor ((buffer.get(10).toLong() and 0xffL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xffL) shl 8))
                        k1 = buffer.long
                    }
                    14 -> {
                        k2 = (buffer.get(8).toLong() and 0xffL) xor (((buffer.get(13).toLong() and 0xffL) shl 40) xor
                                ((buffer.get(12).toLong() and 0xffL) shl 32) xor ((buffer.get(11).toLong() and 0xffL) shl 24) xor
                                ((buffer.get(10).toLong() and 0xffL) shl 16) xor ((buffer.get(9).toLong() and 0xffL) shl 8))
                        k1 = buffer.long
                    }
                    15 -> {
                        k2 = (buffer.get(8).toLong() and 0xffL) xor (((buffer.get(14).toLong() and 0xffL) shl 48) xor
                                ((buffer.get(13).toLong() and 0xffL) shl 40) xor ((buffer.get(12).toLong() and 0xffL) shl 32) xor
                                ((buffer.get(11).toLong() and 0xffL) shl 24) xor ((buffer.get(10).toLong() and 0xffL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xffL) shl 8))
                        k1 = buffer.long
                    }
                    else -> throw AssertionError("Code should not reach here!")
                }
                // Tail keys are folded straight into h1 and h2, without the rotate-and-add step
                // that full blocks go through.
                h1 = h1 xor java.lang.Long.rotateLeft(k1 * -8663945395140668459L, 31) * 5545529020109919103L
                h2 = h2 xor java.lang.Long.rotateLeft(k2 * 5545529020109919103L, 33) * -8663945395140668459L
            }

            // The length is mixed into both halves, the halves are cross-added, each half goes
            // through the same shift-and-multiply mixing, and then they are cross-added once more.
            h2 = h2 xor length.toLong()
            h1 = (h1 xor length.toLong()) + h2
            h2 += h1
            h1 = h1 xor (h1 ushr 33)
            h1 *= -49064778989728563L
            h1 = h1 xor (h1 ushr 33)
            h1 *= -4265267296055464877L
            h1 = h1 xor (h1 ushr 33)
            h2 = h2 xor (h2 ushr 33)
            h2 *= -49064778989728563L
            h2 = h2 xor (h2 ushr 33)
            h2 *= -4265267296055464877L
            h2 = h2 xor (h2 ushr 33)
            h1 += h2
            h2 += h1

            // Each half is written with Long.toHexString, which drops leading zeros and adds no
            // separator, so the result is 2 to 32 characters long. Example: halves 0x1 and 0xff
            // give "1ff".
            val hash = longArrayOf(h1, h2)
            val builder = StringBuilder()
            for (part in hash) {
                builder.append(java.lang.Long.toHexString(part))
            }
            return builder.toString()
        }

        /**
         * Builds an invitation ChatMessage from a payload that AppUtils.extractValue reads under
         * four keys. inv_br (broadcast) and inv_pr (inviter profile) are parsed without a null
         * check; inv_va (profile array) and inv_nt (note) are skipped when extractValue returns
         * null. A JSONException from malformed or incomplete JSON passes to the caller. Nothing is
         * stored here; saveInvitation does that.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseInvitation(data: String): ChatMessage {
            val message = ChatMessage(0)
            val broadcastData = AppUtils.extractValue(0, data, "inv_br")
            val liveRoom = LiveRoom()
            // The broadcast object is also read as a profile, so parseProfile needs its profileid
            // and throws when it is absent; the resulting Order is kept in category.
            liveRoom.category = parseProfile(JSONObject(broadcastData))
            // Parsed a second time for the room fields. Each field is copied only when present and
            // not JSON null; otherwise the LiveRoom keeps its default.
            val broadcastJson = JSONObject(broadcastData)
            if (!broadcastJson.isNull("id")) {
                liveRoom.roomId = broadcastJson.getLong("id")
            }
            if (!broadcastJson.isNull("profileid")) {
                // hostId is one of the two keys saveInvitation uses to replace an older
                // invitation.
                liveRoom.hostId = broadcastJson.getLong("profileid")
            }
            if (!broadcastJson.isNull("vcount")) {
                liveRoom.seatCount = broadcastJson.getInt("vcount")
            }
            if (!broadcastJson.isNull("lcount")) {
                liveRoom.viewerCount = broadcastJson.getInt("lcount")
            }
            if (!broadcastJson.isNull("dcount")) {
                liveRoom.likeCount = broadcastJson.getInt("dcount")
            }
            // The stream key goes into subtitle and has to be read before playurl, whose
            // placeholder is filled from it.
            if (!broadcastJson.isNull("streamkey")) {
                liveRoom.subtitle = broadcastJson.getString("streamkey")
            }
            if (!broadcastJson.isNull("privatestream")) {
                liveRoom.isActive = broadcastJson.getBoolean("privatestream")
            }
            if (!broadcastJson.isNull("protocol")) {
                liveRoom.mode = broadcastJson.getInt("protocol")
            }
            if (!broadcastJson.isNull("password")) {
                liveRoom.title = broadcastJson.getString("password")
            }
            // Example: a playurl of live/#streamname with streamkey abc yields the summary
            // live/abc, and every occurrence of the placeholder is replaced.
            if (!broadcastJson.isNull("playurl")) {
                liveRoom.summary = broadcastJson.getString("playurl")
                liveRoom.summary = liveRoom.summary.replace("#streamname", liveRoom.subtitle)
            }
            // This is the inviting profile; its userId is the second dedupe key used in
            // saveInvitation.
            val profileJson = JSONObject(AppUtils.extractValue(0, data, "inv_pr"))
            val profile = parseProfile(profileJson)
            val viewersData = AppUtils.extractValue(0, data, "inv_va")
            if (viewersData != null) {
                val arrayList = ArrayList<Order>()
                val jsonArray = JSONArray(viewersData)
                // Each array element needs its own profileid, or parseProfile throws and the whole
                // parse fails.
                for (i in 0 until jsonArray.length()) {
                    arrayList.add(parseProfile(jsonArray.getJSONObject(i)))
                }
                message.setItems(arrayList)
            }
            val note = AppUtils.extractValue(0, data, "inv_nt")
            if (note != null) {
                message.setBody(note)
            }
            // The id and the posting time come from DateUtils when the payload is parsed, not from
            // the payload itself.
            message.setId(DateUtils.generateId())
            message.setAuthor(liveRoom)
            message.setMedia(profile)
            message.setPostedAt(DateUtils.now())
            message.resetPosition(0)
            return message
        }

        /**
         * Starts a particle effect over overlayContainer, with sprites drawn from mediaResource
         * through MediaCallbacks. The container has to exist in the activity layout, since the !!
         * throws otherwise. Its width and height are read at call time, and a view that has not
         * been measured reports 0 for both, which gives a zero-sized spawn position and clip rect.
         */
        @JvmStatic
        fun playRipple(baseActivity: BaseActivity, mediaResource: ArrayList<*>, gameCallbacks: GameCallbacks) {
            val relativeLayout = baseActivity.findViewById<RelativeLayout>(R.id.overlayContainer)!!
            val newWidth = relativeLayout.width / 2
            // Integer division runs first. Example: a height of 1920 gives 1920 / 5 * 2 = 768, and
            // 1001 gives 200 * 2 = 400 rather than 400.4; a 1080-wide container gives newWidth
            // 540.
            val newHeight = relativeLayout.height / 5 * 2
            val giphyActionHandler = GiphyActionHandler(relativeLayout)
            // The same newWidth/newHeight pair is passed for both coordinate pairs of the
            // SpawnArea.
            val particleSystem = ParticleSystem(relativeLayout.context, MediaCallbacks(mediaResource, mediaResource.size, 6), SpawnArea(newWidth, newHeight, newWidth, newHeight), relativeLayout)
            particleSystem.spawnTime = 1000L
            particleSystem.clipBounds = Rect(0, 0, relativeLayout.width, relativeLayout.height)
            particleSystem.setVelocityXRange(0.0f, GiphyActionHandler.marginLarge)
            particleSystem.setVelocityYRange(0.0f, GiphyActionHandler.marginLarge)
            // The FadeOutInterpolator is created only once and then shared through
            // ParticleDefaults with every later call.
            if (ParticleDefaults.interpolator == null) {
                ParticleDefaults.interpolator = FadeOutInterpolator()
            }
            particleSystem.interpolator = ParticleDefaults.interpolator
            // The angle and angular limit set here are assigned again further down, before restart
            // is called.
            particleSystem.angleMin = 180
            particleSystem.angleMax = 180
            particleSystem.angularAccelerationMin = 0.00036f
            particleSystem.angularAccelerationMax = 0.00018f
            particleSystem.setAngularLimit(360.0f)
            giphyActionHandler.target = particleSystem
            particleSystem.count = 10
            particleSystem.timeOffset = 6000L
            particleSystem.overlay = gameCallbacks
            particleSystem.setTimeScale(30.0f)
            // These later assignments replace the 180 and 360 values set above.
            particleSystem.setAngularLimit(0.0f)
            particleSystem.angleMin = 0
            particleSystem.angleMax = 0
            particleSystem.angularVelocityMin = 0.0f
            particleSystem.angularVelocityMax = 0.0f
            // Touch is disabled on the particle view before restart in every play* method.
            particleSystem.view.setTouchEnabled(false)
            // Every parameter is set before restart, which each play* method calls last.
            particleSystem.restart()
        }

        /**
         * Works like playRipple, but spawns at minus photo_size on every coordinate and takes its
         * motion from the gh, gi and gj dimensions.
         */
        @JvmStatic
        fun playPulse(baseActivity: BaseActivity, mediaResource: ArrayList<*>, gameCallbacks: GameCallbacks) {
            val dimensionPixelSize = baseActivity.resources.getDimensionPixelSize(R.dimen.photo_size)
            val offset = -dimensionPixelSize
            val spawnArea = SpawnArea(offset, offset, offset, offset)
            val relativeLayout = baseActivity.findViewById<RelativeLayout>(R.id.overlayContainer)!!
            val giphyActionHandler = GiphyActionHandler(relativeLayout)
            val particleSystem = ParticleSystem(relativeLayout.context, MediaCallbacks(mediaResource, mediaResource.size, 6), spawnArea, relativeLayout)
            // These first velocity ranges are overwritten below, once the dimension values have
            // been loaded.
            particleSystem.setVelocityXRange(0.0f, GiphyActionHandler.marginSmall)
            particleSystem.setVelocityYRange(GiphyActionHandler.marginLarge, GiphyActionHandler.marginSmall)
            particleSystem.angleMin = 180
            particleSystem.angleMax = 180
            particleSystem.angularAccelerationMin = 0.00036f
            particleSystem.angularAccelerationMax = 0.00018f
            particleSystem.setAngularLimit(360.0f)
            giphyActionHandler.target = particleSystem
            val dimensionPixelOffset = baseActivity.resources.getDimensionPixelOffset(R.dimen.gj)
            val dimensionPixelOffset2 = baseActivity.resources.getDimensionPixelOffset(R.dimen.gi)
            val dimensionPixelOffset3 = baseActivity.resources.getDimensionPixelOffset(R.dimen.gh)
            // Reads back the system just stored as target, so the settings that follow apply to
            // the same object configured above.
            val particleSystem2 = giphyActionHandler.target as ParticleSystem
            particleSystem2.setVelocityXRange(dimensionPixelOffset3.toFloat(), dimensionPixelOffset.toFloat())
            // Acceleration runs from -gh/1e6 to gj/1e6. Example: gh = 40 and gj = 300 give
            // -0.00004 to 0.0003, and limitMax = 300 / 2 / 1000 = 0.15.
            particleSystem2.accelerationMin = -dimensionPixelOffset3 / 1000000.0f
            particleSystem2.accelerationMax = dimensionPixelOffset.toFloat() / 1000000.0f
            particleSystem2.limitMin = 0.0f
            particleSystem2.limitMax = dimensionPixelOffset.toFloat() / 2.0f / 1000.0f
            particleSystem2.overlay = gameCallbacks
            // gj / 2 is integer division, so 301 gives 150.
            particleSystem2.setVelocityYRange(dimensionPixelOffset2.toFloat(), (dimensionPixelOffset / 2).toFloat())
            particleSystem2.count = 10
            particleSystem2.timeOffset = 3000L
            particleSystem2.setTimeScale(30.0f)
            particleSystem2.view.setTouchEnabled(false)
            particleSystem2.restart()
        }

        /**
         * Uses a SpawnArea from x 0 to the container width at y = -photo_size, with a
         * CandyCellAnimator given mediaResource and two resource colors. It passes baseActivity as
         * the context, where playRipple and playPulse use the container's context.
         */
        @JvmStatic
        fun playColorWave(baseActivity: BaseActivity, mediaResource: ArrayList<*>, gameCallbacks: GameCallbacks) {
            val relativeLayout = baseActivity.findViewById<RelativeLayout>(R.id.overlayContainer)!!
            val dimensionPixelSize = baseActivity.resources.getDimensionPixelSize(R.dimen.photo_size)
            val dimensionPixelOffset = baseActivity.resources.getDimensionPixelOffset(R.dimen.gj)
            val dimensionPixelOffset2 = baseActivity.resources.getDimensionPixelOffset(R.dimen.gi)
            val color = baseActivity.resources.getColor(R.color.hn)
            val color2 = baseActivity.resources.getColor(R.color.emoji_like_text)
            val particleSystem = ParticleSystem(baseActivity, CandyCellAnimator(mediaResource, color, color2), SpawnArea(0, -dimensionPixelSize, relativeLayout.width, -dimensionPixelSize), relativeLayout)
            particleSystem.setVelocityXRange(0.0f, (dimensionPixelOffset / 2).toFloat())
            particleSystem.setVelocityYRange(dimensionPixelOffset2.toFloat(), (dimensionPixelOffset / 2).toFloat())
            particleSystem.angleMin = 180
            particleSystem.angleMax = 180
            particleSystem.angularAccelerationMin = 0.00036f
            particleSystem.angularAccelerationMax = 0.00018f
            particleSystem.setAngularLimit(360.0f)
            // count 0 and timeOffset 3000 match playListWave, and both wave methods use time scale
            // 25 where the other two use 30.
            particleSystem.count = 0
            particleSystem.timeOffset = 3000L
            particleSystem.overlay = gameCallbacks
            particleSystem.setTimeScale(25.0f)
            particleSystem.view.setTouchEnabled(false)
            particleSystem.restart()
        }

        /**
         * Uses the same spawn layout and velocities as playColorWave, but is sized by R.dimen.img,
         * draws bitmaps through BitmapSource, and keeps angles and angular velocity at zero.
         */
        @JvmStatic
        fun playListWave(baseActivity: BaseActivity, mediaResource: ArrayList<*>, gameCallbacks: GameCallbacks) {
            val relativeLayout = baseActivity.findViewById<RelativeLayout>(R.id.overlayContainer)!!
            val dimensionPixelSize = baseActivity.resources.getDimensionPixelSize(R.dimen.img)
            val dimensionPixelOffset = baseActivity.resources.getDimensionPixelOffset(R.dimen.gj)
            val dimensionPixelOffset2 = baseActivity.resources.getDimensionPixelOffset(R.dimen.gi)
            val particleSystem = ParticleSystem(baseActivity, BitmapSource(mediaResource), SpawnArea(0, -dimensionPixelSize, relativeLayout.width, -dimensionPixelSize), relativeLayout)
            particleSystem.setVelocityXRange(0.0f, (dimensionPixelOffset / 2).toFloat())
            particleSystem.setVelocityYRange(dimensionPixelOffset2.toFloat(), (dimensionPixelOffset / 2).toFloat())
            particleSystem.overlay = gameCallbacks
            particleSystem.view.setTouchEnabled(false)
            particleSystem.count = 0
            particleSystem.timeOffset = 3000L
            particleSystem.setTimeScale(25.0f)
            particleSystem.angleMin = 0
            particleSystem.angleMax = 0
            particleSystem.angularVelocityMin = 0.0f
            particleSystem.angularVelocityMax = 0.0f
            particleSystem.restart()
        }

        /**
         * A null argument is a no-op. Only an IOException from close is swallowed; any other
         * exception still propagates.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: IOException) {
                }

            }
        }


        /**
         * Writes an Order under the same JSON keys that parseProfile reads. hidemyage is written
         * only when isAccessible is true; when it is false the key is left out rather than written
         * as false.
         */
        @JvmStatic
        fun profileToJson(profile: Order): JSONObject {
            val map = HashMap<String, Any?>()
            map.put("profileid", profile.userId)
            map.put("age", profile.age)
            if (profile.isAccessible) {
                map.put("hidemyage", profile.isAccessible)
            }
            // Keys and fields do not line up by name: city comes from message, countrycode from
            // city, country from region, gender from identifier, profilephotoid from parentId and
            // avatarid from creatorId, matching the mapping in parseProfile.
            map.put("city", profile.message)
            map.put("countrycode", profile.city)
            map.put("country", profile.region)
            map.put("gender", profile.identifier)
            map.put("name", profile.name)
            map.put("profilephotoid", profile.parentId)
            map.put("avatarid", profile.creatorId)
            return JSONObject(map)
        }

        /**
         * profileid is mandatory, and getLong throws JSONException when it is missing or not a
         * number. Every other key is optional: isNull is true for both an absent key and JSON
         * null, and in either case the Order keeps its default.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseProfile(profileJson: JSONObject): Order {
            val profile = Order()
            profile.userId = profileJson.getLong("profileid")
            if (!profileJson.isNull("age")) {
                profile.age = profileJson.getInt("age")
            }
            if (!profileJson.isNull("hidemyage")) {
                // hidemyage is applied through setPinned.
                profile.setPinned(profileJson.getBoolean("hidemyage"))
            }
            if (!profileJson.isNull("city")) {
                profile.message = profileJson.getString("city")
            }
            if (!profileJson.isNull("countrycode")) {
                profile.city = profileJson.getString("countrycode")
            }
            if (!profileJson.isNull("country")) {
                profile.region = profileJson.getString("country")
            }
            if (!profileJson.isNull("gender")) {
                profile.identifier = profileJson.getString("gender")
            }
            if (!profileJson.isNull("name")) {
                profile.name = profileJson.getString("name")
            }
            if (!profileJson.isNull("profilephotoid")) {
                profile.parentId = profileJson.getLong("profilephotoid")
            }
            if (!profileJson.isNull("avatarid")) {
                profile.creatorId = profileJson.getLong("avatarid")
            }
            return profile
        }
    }
}
