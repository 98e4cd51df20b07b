/*
 * Dispatches live-broadcast UI callbacks through one object whose untyped target and extra fields
 * are cast to whatever each method expects, with kind choosing branches where one method serves
 * several roles. The instance methods cover seat updates, stream reconnection, UiTask posting,
 * profile-image loading, preview setup after a load succeeds, stopping the broadcaster service,
 * and handling a finished bitmap. Static helpers keep announcements as tag-wrapped records joined
 * by "|" in preferences under LIVE_ANNOUNCEMENT, and parse member lists from tagged text. Any
 * mismatch between kind, method and field types ends in a cast or null-dereference failure, most
 * of which the methods catch and log.
 */
package R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.broadcast.seats.SeatUpdateListener;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.OverlayHolder;
import app.deviceinfo.UiUtils;
import app.dialog.AppTask;
import app.media2.CameraRecorder;
import app.streaming.mux.TaskHandler;
import app.ui.ItemClickHandler2;
import app.ui.ListAdapter;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import app.ui4.PrefsHolder;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BroadcastServiceConnection;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.social.SocialNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.midezo.yasea.IStreamOperation;

public final class ActivityActionHandler implements ActivityCallbacks, SeatUpdateListener, BitmapCallback, IStreamOperation {

    /**
     * Built in the static block with kind 0 and both target and extra left null.
     */
    public static final ActivityActionHandler defaultInstance;
    public static ActivityActionHandler cachedInstance;

    /**
     * Fixed at construction; postToUiThread, showStatusToast and onBitmapReady test it for 4, 6 or
     * 7 and send every other value to their default branch.
     */
    public final int kind;

    /**
     * Holds a different type per method, e.g. a LiveVideoLayoutManager, BroadcastController,
     * LiveRoom or LiveAnnouncementView; buildMemberListView replaces it with a reversed Member
     * array.
     */
    public Object target;
    /**
     * Companion to target: a MainActivity, LiveVideoBroadcastActivity, LoadCallback, share text,
     * ImageView, or the ListAdapter stored by buildMemberListView.
     */
    public Object extra;

    public ActivityActionHandler(int kind) {
        this.kind = kind;
    }

