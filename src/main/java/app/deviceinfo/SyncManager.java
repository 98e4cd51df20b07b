/*
 * Keeps per-user app data in a local LocationCache for offline use, and runs two separate jobs on
 * one lazily created instance: a like/message contact list fed through a timed stack, and a story
 * upload with a progress dialog. Cache keys are built from the signed-in user's id. Most cache
 * methods first call isReady, which initialises the cache once and makes them return early if that
 * fails. A like reaches the stored list in three steps: enqueue pushes a post, drainQueue pops it
 * and loads the list if needed, and queueLike ranks the entry and writes it back. The four Object
 * fields hold like-queue and cache state until startStoryUpload replaces them with upload state,
 * which uploadStory then reads.
 */
package app.deviceinfo;

import app.gifts.PurchaseCallback;
import app.media2.CameraRecorder;
import app.media2.MediaDownloader;
import app.media2.SortComparator;
import app.storage.ImageLoader;
import app.storage.JsonCacheTask;
import app.storage.CacheManager;
import app.callback.MenuAnimator;
import app.streaming.mux.TaskHandler;
import app.ui2.DownloadTask;
import app.ui2.TaskCallback;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;
import app.util2.StringMathUtils;
import media.edit.EditJob;

import R.NextMatchController;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.CharRecordList;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ItemCollection;
import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.MediaBundle;
import com.mobile.eris.model.MediaHolder;
import com.mobile.eris.model.ProfileBundle2;
import com.mobile.eris.model.ProfileInfo;
import com.mobile.eris.model.ProfileInfoList;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.SessionConfig;
import com.mobile.eris.model.TypedEvent;
import com.mobile.eris.model.UserAccount;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ExecutorService;

/**
 * Its a singleton class. I use this to keep data in cache for offline usage
 * User configuration data and matches list.
 *
 */

public final class SyncManager
{
    /**
     * Priority given to an entry when it is liked. Message-only entries start at 1 and grow by one
     * per message. queueLike treats any priority of at least this value as liked.
     */
    private static final int like_prio = 10000;
    /**
     * Set by getInstance on first use; later calls return the same object.
     */
    public static SyncManager mManager;
    /**
     * In-memory copy of the contact list, shared across instances. getLikes fills it from the
     * cache when it is null, queueLike replaces it, and removeMatch clears it when the list
     * becomes empty.
     */
    public static ItemList likes;

    /**
     * True while a drainQueue run is in progress. enqueue starts a drain only when this is false,
     * and releases it once the queue has been idle for more than five seconds. startStoryUpload
     * reuses it for the story's post-id check.
     */
    public boolean locked;
    /**
     * Single-thread executor created for each story upload in startStoryUpload.
     */
    public ExecutorService executor;
    // like stack, or the story upload parameters
    public Object likeStack;
    // time of the last flush, or the upload progress dialog
    public Object singleCls;
    // search criteria, or the activity showing the upload
    public Object userProfile;
    // cache store, or the upload callback
    public Object storage;

    /**
     * Null-safe equality: two nulls are equal, one null and one non-null are not, and otherwise
     * the first object's equals decides.
     */
    public static boolean objectsEqual(SyncManager manager, Object first, Object second)
    {
        if (first == null && second == null)
        {
            return true;
        }
        if (first == null && second != null || first != null && second == null)
        {
            return false;
        }
        return first.equals(second);
    }

    /**
     * Creates the instance lazily and seeds the like-queue state: an empty Stack, the current time
     * as the last drain time, and an unlocked queue. The LocationCache starts with geoSent false
     * and permissionChecked true, so the first isReady call tries to initialise it.
     */
    public static SyncManager getInstance()
    {
        if (mManager == null)
        {
            SyncManager createdManager = new SyncManager();
            // create a stack and set initial time
            createdManager.likeStack = new Stack<>();
            createdManager.singleCls = DateUtils.currentTimeMillis();
            createdManager.locked = false;
            LocationCache cache = new LocationCache(0);
            cache.geoSent = false;
            cache.permissionChecked = true;
            createdManager.storage = cache;
            // put created manager in the holder
            mManager = createdManager;
        }
        return mManager;
    }

