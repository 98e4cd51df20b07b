/*
 * Pages a grid of people or stories from the server and, for one search type, opens the story
 * viewer directly. loadPage stores the page and runs request type 0 through the app's loader.
 * onPreExecute builds the URL from the saved search settings, a location and the page query.
 * onPostExecute parses the reply, filters and pads profile lists with ad placeholders, fills the
 * adapter, and publishes results into TaskHandler's shared map, where openStoryViewer also reads
 * and writes story groups. The static instance comes from getInstance and has no grid; the grid
 * constructor does not set it.
 */
package com.mobile.eris.profile;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.deviceinfo.VersusRoundController;
import app.net2.ResultListener;
import app.permission.PermissionResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui2.StoryGroup;
import app.ui2.StoryManager;
import app.ui2.StoryPageAdapter;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.ui4.LocationFix;
import app.ui4.PagingScrollListener;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.SessionConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PersonListTask extends GridPager implements ResultListener {
    /**
     * Created lazily by getInstance through the no-argument constructor, so it has no grid or
     * adapter attached.
     */
    public static PersonListTask instance;

    /**
     * Story groups built by buildStoryEntries for the latest viewer launch. A story reply resets
     * it to null, and a forced open without records reuses it.
     */
    public CopyOnWriteArrayList storyEntries;
    /**
     * 4 means a story listing, 5 means stories shown straight in the viewer, and any other value
     * means a profile list; the value is also sent as the searchType parameter.
     */
    public int searchType;
    /**
     * Label passed to loadRecords for search type 5; grid results pass "personlist" instead.
     */
    public String source = "videoShorts";
    /**
     * Set when the viewer is launched. While it is true, non-forced calls update the open viewer's
     * stories instead of launching a new one.
     */
    public boolean storyActive;

    public PersonListTask() {}

    public PersonListTask(GridView gridView, int type) {
        try {
            // Requires TaskHandler's context to be a MainActivity. Any failure during setup is
            // logged, which can leave the grid without an adapter or click listener.
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            searchType = type;
            ProfileGridAdapter adapter = new ProfileGridAdapter(null, activity);
            adapter.lastMeasuredView = null;
            adapter.columnSpacing = 0;
            adapter.columnSpacing = AppUtils.getColumnCount(activity, 6);
            super.adapter = adapter;
            // Grid taps go to ProfileItemClickListener2 in mode 1, with this task as its source.
            gridView.setOnItemClickListener(new ProfileItemClickListener2(this, activity, 1));
            attachTo(gridView);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns at once when both coarse and fine location are granted. If either is missing it asks
     * for both together, sending the answer through a PermissionResultListener over the shared
     * LocationCache with an ActionCallback of type 0.
     */
    public static void requestLocationPermissions() {
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        boolean granted = activity.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (granted && activity.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        VersusRoundController round = MainActivity.appState;
        // The cast depends on MainActivity.appState.roundView holding a LocationCache.
        LocationCache cache = (LocationCache) round.roundView;
        ActionCallback callback = new ActionCallback(activity, 0);
        ((MainActivity) TaskHandler.getInstance().context).requestPermission(
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new PermissionResultListener(cache, callback));
    }

    /**
     * Gets one StoryGroup per record from StoryManager for the record's owner and appends that
     * record to the group's stories. The result has one entry per record in input order, and each
     * element must be an ItemRecord or the cast throws.
     */
    public static CopyOnWriteArrayList buildStoryEntries(Object[] records) {
        CopyOnWriteArrayList result = new CopyOnWriteArrayList();
        int i = 0;

        for (int len = records.length; i < len; ++i) {
            ItemRecord record = (ItemRecord) records[i];
            StoryManager manager = StoryManager.getInstance();
            Order author = record.getOwner().toOrder();
            StoryGroup storyEntry = manager.initStoryGroup(record.getOwner());
            CopyOnWriteArrayList stories = storyEntry.stories;
            stories.add(record);
            result.add(storyEntry);
        }

        return result;
    }

    /**
     * Lazy creation with no locking: the first call builds the task and later calls return the
     * same object.
     */
    public static PersonListTask getInstance() {
        if (instance == null) {
            PersonListTask task = new PersonListTask();
            task.source = "videoShorts";
            instance = task;
        }

        return instance;
    }

    /**
     * Refreshes the coordinates in the saved search settings, then renders them with the other
     * settings as a query string. Returns null if building the string throws.
     */
    public static String buildQueryString() {
        try {
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            SessionConfig config = SyncManager.getInstance().getUserProfile();

            try {
                // A new location is requested only when none is cached and at least one location
                // permission is granted. requestLocation(true) is tried first, then
                // requestLocation(false) if there is still no fix, with permissionChecked reset
                // before each try.
                if (LocationCache.lastLocation == null
                        && (activity.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || activity.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    VersusRoundController round = MainActivity.appState;
                    LocationCache cache = (LocationCache) round.roundView;
                    cache.permissionChecked = false;
                    cache.requestLocation(true);
                    if (LocationCache.lastLocation == null) {
                        cache = (LocationCache) round.roundView;
                        cache.permissionChecked = false;
                        cache.requestLocation(false);
                    }
                }

                // Coordinates fall back in order: the cached fix, then the current user's stored
                // latitude and longitude, then 0.0/0.0 when there is no user.
                LocationFix fix = LocationCache.lastLocation;
                double lat;
                double lon;
                if (fix != null) {
                    lat = fix.latitude;
                    lon = fix.longitude;
                } else {
                    AppSession session = AppSession.instance;
                    Order user = session.currentUser;
                    if (user != null) {
                        lat = user.getLatitude();
                        lon = session.currentUser.getLongitude();
                    } else {
                        lat = 0.0D;
                        lon = 0.0D;
                    }
                }

                config.setLatitude(lat);
                config.setLongitude(lon);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            // Each parameter name is paired with the SessionConfig getter exactly as written.
            String params = "sex=" + config.getCountry() + "&hasPhoto=" + config.isNotifyOn()
                    + "&distance=" + config.getTimeout() + "&hasVideo=" + config.isShareOn()
                    + "&showOnlyNew=" + config.isVerbose();
            // Only keyword, city and locationText are URL-encoded as UTF-8. They go through
            // String.valueOf first, so a null value is sent as the text "null".
            params += "&cityCode=" + config.getEmail() + "&countryCode=" + config.getPhone()
                    + "&keyword=" + URLEncoder.encode(String.valueOf(config.getGreeting()), "UTF-8") + "&uid=" + config.getTagline()
                    + "&onlineStatus=" + config.getRegion()
                    + "&relationShipStatus=" + config.getLocale()
                    + "&orientation=" + config.getTimezone()
                    + "&viewType=" + config.getSortOrder()
                    + "&ageFrom=" + config.getVersion() + "&ageTo=" + config.getRevision()
                    + "&weightFrom=" + config.getOffset() + "&weightTo=" + config.getLimit()
                    + "&heightFrom=" + config.getRetryCount() + "&heightTo=" + config.getPageSize();
            params += "&locId=" + config.getExpiresAt() + "&region=" + config.getFooter()
                    + "&city=" + URLEncoder.encode(String.valueOf(config.getCaption()), "UTF-8") + "&lat=" + config.getLatitude()
                    + "&lng=" + config.getLongitude()
                    + "&allCountries=" + config.isPremium()
                    + "&locationText=" + URLEncoder.encode(String.valueOf(config.getTitle()), "UTF-8")
                    + "&lastLoginDays=" + config.getMaxSize()
                    + "&lastLoginLimit=" + config.getMinSize();
            return params;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    @Override
    public final void loadPage(int page) {
        pageNumber = page;
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        VersusRoundController round = MainActivity.appState;
        ImageLoader loader = (ImageLoader) round.activityRef;
        boolean scroll = pageNumber > 0;
        loader.execute(this, 0, scroll);
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ItemPayload response) {
        // Only request type 0 with an enabled response is handled; anything else is ignored.
        if (requestType == 0 && response.isEnabled()) {
            boolean append = pageNumber > 0;
            Order[] profiles = null;
            BaseModel[] records;
            // Types 4 and 5 parse the reply as stories; every other type parses it as profiles.
            if (searchType != 4 && searchType != 5) {
                records = app.json.AppUtils.parseProfileList(response.getExtras());
            } else {
                ItemRecord[] stories = app.json.AppUtils.parseStoryArray(response.getExtras());
                records = stories;
                // Clearing the groups makes a type 5 reply open the viewer with groups rebuilt
                // from these stories. The return skips the grid adapter entirely.
                storyEntries = null;
                if (searchType == 5) {
                    loadRecords(records, source, String.valueOf(searchType));
                    openStoryViewer(stories, 0, false);
                    return;
                }
            }

            int page = pageNumber;
            int count = records == null ? 0 : records.length;
            // Offset given to the scroll listener, assuming 50 results per page. For example, page
            // 2 with 30 records gives 2*50+30=130.
            int scrollPos = page * 50 + count;
            PagingScrollListener listener = scrollListener;
            if (listener != null) {
                listener.pendingScrollOffset = scrollPos;
            }

            // Story listings (type 4) skip duplicate filtering and ad padding and reach the
            // adapter as parsed.
            if (searchType != 4) {
                Order[] found = (Order[]) records;
                if (found != null && found.length > 0) {
                    // Duplicate removal runs only on later pages, against the ids of everything
                    // the adapter already holds.
                    if (adapter.items != null && page > 0) {
                        // drop profiles that are already shown in the grid
                        ArrayList items = new ArrayList();
                        for (int i = 0; i < found.length; ++i) {
                            items.add(found[i]);
                        }

                        ArrayList ids = new ArrayList();
                        for (int k = 0; k < adapter.items.length; ++k) {
                            Order shown = (Order) adapter.getItem(k);
                            int trackId = ProfileGridAdapter.hasTrackedAd;
                            // Ad placeholders with id -1 are left out of the shown-id list.
                            if (!Long.valueOf(-1L).equals(shown.getUserId())) {
                                ids.add(shown.getUserId());
                            }
                        }

                        if (ids.size() > 0) {
                            Iterator iterator = items.iterator();
                            while (iterator.hasNext()) {
                                Order info = (Order) iterator.next();
                                if (ids.contains(info.getUserId())) {
                                    iterator.remove();
                                }
                            }
                        }

                        // The array is rebuilt in its original order without the removed profiles.
                        found = new Order[items.size()];
                        Iterator iterator = items.iterator();
                        for (int j = 0; iterator.hasNext(); ++j) {
                            found[j] = (Order) iterator.next();
                        }
                    }

                    // insert an ad placeholder (user id -1) after every interval of profiles
                    int interval = pageNumber > 0 ? 24 : 16;
                    // The counter starts at 1, so on the first page an ad follows the 16th profile
                    // (the 24th on later pages) and then every further 24. On page 0 this means
                    // after positions 15, 39 and 63.
                    ArrayList withAds = new ArrayList();
                    Order current = AppSession.instance.currentUser;
                    boolean guest = current != null && current.isGuest();
                    boolean boosted = UpdateUserFragment.getInstance().getBoostProfileCoinUsage() != null;
                    int adTrackedCounter = 1;
                    boolean placedAd = false;
                    int adGrade = 0;

                    for (int pos = 0; pos < found.length; ++pos) {
                        withAds.add(found[pos]);
                        // Placeholders are left out only when the user is both a guest and
                        // boosted.
                        if (adTrackedCounter > 0 && adTrackedCounter % interval == 0 && (!guest || !boosted)) {
                            Order dummy = new Order();
                            int trackedId = ProfileGridAdapter.hasTrackedAd;
                            dummy.setUserId(-1L);
                            // Grade rules: a non-guest's first ad gets 0, and later ads for a
                            // non-guest, non-boosted user alternate 1, 0, 1. A boosted non-guest
                            // always gets 0, and a guest who is not boosted always gets 1.
                            if (placedAd && !guest && !boosted) {
                                adGrade ^= 1;
                                dummy.setGrade(adGrade);
                            } else if (!guest) {
                                dummy.setGrade(0);
                                adGrade = 0;
                            } else if (!boosted) {
                                dummy.setGrade(1);
                                adGrade = 1;
                            }

                            withAds.add(dummy);
                            placedAd = true;
                            adTrackedCounter = 0;
                            interval = 24;
                        }

                        ++adTrackedCounter;
                    }

                    profiles = new Order[withAds.size()];
                    int index = 0;
                    Iterator iterator = withAds.iterator();

                    while (iterator.hasNext()) {
                        profiles[index] = (Order) iterator.next();
                        ++index;
                    }
                }

                // When the page had no profiles, records becomes null before it reaches the
                // adapter.
                records = profiles;
            }

            adapter.addItems(records, append);
            adapter.notifyDataSetChanged();
            TaskHandler handler = TaskHandler.getInstance();
            String key = searchType == 4 ? "STORY_LISTING" : "ALL_PEOPLE";
            ((HashMap) handler.target).put(key, adapter.items);
            loadRecords(records, "personlist", String.valueOf(searchType));
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestType, Object... input) {
        if (requestType == 0) {
            // The URL is the base string resource, "?", the search query, the inherited page query
            // and the search type.
            String url = AppUtils.getString(2131953219) + "?" + buildQueryString() + "&" + buildPageQuery() + "&searchType=" + searchType;
            return url;
        } else {
            // Other request types build no URL.
            return null;
        }
    }

    /**
     * Opens the story viewer at the given position, or updates the stories of a viewer that is
     * already open. Missing records or an out-of-range position end the call, unless forceOpen is
     * set and earlier story groups exist.
     */
    public final void openStoryViewer(ItemRecord[] records, int position, boolean forceOpen) {
        if (records == null || records.length == 0 || position < 0 || position >= records.length) {
            if (!forceOpen) {
                return;
            }

            CopyOnWriteArrayList entries = storyEntries;
            if (entries == null || entries.size() == 0) {
                return;
            }
        }

        // For each shared group whose author id equals a record's group id, any story with the
        // same id as the record is swapped for that record at the same index.
        if (!forceOpen && storyActive && records != null) {
            // replace stories of an already open viewer with their updated records
            TaskHandler handler = TaskHandler.getInstance();
            HashMap hashtable = (HashMap) handler.target;
            CopyOnWriteArrayList entries = (CopyOnWriteArrayList) hashtable.get("STORY_PE0PLE");
            if (entries != null) {
                for (StoryGroup story : (CopyOnWriteArrayList<StoryGroup>) entries) {
                    for (ItemRecord record : records) {
                        if (story.author.getUserId().equals(record.getGroupId())) {
                            CopyOnWriteArrayList stories = story.stories;
                            if (stories != null) {
                                Iterator iterator = stories.iterator();
                                HashMap<Integer, ItemRecord> replacements = new HashMap<>();
                                int index = 0;

                                while (iterator.hasNext()) {
                                    if (((ItemRecord) iterator.next()).getId().equals(record.getId())) {
                                        replacements.put(index, record);
                                    }

                                    ++index;
                                }

                                // Indices are collected first and the list is changed afterwards;
                                // removing and re-adding at the same index keeps the story order.
                                for (Integer key : replacements.keySet()) {
                                    int keyIndex = key;
                                    story.stories.remove(keyIndex);
                                    story.stories.add(keyIndex, replacements.get(key));
                                }

                                replacements.clear();
                            }
                        }
                    }
                }
            }
        }

        if (forceOpen || !storyActive) {
            storyActive = true;
            // Any running StoryActivity is finished first, so the new launch does not stack on top
            // of an old viewer.
            BaseActivity story = ActivityTracker.findActivity(StoryActivity.class);
            if (story != null) {
                story.finish();
            }

            BaseActivity activity = ActivityTracker.getTopActivity();
            Intent intent = new Intent(activity, StoryActivity.class);
            intent.putExtra("source", String.valueOf(5));
            TaskHandler handler = TaskHandler.getInstance();
            ((HashMap) handler.target).put("STORY_PERSON_INDEX", position);
            // New groups are built only when records are given and position lies within them. The
            // image preloaded is the first story of the first group, whatever the position.
            if (records != null && position < (storyEntries = buildStoryEntries(records)).size()) {
                StoryGroup storyEntry = (StoryGroup) storyEntries.get(0);
                CopyOnWriteArrayList list = storyEntry.stories;
                ItemRecord firstStory = (ItemRecord) list.get(0);
                StoryPageAdapter.preloadImage(activity, firstStory);
            }

            ((HashMap) TaskHandler.getInstance().target).put("STORY_PE0PLE", storyEntries);
            activity.startActivity(intent);
        }
    }
}