    public ActivityActionHandler(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    static {
        defaultInstance = new ActivityActionHandler(0);
    }

    private final void doNothing() {
    }

    private final void skip() {
    }

    /**
     * Requires target to be a LiveVideoLayoutManager; the state and callback go to an
     * OverlayHolder with code 3, which runs on that manager's activity UI thread rather than the
     * caller's.
     */
    @Override
    public void onSeatUpdate(boolean state, LoadCallback callback) {
        LiveVideoLayoutManager manager = ((LiveVideoLayoutManager) this.target);
        manager.activity.runOnUiThread(new OverlayHolder(this, 3, callback, state));
    }

    /**
     * Expects target to be a StreamButtonListener and extra a MainActivity. A hosting broadcast
     * activity is brought to the front and nothing more happens; otherwise it is closed unless it
     * is already finishing, the web socket reconnects and the stream fragment's request 104 goes out
     */
    @Override
    public void onAction() {
        // The outer catch takes any Throwable, so bad casts of target or extra are logged instead
        // of crashing the caller.
        try {
            LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
            if (broadcastActivity != null) {
                // screen may be null, so it is checked again before each use below.
                LiveBroadcastScreen screen = broadcastActivity.screen;
                if (screen != null && screen.isHost()) {
                    TaskHandler.getInstance().openActivity(broadcastActivity, LiveVideoBroadcastActivity.class);
                    // screen is read again after the activity is brought forward and before the
                    // preview is hidden.
                    screen = broadcastActivity.screen;
                    if (screen != null) {
                        PreviewOverlay overlay = screen.previewOverlay;
                        if (overlay != null) {
                            overlay.hidePreview(true);
                        }
                    }

                    return;
                }

                if (screen != null) {
                    PreviewOverlay overlay = screen.previewOverlay;
                    if (overlay != null) {
                        overlay.hidePreview(false);
                    }
                }

                // The finishing flag keeps finish from being called a second time on an activity
                // already closing.
                if (!broadcastActivity.finishing) {
                    broadcastActivity.finish();
                }
            }

            // Reached when no broadcast activity is open or when it is not the host; in both cases
            // the socket reconnect follows.
            MainActivity mainActivity = (MainActivity) extra;
            mainActivity.getWebSocket().connect(null);
            StreamFragment fragment = ((StreamButtonListener) this.target).owner;

            // The inner try lets a failure in sending request 104 be logged on its own, after the
            // reconnect above has already run.
            try {
                TaskHandler handler = TaskHandler.getInstance();
                Object context = handler.context;
                MainActivity currentActivity = (MainActivity) context;
                ((app.storage.ImageLoader) MainActivity.appState.navigator).execute(fragment, 104, true);
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * kind 4 expects a StreamPlayerManager, kind 7 a BroadcastController and any other kind a
     * LivePlayerController as target; each posts a UiTask with its own code
     */
    public void postToUiThread() {
        switch (kind) {
            case 4:
                ((StreamPlayerManager) this.target).activity.runOnUiThread(new UiTask(this, 5));
                return;
            case 7:
                ((BroadcastController) this.target).liveActivity.runOnUiThread(new UiTask(this, 16));
                return;
            default:
                ((LivePlayerController) this.target).activity.runOnUiThread(new UiTask(this, 18));
                return;
        }
    }

    /**
     * Needs target to be a LiveRoom and extra a LiveVideoBroadcastActivity; a null room does
     * nothing, and any failure while building or starting the load is logged.
     */
    public void loadProfileImage() {
        Context context = (LiveVideoBroadcastActivity) this.extra;
        LiveRoom room = (LiveRoom) this.target;
        if (room != null) {
            try {
                // For person id 42 the URL is the session token prefix followed by
                // "/image?personId=42&smallImage=true".
                String fullURL = UiUtils.getSessionToken() + "/image?personId=" + room.getPersonId() + "&smallImage=true";
                // The observer view is created from the application context and sized here but
                // never added to a layout in this method; the loaded image reaches GameCallbacks
                // code 5 through its change listener.
                ImageViewObserver loader = new ImageViewObserver(context.getApplicationContext());
                // Width and height are both the pixel value of 60 dp for this context, giving a
                // square view.
                int size = AppUtils.dpToPx(context, 60);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                loader.setLayoutParams(params);
                loader.setImageChangeListener(new GameCallbacks(this, 5));
                ImageLoader.getInstance().loadWithOptions(fullURL, loader, "loadAsBitmap");
            } catch (final Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Needs target to be a BroadcastController and extra a LoadCallback; when the callback is null
     * nothing happens, otherwise it is notified first and the preview is shown and the tiles are
     * refreshed.
     */
    @Override
    public void onSuccesfull(Object... data) {
        final BroadcastController controller = (BroadcastController) this.target;

        try {
            LoadCallback callback = (LoadCallback) this.extra;
            if (callback != null) {
                callback.onSuccesfull();
                controller.previewView.setVisibility(View.VISIBLE);
                // Audio-only broadcasts skip preview sizing and the texture interceptor.
                if (!controller.audioOnly) {
                    controller.initPreviewSize(null);
                    // Attaching only when none exists means a repeated success keeps the existing
                    // interceptor instead of adding another.
                    if (controller.textureInterceptor == null)
                        controller.attachTextureInterceptor();
                }

                controller.liveActivity.screen.layoutManager.refreshTiles();
            }
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Failure, refresh and reset are accepted and ignored.
     */
    @Override
    public void onFailed(Object... data) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset() {
    }

    /**
     * Only kind 7 shows a toast, using a BroadcastController target; kind 4 and every other kind
     * do nothing.
     */
    public void showStatusToast() {
        switch (kind) {
            case 4:
                break;
            case 7:
                ((BroadcastController) this.target).liveActivity.showToast(AppUtils.getString(2131952559));
                break;
            default:
                return;
        }
    }

    /**
     * Runs in two independent stages: unbinding from the service held by the broadcast activity in
     * extra, then stopping the service through the given activity, so the stop still runs when
     * extra is null or unbinding fails.
     */
    public void stopBroadcastService(BaseActivity activity) {

        try {
            LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) this.extra;
            boolean running = false;
            if (broadcastActivity != null) {
                try {
                    // getBroadcaster may throw; catching here keeps the later service stop
                    // reachable.
                    if (broadcastActivity.getBroadcaster() != null) {
                        running = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (running) {
                    BroadcastServiceConnection connection = broadcastActivity.serviceConnection;
                    if (connection != null) {
                        try {
                            // Unbinding is attempted only when the activity has a broadcaster, a
                            // connection object and the service is currently running.
                            running = UiUtils.isServiceRunning(broadcastActivity, BroadcasterService.class);
                            if (running) {
                                broadcastActivity.unbindService(connection);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The running state is checked again after the possible unbind, and stopService is
            // sent only while the service is still running.
            running = UiUtils.isServiceRunning(activity, BroadcasterService.class);
            if (running) {
                Intent intent = new Intent(activity, BroadcasterService.class);
                activity.stopService(intent);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Kind 6 saves the bitmap as a PNG thumbnail and shares it; every other kind shows it as a
     * circle in an ImageView.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        switch (kind) {
            case 6: {
                final LiveBroadcastScreen screen = (LiveBroadcastScreen) this.target;
                try {
                    // The thumbnail file is keyed by the current user's id, so each new share
                    // overwrites the same user's file.
                    File file = CameraRecorder.getThumbnailFile(String.valueOf(AppSession.instance.userProfile.getCurrentUser().getId()));
                    if (!file.exists())
                        file.createNewFile();

                    // try-with-resources closes the stream even when compress throws; the quality
                    // value 100 is ignored for PNG, which is lossless.
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                    SocialNetwork socialNetwork = SocialNetwork.getInstance();
                    // The shared payload joins the file path and the extra text with "|", e.g.
                    // "path|caption".
                    socialNetwork.shareContent(screen.activity, null, "android.intent.extra.STREAM", file.getAbsolutePath() + "|" + (String) extra, "image/*");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                } finally {
                    // The spinner is hidden whether saving and sharing succeeded or failed.
                    screen.activity.showPopupProgressSpinner(Boolean.FALSE, false);
                }
                return;
            }
            default:
                try {
                    // Needs target to be a LivePlayerController, whose activity supplies the
                    // resources, and extra the ImageView to fill.
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(((LivePlayerController) this.target).activity.getResources(), bitmap);
                    drawable.setCircular(true);
                    ((ImageView) extra).setImageDrawable(drawable);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }

    /**
     * Empty messages are not stored; a new record is put in front of the saved ones, so the list
     * runs newest first and the last entry is the oldest.
     */
    public static void saveAnnouncement(ProfileSummary announcement) {
        if (AppUtils.isEmpty(announcement.displayName))
            return;

        // Removing "|" from the message keeps the record from being split in two by the delimiter
        // used below.
        announcement.displayName = announcement.displayName.replace("|", "");
        String announcements = buildAnnouncementXml(announcement);
        String saved = PrefsHolder.getInstance().getValue("LIVE_ANNOUNCEMENT");
        if (saved != null)
            announcements = StringMathUtils.concatThree(announcements, "|", saved);

        // Once more than 24 are stored, the oldest (last) one is dropped
        String[] entries = announcements.split("\\|");
        // Example: 24 saved plus the new one gives 25 entries, so the last is removed and 24 are
        // stored; only one is removed per call, and none is removed if its an_id is not a number.
        if (entries.length > 24) {
            String oldestId = AppUtils.getTagValue(0, entries[entries.length - 1], "an_id");
            if (AppUtils.isNumber(oldestId))
                announcements = removeAnnouncement(announcements, Long.parseLong(oldestId));
        }

        PrefsHolder.getInstance().putValue("LIVE_ANNOUNCEMENT", announcements);
    }

    /**
     * Needs target to be a LiveAnnouncementView; empty text clears every announcement view from
     * the container instead of showing one.
     */
    public void showAnnouncement(String text) {
        LiveAnnouncementView view;
        if (AppUtils.isEmpty(text)) {
            view = ((LiveAnnouncementView) this.target);
            LiveAnnouncementView.removeAnnouncementViews((RelativeLayout) view.activity.findViewById(2131362554));
            return;
        }
        view = ((LiveAnnouncementView) this.target);
        ProfileSummary announcement = parseAnnouncement(text);
        // parseAnnouncement returns null when the id tag is missing or not a number, in which case
        // nothing is shown.
        if (announcement != null) {
            LiveVideoBroadcastActivity activity = view.activity;
            RelativeLayout layout = (RelativeLayout) activity.findViewById(2131362554);
            view.announcementView = null;
            // Cancelling the earlier callback leaves only the one scheduled below pending.
            if (view.callback != null)
                activity.getHandler().removeCallbacks(view.callback);

            // In a parsed announcement, avatarUrl holds the an_bgc value and status the an_txc
            // value, so these become the background and text colors.
            view.backgroundColor = announcement.avatarUrl;
            view.textColor = announcement.status;
            final View shownView = view.showAnnouncement(layout, announcement, false, AppUtils.getViewOffset(activity.findViewById(2131362967)));
            // Display time grows with the message length, clamped to 2-30 s, plus 2 s
            int duration = announcement.displayName.length() * 250;
            if (duration < 2000)
                duration = 2000;

            if (duration > 30000)
                duration = 30000;

            // Examples: a 20-character message gives 5000 ms and a 7000 ms delay; 4 characters
            // give 1000, raised to 2000, so 4000 ms; 200 characters give 50000, cut to 30000, so
            // 32000 ms.
            final int delay = duration + 2000;
            view.callback = new AppTask(view, 11, shownView, layout);
            activity.getHandler().postDelayed(view.callback, delay);
        }
    }

    /**
     * Produces "<an_id>id</an_id><an_msg>message</an_msg><an_bgc>background</an_bgc><an_txc>text
     * color</an_txc>", with the text color and its closing tag added through appendTwoStrings.
     */
    public static String buildAnnouncementXml(ProfileSummary announcement) {
        StringBuilder builder = new StringBuilder("<an_id>");
        // A missing id is generated and written back into the argument, so the caller's object
        // keeps it.
        if (announcement.profileId == null)
            announcement.profileId = DateUtils.generateId();

        return StringMathUtils.appendTwoStrings(builder.append(announcement.profileId).append("</an_id><an_msg>").append(announcement.displayName).append("</an_msg><an_bgc>").append(announcement.avatarUrl).append("</an_bgc><an_txc>"), announcement.status, "</an_txc>");
    }

    /**
     * Returns the text unchanged when it is null or has no record with this id.
     */
    public static String removeAnnouncement(String text, long profileId) {
        if (text != null) {
            int announcementIndex = text.indexOf("<an_id>" + profileId + "</an_id>");
            if (announcementIndex != -1) {
                // The record runs from its id tag up to the next "|" or to the end of the text.
                int delimiterIndex = text.indexOf("|", announcementIndex);
                String announcementPart;
                if (delimiterIndex != -1) {
                    announcementPart = text.substring(announcementIndex, delimiterIndex);
                } else {
                    announcementPart = text.substring(announcementIndex, text.length());
                }
                // String.replace removes every copy of the record, and the doubled delimiter left
                // behind is collapsed; e.g. removing B from "A|B|C" gives "A||C", then "A|C".
                text = text.replace(announcementPart, "").replace("||", "|");
                // Trimming the trailing or leading "|" handles a record removed from the end or
                // the start, e.g. "A|B|" becomes "A|B".
                if (text.endsWith("|")) {
                    text = text.substring(0, text.lastIndexOf("|"));
                }
                if (text.startsWith("|")) {
                    text = text.substring(1);
                }
            }
        }
        return text;
    }

    /**
     * A non-numeric id throws inside the try, is logged, and gives null, the same result as a
     * missing id.
     */
    public static ProfileSummary parseAnnouncement(String text) {
        try {
            String idString = AppUtils.getTagValue(0, text, "an_id");
            if (idString != null) {
                ProfileSummary announcement = new ProfileSummary();
                announcement.profileId = Long.parseLong(idString);
                announcement.displayName = AppUtils.getTagValue(0, text, "an_msg");
                announcement.avatarUrl = AppUtils.getTagValue(0, text, "an_bgc");
                announcement.status = AppUtils.getTagValue(0, text, "an_txc");
                return announcement;
            }
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Never returns null; empty text or text without any "<me>" gives an empty list.
     */
    public static ArrayList parseMembers(String text) {
        ArrayList<Member> list = new ArrayList<Member>();
        if (!AppUtils.isEmpty(text)) {
            int i = 0;
            i = text.indexOf("<me>", i);
            while (i != -1) {
                try {
                    int memberEnd = text.indexOf("</me>", i);
                    // A block with no closing tag ends the scan, and members already parsed are
                    // still returned.
                    if (memberEnd != -1) {
                        // The block runs from its "<me>" tag up to its closing tag, and the tags
                        // below are read only inside it.
                        String nameString = text.substring(i, memberEnd);
                        Member member = new Member();
                        String name = AppUtils.getTagContent(nameString, "<na>");
                        member.setName(name);
                        String scoreString = AppUtils.getTagContent(nameString, "<dc>");
                        if (!AppUtils.isEmpty(scoreString)) {
                            // A score that is present but not an integer throws, and the catch
                            // below drops this member.
                            member.setScore(Integer.parseInt(scoreString));
                        }
                        String joinedTimeString = AppUtils.getTagContent(nameString, "<pr>");
                        // The pr value is parsed without an empty check, so a missing or
                        // non-numeric value throws and the whole member is dropped by the catch
                        // below.
                        member.setJoinedAt(Long.parseLong(joinedTimeString));
                        String updatedTimeString = AppUtils.getTagContent(nameString, "<ph>");
                        if (!AppUtils.isEmpty(updatedTimeString)) {
                            member.setUpdatedAt(Long.parseLong(updatedTimeString));
                        }
                        String pointsString = AppUtils.getTagContent(nameString, "<pa>");
                        if (!AppUtils.isEmpty(pointsString)) {
                            member.setPoints(Long.parseLong(pointsString));
                        }
                        String gender = AppUtils.getTagContent(nameString, "<ge>");
                        // Values are stored by tag as the code maps them: ge to city, coi to
                        // phone, bage to signature, bcity to bio, bccode to website and bmship to
                        // status.
                        member.setCity(gender);
                        String age = AppUtils.getTagContent(nameString, "<coi>");
                        member.setPhone(age);
                        String weight = AppUtils.getTagContent(nameString, "<bage>");
                        member.setSignature(weight);
                        String height = AppUtils.getTagContent(nameString, "<bcity>");
                        member.setBio(height);
                        String website = AppUtils.getTagContent(nameString, "<bccode>");
                        member.setWebsite(website);
                        String statusText = AppUtils.getTagContent(nameString, "<bmship>");
                        member.setStatus(statusText);
                        String followStr = AppUtils.getTagContent(nameString, "<ac>");
                        // Only the exact text "true" marks the member as followed; any other
                        // value, missing included, gives false.
                        member.setFollowing(("true").equals(followStr));
                        list.add(member);
                        // The next search starts at the closing tag, just past the block that was
                        // read.
                        i = memberEnd;
                    } else {
                        break;
                    }

                    i = text.indexOf("<me>", i);
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                    // Searching again from one past the failing block's start skips that block
                    // rather than failing on it forever.
                    i = text.indexOf("<me>", i + 1);
                }
            }
        }

        return list;
    }

    /**
     * Returns null for an empty list; otherwise it builds a titled grid, and it replaces target
     * with the member array and extra with the adapter, so earlier values are lost.
     */
    public View buildMemberListView(BaseActivity activity, ArrayList list, LiveBroadcastScreen screen, String title) {
        if (list.size() > 0) {
            View rootView = activity.getLayoutInflater().inflate(2131558623, null);
            GridView gridView = (GridView) rootView.findViewById(2131363032);
            TextView titleView = (TextView) rootView.findViewById(2131363031);
            if (title != null) {
                titleView.setText(title);
            } else {
                // With no title the header view is hidden rather than left empty.
                titleView.setVisibility(View.GONE);
            }

            // Members are shown in reverse order
            Member[] members = new Member[list.size()];
            this.target = members;
            int i = 0;

            // Example: list [a, b, c] fills members as [c, b, a].
            for (int j = members.length - 1; j >= 0; --j) {
                members[i] = (Member) list.get(j);
                ++i;
            }
            Object context = TaskHandler.getInstance().context;
            ListAdapter adapter = new ListAdapter((Member[]) this.target, 1);
            this.extra = adapter;
            gridView.setAdapter(adapter);
            // post queues the height adjustment on the UI thread to run after this call returns,
            // once the adapter is set.
            gridView.post(new GridHeightAdjuster(rootView, gridView, 1));
            // Item clicks go to ItemClickHandler2 code 1 with this handler, the screen and the
            // activity.
            gridView.setOnItemClickListener(new ItemClickHandler2(this, 1, screen, activity));
            return rootView;
        } else {
            return null;
        }
    }
}