    /**
     * Sends the story described by the DownloadTask held in likeStack, so startStoryUpload must
     * set likeStack before calling this. It joins the media and thumbnail paths and builds a
     * tag-delimited extra string from the task's fields. It then hands both to the shared request
     * handler, with an ImageLoader as callback owner. Any exception, including a
     * ClassCastException when likeStack still holds the like Stack, is logged rather than thrown.
     */
    public void uploadStory()
    {
        try
        {
            DownloadTask params = (DownloadTask) this.likeStack;
            String filePaths = "";
            File mediaFile = params.tempFile;
            if (mediaFile != null)
            {
                filePaths = mediaFile.getAbsolutePath();
            }
            // The path list is the media path, then a comma and the thumbnail path when a
            // thumbnail exists. With no media file but a thumbnail this gives ",/path/thumb"; with
            // only media it gives just the media path.
            String paths = params.file != null ? filePaths + "," + params.file.getAbsolutePath() : filePaths;
            StringBuilder builder = new StringBuilder();
            // Each tag takes the value of the DownloadTask field on its line. The optional tags
            // fileId, contacts, storyPostId and shareTypes are added only when their source is
            // non-null or non-empty.
            builder.append("<storyDeviceId>" + params.endTime + "</storyDeviceId>");
            if (params.fileId != null)
            {
                builder.append("<fileId>" + params.fileId + "</fileId>");
            }
            builder.append("<config>" + params.url + "</config>");
            ArrayList contacts = params.selectedItems;
            if (contacts != null && contacts.size() > 0)
            {
                StringBuilder contactIds = new StringBuilder();
                Iterator iterator = params.selectedItems.iterator();
                while (iterator.hasNext())
                {
                    // Elements are cast to Long; an element of another type throws here, and the
                    // outer catch logs it.
                    contactIds.append((Long) iterator.next() + ",");
                }
                // Removes the trailing comma left by the loop, so ids 5 and 7 become "5,7". The
                // size check above guarantees there is a character to delete.
                contactIds.deleteCharAt(contactIds.length() - 1);
                builder.append("<contacts>" + contactIds + "</contacts>");
            }
            builder.append("<allowScreenshot>" + params.cancelled + "</allowScreenshot>");
            builder.append("<keepOnProfile>" + params.loaded + "</keepOnProfile>");
            builder.append("<commentType>" + params.state + "</commentType>");
            builder.append("<hours>" + params.index + "</hours>");
            builder.append("<duration>" + params.total + "</duration>");
            if (params.startTime != null)
            {
                builder.append("<storyPostId>" + params.startTime + "</storyPostId>");
            }
            builder.append("<requiredCoins>" + params.progress + "</requiredCoins>");
            builder.append("<postType>" + params.postType + "</postType>");
            ArrayList shareTypes = params.items;
            if (shareTypes != null && shareTypes.size() > 0)
            {
                StringBuilder shareTypeIds = new StringBuilder();
                Iterator iterator = params.items.iterator();
                while (iterator.hasNext())
                {
                    // Share types are cast to Integer and joined the same way, with the last comma
                    // removed below.
                    shareTypeIds.append((Integer) iterator.next() + ",");
                }
                shareTypeIds.deleteCharAt(shareTypeIds.length() - 1);
                builder.append("<shareTypes>" + shareTypeIds + "</shareTypes>");
            }
            MediaDownloader request = new MediaDownloader();
            ImageLoader listener = new ImageLoader(this, 28);
            Long userId = AppSession.instance.currentUser.getUserId();
            // A fresh id from DateUtils.generateId labels this upload request and is passed on as
            // a string.
            Long requestId = DateUtils.generateId();
            String extra = builder.toString();
            try
            {
                // The ImageLoader, which holds a reference to this manager, is attached as the
                // request's callback owner before upload is called.
                request.callbackOwner = listener;
                ((ImageLoader) MainActivity.services.requestHandler).upload(request, 122, String.valueOf(userId), paths, "SPF", String.valueOf(requestId), "null", extra);
            }
            catch (Throwable e)
            {
                // Failures of the upload call itself are logged here, so the outer catch only sees
                // errors from building the request.
                CrashReporter.instance.logError(e, true);
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Prepares and starts a story upload. It stores the current activity, the upload parameters
     * and the completion callback in the shared Object fields, and opens a non-dismissible
     * progress dialog sized to the files' total bytes. It then creates the executor and calls
     * uploadStory, which reads likeStack back. These assignments replace the like-queue Stack,
     * last-drain time, search criteria and LocationCache held in the same fields.
     */
    public void startStoryUpload(DownloadTask params, EditJob callback)
    {
        try
        {
            this.userProfile = (MainActivity) TaskHandler.getInstance().context;
            this.likeStack = params;
            this.storage = callback;
            // locked records whether the story has no post id yet (startTime null). The same value
            // decides whether uploadStory adds a storyPostId tag.
            locked = params.startTime == null;
            File mediaFile = params.tempFile;
            long mediaSize = mediaFile != null ? mediaFile.length() : 0L;
            File thumbnailFile = params.file;
            // File.length returns 0 for a missing file, so only existing files count. For a
            // 3,000,000-byte video and a 40,000-byte thumbnail the dialog maximum is 3,040,000.
            long totalSize = thumbnailFile != null ? mediaSize + thumbnailFile.length() : mediaSize;
            ProgressConfig config = ProgressDialogHelper.createConfig((MainActivity) this.userProfile);
            config.title = AppUtils.getString(2131953307);
            config.progressVisible = true;
            config.percentVisible = true;
            config.maxValue = (int) totalSize;
            ProgressDialogHelper dialog = config.dialogHelper;
            dialog.setDismissible(false);
            this.singleCls = dialog;
            // The upload's answer is handled on this executor (PostTask), which shuts it down.
            this.executor = java.util.concurrent.Executors.newSingleThreadExecutor();
            uploadStory();
        }
        catch (Exception e)
        {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Caches a MediaBundle under a key made from the two codes and the current user's id. Returns
     * silently when the cache is not ready or no user is signed in. The user check is needed
     * because buildWrapperKey dereferences currentUser.
     */
    public void saveWrapperData(MediaBundle data, String countryCode, String locationCode)
    {
        try
        {
            if (!isReady())
			{
                return;
            }
            if (AppSession.instance.currentUser == null)
			{
                return;
            }
            String cache_key = buildWrapperKey(countryCode, locationCode);
            // save to cache
            LocationCache cache = (LocationCache) this.storage;
            cache.writeCache(cache_key, data, new PurchaseCallback(9));
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the key from the "wrapper_" prefix, the two codes and separators, then appends the
     * current user's id so each signed-in user gets separate entries. currentUser must be non-null
     * or this throws a NullPointerException.
     */
    public static String buildWrapperKey(String countryCode, String locationCode)
    {
        StringBuilder builder = StringMathUtils.newBuilderFive("wrapper_", countryCode, "_", locationCode, "_");

        builder.append(AppSession.instance.currentUser.getUserId());

        return builder.toString();
    }

    /**
     * Looks up cached MediaBundle data for the codes and reports through callback. When the key
     * exists, a JsonCacheTask reads the JSON, with a TaskHandler carrying the callback and key as
     * its handler. When it does not exist, onFailed is called right away. If the cache is not
     * ready or no user is signed in, the method returns without calling the callback at all.
     */
    public void fetchWrapperData(String countryCode, String locationCode, LoadCallback callback)
    {
        LocationCache cache = (LocationCache) this.storage;
		try
		{
            if (!isReady())
			{
                return;
            }
            if (AppSession.instance.currentUser == null)
			{
                return;
            }
            String key = buildWrapperKey(countryCode, locationCode);
            boolean hasCache = cache.hasCache(key);
            if (hasCache)
			{
                TaskHandler handler = new TaskHandler(this, 2, callback, key);
                // CacheManager.ensureInit runs before the task is created, as in the other direct
                // uses of CacheManager.
                CacheManager.ensureInit();
                new JsonCacheTask(0, key, MediaBundle.class, handler).execute();

            } else
			{
                callback.onFailed();
            }

        } catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Save user config data to cache.
     */
    public void saveUserConfig(Order data, boolean async)
    {
        try
		{
            if (!isReady())
			{
                return;
            }
            LocationCache cache = (LocationCache) this.storage;
            // Async writes go through the cache. The sync branch serialises with gson and saves
            // straight away, and CacheManager.ensureInit() must pass before gson or store is used.
            if (async)
            {
                // The early return keeps the synchronous write below from also running.
                cache.writeCache("userConfigData", data, new PurchaseCallback(12));
                return;
            }
            CacheManager.ensureInit();
            String json = CacheManager.gson.toJson(data);
            CacheManager.store.write("userConfigData", json);
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Reads the stored user config. Returns null when the cache is not ready, nothing is stored
     * under "userConfigData", or the read fails.
     */
    public Order getUserConfig()
    {
        LocationCache cache = (LocationCache) this.storage;
        try
        {
            if (isReady())
            {
                Order data = null;
                if (cache.hasCache("userConfigData"))
                {
                    data = (Order) cache.readCache(Order.class, "userConfigData");
                }
                return data;
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, false);
        }

        return null;
    }

    /**
     * Caches the call list under "calls_<userId>", or plain "calls" when no user is signed in;
     * getCalls must build the same key. There is no try/catch here, so an exception from
     * writeCache reaches the caller.
     */
    public void saveCalls(ItemCollection data)
    {
        if (isReady())
        {
            String key = "calls";
            if (AppSession.instance.currentUser != null)
            {
                key += "_" + AppSession.instance.currentUser.getUserId();
            }

            ((LocationCache) storage).writeCache(key, data, new PurchaseCallback(6));
        }
    }

    /**
     * Reads the call list with the same key rule as saveCalls, for user 42 "calls_42". Returns
     * null when not ready, nothing is cached, or the read fails.
     */
    public ItemCollection getCalls()
    {
        LocationCache cache = (LocationCache) this.storage;
        String key = "calls";
        try
        {
            if (isReady())
            {
                if (AppSession.instance.currentUser != null)
                {
                    key += "_" + AppSession.instance.currentUser.getUserId();
                }

                if (cache.hasCache(key))
                {
                    ItemCollection data = (ItemCollection) cache.readCache(ItemCollection.class, key);
                    return data;
                }
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Stores recent items under a caller-supplied key, which getRecentItems must be given to read
     * them back. Nothing is written when the cache is not ready.
     */
    public void saveRecentItems(String key, CharRecordList data)
    {
        if (isReady())
        {
            ((LocationCache) storage).writeCache(key, data, new PurchaseCallback(8));
        }
    }

    // items
    public CharRecordList getRecentItems(String key)
    {
        // A missing, unreadable or not-ready entry is replaced by an empty CharRecordList with an
        // empty record list, so callers get a list to work with.
        LocationCache cache = (LocationCache) this.storage;
        CharRecordList data = null;
        try
        {
            if (isReady())
            {
                if (cache.hasCache(key))
                {
                    data = (CharRecordList) cache.readCache(CharRecordList.class, key);
                }
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.logError(e, false);
        }
        try
        {
            if (data == null) {
                data = new CharRecordList(0);
            }
            if (data.getRecords() == null)
            {
                data.setRecords(new ArrayList<>());
            }
            // Removes at most one record, and only in memory: a stored list of 101 comes back with
            // 100, one of 105 with 104. Nothing is written back.
            if (data.getRecords().size() > 100)
            {
                data.getRecords().remove(data.getRecords().size() - 1);
            }
            return data;

        } catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
        return data;
    }

    /**
     * Caches the matches list under "matches_<userId>", or "matches" with no user, the key
     * getMatches reads.
     */
    public void saveMatches(ProfileInfoList matches)
    {
        if (isReady())
        {
            String key = "matches";
            if (AppSession.instance.currentUser != null)
            {
                key += "_" + AppSession.instance.currentUser.getUserId();
            }
            ((LocationCache) storage).writeCache(key, matches, new PurchaseCallback(4));
        }
    }

    /**
     * Reads the matches list with the same key as saveMatches; null when not ready, not cached, or
     * on a read error.
     */
    public ProfileInfoList getMatches()
    {
        LocationCache cache = (LocationCache) this.storage;
        String key = "matches";
        try
        {
            if (isReady())
            {
                if (AppSession.instance.currentUser != null)
                {
                    key += "_" + AppSession.instance.currentUser.getUserId();
                }
                if (cache.hasCache(key))
                {
                    ProfileInfoList data = (ProfileInfoList) cache.readCache(ProfileInfoList.class, key);
                    return data;
                }
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Reads the cached inventory under the key from inventoryKey; null when not ready, not cached,
     * or on error.
     */
    public ChatMessageList getInventory()
    {
        LocationCache cache = (LocationCache) this.storage;
        try
        {
            if (isReady())
            {
                String key = inventoryKey();
                if (cache.hasCache(key))
                {

                    ChatMessageList data = (ChatMessageList) cache.readCache(ChatMessageList.class, key);
                    return data;
                }
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Builds "invdata_" plus a user id, taken from the signed-in user or, when there is none, from
     * the cached user config. With neither available the key is just "invdata_", shared by all
     * such cases.
     */
    public String inventoryKey()
    {
        Order user = AppSession.instance.currentUser;
        if (user == null)
        {
            user = getUserConfig();
        }
        String key = "invdata_";
        if (user != null)
        {
            key += user.getUserId();
        }
        return key;
    }

    /**
     * Reads cached media for one id under "giphymedia_<id>". A null id makes concat throw, which
     * is caught and logged, so the result is null.
     */
    public MediaHolder getGiphyMedia(String id)
    {
        LocationCache cache = (LocationCache) this.storage;
        try
        {
            if (isReady())
            {
                String cache_key = "giphymedia_".concat(id);
                if (cache.hasCache(cache_key))
                {
                    MediaHolder result = (MediaHolder) cache.readCache(MediaHolder.class, cache_key);
                    return result;
                }
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }

        return null;
    }

    /**
     * Returns the contact list, preferring the static in-memory copy. It loads from the cache only
     * when that copy is null, and stores the loaded list back in likes. It drops null entries,
     * sorts, and keeps at most 50 items. Returns null when the cache is not ready; on an error it
     * returns whatever list it had reached.
     */
    public ItemList getLikes()
    {
        ItemList likesMap = null;
        try
        {
            if (isReady())
            {
                likesMap = likes;
                String key = contactPeopleKey();
                LocationCache cache = (LocationCache) this.storage;
                // contactPeopleKey never returns null, so this test depends only on likesMap being
                // null.
                if (likesMap == null && key != null)
                {
                    if (cache.hasCache(key))
                    {
                        likesMap = (ItemList) cache.readCache(ItemList.class, key);
                        likes = likesMap;
                    }
                }

                //remove invalid entries
                if (likesMap != null && likesMap.getItems() != null)
                {
                    Iterator itr = likesMap.getItems().iterator();
                    while (itr.hasNext())
                    {
                        TypedEvent evt = (TypedEvent) itr.next();
                        if (evt == null)
                        {
                            itr.remove();
                        }
                    }
                    // Collections.sort is stable, so after these two passes comparator 3 decides
                    // the order. Comparator 2 only orders entries that comparator 3 treats as
                    // equal.
                    Collections.sort(likesMap.getItems(), new SortComparator(2));
                    Collections.sort(likesMap.getItems(), new SortComparator(3));
                    // Keeps the first 50 entries after sorting. With 53 items, indices 52, 51 and
                    // 50 are removed, working from the end so removals don't shift the remaining
                    // indices. The cache is rewritten only when a trim happened.
                    if (likesMap.getItems().size() > 50)
                    {
                        for (int i = likesMap.getItems().size() - 1; i >= 50; i--)
                        {
                            likesMap.getItems().remove(i);
                        }
                        cache.writeCache(key, likesMap, new PurchaseCallback(14));
                    }
                }
                return likesMap;
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
            return likesMap;
        }
        return null;
    }

    /**
     * True when the contact list holds an entry whose post owner has this user id. A stored entry
     * must exist under contactPeopleKey even if the in-memory list is set. A null userId always
     * gives false.
     */
    public boolean isMatchedUser(final Long userId)
    {
        if (isReady())
        {
            try
            {
                final String key = contactPeopleKey();
                if (key != null)
                {
                    if (((LocationCache) storage).hasCache(key))
                    {
                        ItemList likesMap = getLikes();
                        if (likesMap != null && !CollectionUtils.isEmpty(likesMap.getItems()))
                        {
                            Iterator ite = likesMap.getItems().iterator();
                            while (ite.hasNext()) {

                                TypedEvent test = (TypedEvent) ite.next();

                                Long curr = test.getType().getOwner().getUserId();

                                if (userId != null && userId.equals(curr)) {
                                    return true;
                                }
                            }
                        }

                    }
                }
            }
			catch (Exception e)
			{
                CrashReporter.instance.logError(e, true);
            }
        }
        return false;
    }

    /**
     * Removes every contact-list entry whose post owner has this user id, and returns whether any
     * was removed. If items remain, the list is dated and written through a MenuAnimator carrying
     * navigate and listener. If none remain, the cache entry is deleted and the static copy
     * cleared; with navigate set, the progress bar is hidden and listener notified here. Returns
     * false when not ready, nothing is stored, nothing matched, or an error occurs.
     */
    public boolean removeMatch(final Long userId, final boolean navigate, final TaskCallback listener)
    {
        LocationCache cache = (LocationCache) this.storage;
        if (isReady())
        {
            try
            {
                final String key = contactPeopleKey();
                if (key != null)
                {
                    if (cache.hasCache(key))
                    {
                        boolean isRemoved = false;
                        ItemList likesMap = getLikes();
                        if (likesMap != null && !CollectionUtils.isEmpty(likesMap.getItems()))
                        {
                            Iterator ite = likesMap.getItems().iterator();
                            while (ite.hasNext()) {
                                TypedEvent test = (TypedEvent) ite.next();

                                Long curr = test.getType().getOwner().getUserId();

                                // The loop does not stop at the first match, so duplicate entries
                                // for the same user are all removed.
                                if (userId != null && userId.equals(curr)) {
                                    ite.remove();
                                    isRemoved = true;
                                }
                            }

                            if (isRemoved)
                            {
                                if (!CollectionUtils.isEmpty(likesMap.getItems())) {
                                    likesMap.setDate(DateUtils.now());
                                    cache.writeCache(key, likesMap, new MenuAnimator(navigate, listener));
                                    return true;

                                } else {
                                    cache.removeCache(key);
                                    // Clearing likes stops getLikes from returning the removed
                                    // list from memory after the cache entry is gone.
                                    likes = null;
                                    if (navigate) {
                                        ((MainActivity) TaskHandler.getInstance().context).hideProgressBar();
                                        if (listener != null) {
                                            listener.onSuccesfull();
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
			catch (Exception e)
			{
                CrashReporter.instance.logError(e, true);
            }
        }

        return false;
    }

    /**
     * Key for the contact list: "42_contactpeople" for user 42, or "contactpeople" with no user or
     * on error. It is never null.
     */
    public static String contactPeopleKey()
    {
        try
        {
            if (AppSession.instance.currentUser != null)
            {
                return AppSession.instance.currentUser.getUserId() + "_contactpeople";
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, false);
        }
        return "contactpeople";
    }

    /**
     * Saves one chat's data after replacing owner objects with trimmed copies made by
     * copyUserConfig. Read posts all share one copy taken from the first read post's owner. Unread
     * posts share another copy in a one-to-one chat, but each get their own copy in a group. The
     * header owner is trimmed too.
     */
    public void storeMatchesForChat(final Long userId, final ProfileBundle2 data, final boolean isGroup, final boolean newMatch)
    {
        if (isReady())
        {
            try
            {

                if (data != null && data.getThumbnails() != null)
                {
                    if (data.getThumbnails().length > 0)
                    {
                        Order samePlayerUser = null;
                        Order truncated = null;
                        for (Post mediaItem : data.getThumbnails())
                        {
                            // "X" is the phone value copyUserConfig sets, so posts whose owner is
                            // already a trimmed copy are left as they are.
                            if (mediaItem.getOwner() != null && !"X".equals(mediaItem.getOwner().getPhone())) {

                                if (mediaItem.isRead()) {

                                    if (samePlayerUser == null) {
                                        samePlayerUser = new Order();
                                        copyUserConfig(mediaItem.getOwner(), samePlayerUser);
                                    }

                                    mediaItem.setOwner(samePlayerUser);
                                } else if (!isGroup) {

                                    if (truncated == null) {
                                        truncated = new Order();
                                        copyUserConfig(mediaItem.getOwner(), truncated);
                                    }

                                    mediaItem.setOwner(truncated);
                                } else if (isGroup) {

                                    Order northUser = new Order();
                                    copyUserConfig(mediaItem.getOwner(), northUser);
                                    mediaItem.setOwner(northUser);
                                }
                            }
                        }

                        // The header is handled only when the thumbnail array is non-empty, since
                        // this check sits inside that branch.
                        if (data.getHeader() != null && !"X".equals(data.getHeader().getPhone()))
                        {
                            Order forOthersList = new Order();
                            copyUserConfig(data.getHeader(), forOthersList);
                            data.setHeader(forOthersList);
                        }
                    }
                }

                LocationCache cache = (LocationCache) this.storage;
                // New matches are written through the cache with a callback; otherwise the JSON is
                // saved synchronously. CacheManager.ensureInit() must pass before gson and store are
                // used.
                if (newMatch)
                {
                    cache.writeCache(chatKey(userId, isGroup), data, new PurchaseCallback(13));
                } else
                {
                    String key = chatKey(userId, isGroup);
                    CacheManager.ensureInit();
                    String json = CacheManager.gson.toJson(data);
                    CacheManager.store.write(key, json);
                }

            }
			catch (Exception e)
			{
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Copies the listed profile fields into newUserConfig; fields not set here keep
     * newUserConfig's defaults. pinned takes isAccessible, and message falls back to country when
     * the original message is empty. phone is always set to "X", the value storeMatchesForChat
     * checks to recognise copies. original must be non-null.
     */
    public static void copyUserConfig(Order original, Order newUserConfig)
    {
        newUserConfig.setUserId(original.getUserId());
        newUserConfig.setParentId(original.getParentId());
        newUserConfig.setCreatorId(original.getCreatorId());
        newUserConfig.setIdentifier(original.getIdentifier());
        newUserConfig.setStatus(original.getStatus());
        newUserConfig.setGrade(original.getGrade());
        newUserConfig.setName(original.getName());
        newUserConfig.setUrl(original.getUrl());
        newUserConfig.setPinned(original.isAccessible());
        newUserConfig.setAge(original.getAge());
        newUserConfig.setMessage(AppUtils.isEmpty(original.getMessage()) ? original.getCountry() : original.getMessage());
        newUserConfig.setRegion(original.getRegion());

        newUserConfig.setPhone("X");
    }

    /**
     * Reads the cached chat for the key from chatKey. Returns null when not ready, no user is
     * signed in, nothing is cached, or the read fails.
     */
    public ProfileBundle2 getChatData(Long userId, boolean isGroup)
    {
        LocationCache cache = (LocationCache) this.storage;
        if (isReady())
        {
            try
            {
                String key = chatKey(userId, isGroup);
                if (key != null)
                {
                    if (cache.hasCache(key))
                    {
                        ProfileBundle2 data = (ProfileBundle2) cache.readCache(ProfileBundle2.class, key);
                        return data;
                    }
                }
            }
            catch (Exception e)
            {
                CrashReporter.instance.logError(e, true);
            }
        }
        return null;
    }

    /**
     * Key "<currentUserId>-<userId>-chat" or "-group", for example "42-7-chat"; a null userId
     * becomes "null" through String.valueOf. Returns null when no user is signed in, which callers
     * check.
     */
    public static String chatKey(Long userId, boolean isGroup)
    {
        if (AppSession.instance.currentUser != null)
        {
            String generatedNameToCache = String.valueOf(AppSession.instance.currentUser.getUserId()) + "-" + String.valueOf(userId) +
                    (isGroup ? "-group" : "-chat");
            return generatedNameToCache;
        }
        return null;
    }

    /**
     * Deletes the cached chat if present; does nothing when not ready or no user is signed in.
     */
    public void clearChatHistory(Long userId, boolean isGroup)
    {
        LocationCache cache = (LocationCache) this.storage;
        if (isReady())
        {
            try
            {
                String key = chatKey(userId, isGroup);
                if (key != null && cache.hasCache(key))
                {
                    cache.removeCache(key);
                }
            }
			catch (Exception e)
			{
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Key "search_criteria_42" for user 42, or "search_criteria" with no user.
     */
    public static String searchCriteriaKey()
    {
        if (AppSession.instance.currentUser != null)
        {
            return "search_criteria_" + AppSession.instance.currentUser.getUserId();
        }

        return "search_criteria";
    }

    /**
     * Returns the search criteria, reading them from the cache only while userProfile is null.
     * When nothing is stored, it creates a SessionConfig whose country is "F" if the current
     * user's identifier is "M" and "M" otherwise, and keeps it in userProfile. On an error, such
     * as a missing user on that default path, it logs and returns a new SessionConfig without
     * storing it.
     */
    public SessionConfig getUserProfile()
    {
        try
        {
            if (isReady() && userProfile == null)
            {
                LocationCache cache = (LocationCache) this.storage;
                String profileKey = searchCriteriaKey();
                userProfile = (SessionConfig) cache.readCache(SessionConfig.class, profileKey);
            }
            if (userProfile == null)
            {
                SessionConfig config = new SessionConfig();
                userProfile = config;
                config.setCountry("M".equals(AppSession.instance.currentUser.getIdentifier()) ? "F" : "M");
            }
            return (SessionConfig) userProfile;

        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
            return new SessionConfig();
        }
    }

    /**
     * Moves profile to the front of the cached matches, removing earlier entries with the same
     * group id, then saves and returns the list. Past 100 entries the last one is dropped and its
     * image file deleted, so 100 stored entries plus a new one leave 100. Returns null when not
     * ready or on an error, including a profile with a null group id.
     */
    public ProfileInfoList addMatch(ProfileInfo profile)
    {
        try
        {

            if (isReady())
            {
                ProfileInfoList mProfileInfoList = getMatches();
                if (mProfileInfoList == null)
                {
                    mProfileInfoList = new ProfileInfoList(0);
                }
                if (mProfileInfoList.getItems() == null)
                {
                    mProfileInfoList.setItems(new ArrayList<>());
                }
                if (mProfileInfoList.getItems().size() > 0)
                {
                    Iterator ite = mProfileInfoList.getItems().iterator();
                    while (ite.hasNext())
					{
                        ProfileInfo temp = (ProfileInfo) ite.next();
                        if (profile.getGroupId().equals(temp.getGroupId()))
						{
                            ite.remove();
                        }
                    }
                }
                mProfileInfoList.getItems().add(0, profile);
                if (mProfileInfoList.getItems().size() > 100)
				{
                    // drop the last entry and its cached image
                    int size = mProfileInfoList.getItems().size() - 1;
                    ProfileInfo removable = (ProfileInfo) mProfileInfoList.getItems().get(size);
                    mProfileInfoList.getItems().remove(size);
                    CameraRecorder.deleteFile(NextMatchController.getNextMatchImageFile(removable.getGroupId()));
                }

                saveMatches(mProfileInfoList);

                return mProfileInfoList;
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Puts the user at the front of the cached call list and saves it. Unlike addMatch, it does
     * not remove earlier entries for the same user. Above 100 entries only the last one is
     * dropped, so a list that started at 100 stays at 100.
     */
    public ItemCollection addCallEntry(UserAccount matchedUser)
    {
        try
        {
            if (isReady())
            {
                ItemCollection mCallList = getCalls();
                if (mCallList == null)
                {
                    mCallList = new ItemCollection(0);
                }
                if (mCallList.getRecords() == null)
                {
                    mCallList.setItems(new ArrayList<>());
                }
                mCallList.getRecords().add(0, matchedUser);
                if (mCallList.getRecords().size() > 100)
                {
                    mCallList.getRecords().remove(mCallList.getRecords().size() - 1);
                }
                saveCalls(mCallList);
                return mCallList;
            }
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }

        return null;
    }

    /**
     * Adds or updates the contact-list entry for the post's owner and sets its priority and the
     * post's rank. It then makes the list the in-memory copy and writes it under contactPeopleKey,
     * with a MenuAnimator that receives this manager and isLike. A null list or item list starts a
     * new one.
     */
    public void queueLike(ItemList mTempList, Post msg, boolean isLike)
    {
        try
        {
            if (mTempList == null || mTempList.getItems() == null)
            {
                mTempList = new ItemList(0);
                mTempList.setItems(new ArrayList<>());
            }
            TypedEvent festivity = null;
            try
			{
                if (mTempList.getItems() != null)
				{
                    Iterator ite = mTempList.getItems().iterator();
                    while (ite.hasNext())
					{
                        TypedEvent test = (TypedEvent) ite.next();
                        if (test.getType().getOwner().getUserId() != null
                                && test.getType().getOwner().getUserId().equals(msg.getOwner().getUserId()))
                        {
                            festivity = test;
                            break;
                        }
                    }
                }
            }
			catch (Exception e)
			{
                CrashReporter.instance.logError(e, true);
            }

            // if the message recepient is already in list. update entry.
            if (festivity != null)
            {
                festivity.setType(msg);
                // For an existing entry, a null priority becomes like_prio for a like or 1
                // otherwise, and a like lifts any lower priority to like_prio.
                if (festivity.getPriority() == null)
                {
                    festivity.setPriority(isLike ? like_prio : 1);
                }
                if (isLike && festivity.getPriority() < like_prio)
                {
                    festivity.setPriority(like_prio);
                }

                // A liked entry keeps its priority and takes the post's rank as the rank, or 1 if
                // that rank is null. Otherwise the priority goes up by one, for example 3 to 4,
                // and the rank becomes 4 too.
                int priority = 0;
                if (festivity.getPriority() >= like_prio)
                {
                    priority = festivity.getType().getRank() != null ? festivity.getType().getRank().intValue() : 1;
                } else
                {
                    priority = festivity.getPriority();
                    priority++;
                    festivity.setPriority(priority);
                }
                // A zero, such as a liked entry whose post rank is 0, is raised to 1 before
                // becoming the rank.
                if (priority == 0)
                {
                    priority = 1;
                }
                festivity.getType().setRank(Long.parseLong(String.valueOf(priority)));
                festivity.setUpdatedAt(DateUtils.now());
            } else
            {
                festivity = new TypedEvent(0);
                festivity.setType(msg);
                int priority = 0;
                // A new entry gets like_prio for a like. Otherwise its priority is the post's
                // rank, or 1 when the rank is null or 0, and a zero rank is rewritten as 1.
                if (!isLike)
                {
                    priority = festivity.getType().getRank() != null ? festivity.getType().getRank().intValue() : 1;
                    if (priority == 0)
                    {
                        priority = 1;
                        festivity.getType().setRank(Long.parseLong(String.valueOf(priority)));
                    }
                } else
                {
                    priority = like_prio;
                }
                festivity.setPriority(priority);
                festivity.setUpdatedAt(DateUtils.now());

                if (mTempList.getItems() != null)
				{
                    mTempList.getItems().add(festivity);
                }
            }

            mTempList.setDate(DateUtils.now());
            // Replacing likes lets getLikes and later drainQueue calls work from this updated list
            // without reading the cache.
            likes = mTempList;
            LocationCache cache = (LocationCache) this.storage;
            String key = contactPeopleKey();
            cache.writeCache(key, mTempList, new MenuAnimator(1, this, isLike));


        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Queues a post for queueLike, provided the cache is ready and the post has a parent id and
     * user id. A like travels through the stack as a score of -1, which drainQueue reads back. If
     * more than 5000 ms have passed since the last drain started, the lock is released and pending
     * posts dropped. For example, a drain at t=1000 and a new post at t=7000 give 6000, so the
     * stack is cleared.
     */
    public void enqueue(Post message, boolean liked)
    {
        if (isReady() && message.getParentId() != null && message.getUserId() != null)
        {
            message.setScore(liked ? -1L : message.getScore());

            long elapsed = DateUtils.currentTimeMillis() - (Long) singleCls;
            AbstractCollection stack = (Stack) this.likeStack;
            if (elapsed > 5000)
            {
                locked = false;
                stack.clear();
            }
            stack.add(message);
            // A drain starts only when this post is the sole item and no drain is running; posts
            // added during a drain wait on the stack.
            if (stack.size() == 1 && !locked)
            {
                locked = true;
                drainQueue();
            }
        }
    }

    /**
     * Handles one post: pops the newest stacked post and replaces its owner with a trimmed copy.
     * It turns a score of -1 into the liked flag, resets the score to 0, and hands the post to
     * queueLike. An empty stack releases the lock. When no in-memory list exists but one is
     * stored, a JsonCacheTask with a SceneController callback reads it instead.
     */
    public void drainQueue()
    {
        LocationCache cache = (LocationCache) this.storage;
        Stack stack = (Stack) this.likeStack;
        try
        {
            if (stack.isEmpty())
            {
                locked = false;
                return;
            }
            // Records when this drain started; enqueue measures its five-second idle window from
            // this time.
            singleCls = DateUtils.currentTimeMillis();
            Post post = (Post) stack.pop();
            Order member = new Order();
            copyUserConfig(post.getOwner(), member);
            post.setOwner(member);
            if (post.getScore() == null)
            {
                post.setScore(0L);
            }
            // The score must be read before it is reset to 0, or the like flag set in enqueue
            // would be lost.
            boolean liked = post.getScore().intValue() == -1;
            post.setScore(0L);
            ItemList mTempList = likes;
            if (mTempList == null)
            {
                String key = contactPeopleKey();
                if (key != null)
                {
                    if (cache.hasCache(key))
                    {
                        // load the stored list in background, then queue the like
                        SceneController callback = new SceneController(this, post, liked, key);
                        CacheManager.ensureInit();
                        new JsonCacheTask(0, key, ItemList.class, callback).execute();
                        return;
                    }
                }
                // With nothing stored, queueLike receives null and starts a fresh list.
                queueLike(null, post, liked);
                return;
            }
            queueLike(mTempList, post, liked);
        }
		catch (Exception e)
		{
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Marks every stored post of the one-to-one chat with the user as read and saves the chat again.
     * online tells whether the contact was online when the chat was read; the stored read flag is the same.
     */
    public void markConversationRead(Long userId, boolean online, TaskCallback listener)
    {
        // isGroup false makes getChatData read the one-to-one chat key.
        ProfileBundle2 data = getChatData(userId, false);
        if (data != null && data.getThumbnails() != null)
        {
            for (Post post : data.getThumbnails())
            {
                post.setRead(true);
            }
            // newMatch false makes storeMatchesForChat write synchronously. Owners already marked
            // "X" are left unchanged when it trims again.
            storeMatchesForChat(userId, data, false, false);
        }
        // listener is notified even when no chat data was found.
        if (listener != null)
        {
            listener.onSuccesfull();
        }
    }

    /**
     * Reports whether the cache can be used, initialising it with the application context on the
     * first call. If geoSent is still false after initCache, permissionChecked is cleared, so
     * later calls neither retry nor succeed and every caller skips its cache work. The cast needs
     * storage to hold the LocationCache.
     */
    public boolean isReady()
    {
        LocationCache cache = (LocationCache) this.storage;
        if (!cache.geoSent && cache.permissionChecked)
        {
            cache.initCache(ApplicationExt.getInstance().getApplicationContext());
            if (!cache.geoSent)
            {
                cache.permissionChecked = false;
            }
        }
        return cache.permissionChecked;
    }
}
