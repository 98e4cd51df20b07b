/*
 * Lists live rooms in a paged grid and drives joining one of them. loadPage issues request 88, and
 * onPostExecute appends the parsed rooms, dropping hosts already shown on later pages, then
 * schedules inline previews. A join goes startPlayback, then playBroadcast (15-second throttle),
 * then canPlay (access, group and prompt gates), then requestJoin, which may open an RTC
 * connection before sending request 103. The 103 reply either launches LiveVideoBroadcastActivity
 * or tears the connection down and may show a popup. onPreExecute builds the URL for both request
 * types, and the static isPlaying flag blocks overlapping joins.
 */
package R;

import android.view.Gravity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.call.RtcManager;
import app.call.StreamStarter;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.deviceinfo.ActionRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.DialogActionListener;
import app.dialog.DialogDismissListener;
import app.dialogs.MultiActionClickListener;
import app.gifts.PurchaseCallback;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.GestureListener;
import app.util2.StringMathUtils;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Requests are keyed by type: 88 loads a page of rooms and 103 asks to join one. onPreExecute
 * supplies the URL for a type, and onPostExecute receives that type's result.
 */
public final class LiveBroadcastPresenter extends GridPager implements ResultListener {
    /**
     * Room ids that canPlay treats as already prompted; a room listed here skips the server prompt
     * gate.
     */
    public static final ArrayList shownIds = new ArrayList();
    public final BaseActivity context;
    public AlertDialog dialog;
    /**
     * Static join-in-progress flag. It is set at the start of playBroadcast and cleared on each
     * refusal or failure path. While it is set, startPlayback with navigate refuses to start
     * another join.
     */
    public static boolean isPlaying;
    /**
     * Sent as searchType. Type 4 also records per-topic sublists, and type 10 always asks for
     * games only.
     */
    public int listType;
    public GridView gridView5;
    /**
     * Previews are scheduled only when this is at least 1.
     */
    public int pageLimit;
    public ViewDialog loadingDialog;
    public LiveRoom pendingBroadcast;
    public ProfileListLoader retryHelper = null;
    public final MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
    public ChatCommandHandler promptHelper = null;
    /**
     * Counts consecutive join replies whose first room carries a category; the third one aborts
     * the join.
     */
    public int failureCount = 0;
    /**
     * Room being joined. It is set by selectItemById, by canPlay, or from a join reply, and it
     * supplies the room and parent ids for requestJoin.
     */
    public LiveRoom currentBroadcast = null;
    public Handler handler = null;
    /**
     * When set, it is appended to the join URL and playBroadcast skips the canPlay gates.
     */
    public Long inviterId = null;
    /**
     * Host id to the time in milliseconds of the last join; playBroadcast reads it to refuse
     * repeats within 15 seconds.
     */
    public static final HashMap lastRequestTimes = new HashMap();
    /**
     * Connection opened by requestJoin for mode-one rooms. It is closed and cleared when a join
     * fails, aborts or switches stream.
     */
    public StreamStarter rtcConnection = null;
    /**
     * Debounces scheduleLoad. It is cleared by a page-0 load and by scroll state 1.
     */
    public boolean requestPending = false;
    /**
     * Consecutive taps blocked by isPlaying; a reminder toast starts once this passes 3.
     */
    public int busyCount = 0;

    /**
     * Full grid setup: inline previews when enabled, the adapter with its spacing, a
     * gesture-driven touch listener, and attachment to the grid.
     */
    public LiveBroadcastPresenter(GridView gridView5, int listType) {
        this.listType = listType;
        this.gridView5 = gridView5;
        this.context = this.activity;
        AppSession session = AppSession.instance;
        int pageLimit = session.userProfile.getSettings().getBitrateMode(); // the inline preview count (previewCount)
        this.pageLimit = pageLimit;
        // Preview setup is skipped for one package build and whenever the preview count is 0 or
        // less.
        if (pageLimit > 0 && !"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
            gridView5.addOnAttachStateChangeListener(new WindowAttachListener());
            InlinePreviewManager previewManager = InlinePreviewManager.getInstance();
            previewManager.activity = (MainActivity) this.context;
            previewManager.controller = new StreamPlayerManager((MainActivity) this.context);
            previewManager.pendingList.clear();
            previewManager.pendingState = pageLimit;
            // Releases any players left from an earlier grid before the new preview round starts.
            previewManager.controller.releasePlayers(null);
            // The running flag on the shared manager is only ever set here, so the block inside
            // runs once per manager; a count of 1 never sets it.
            if (!previewManager.running && pageLimit > 1) {
                previewManager.running = true;
                // Toast shown only for one package build and only when the current user id is 2.
                if (session.currentUser != null && "com.erra.social.web".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) && session.currentUser.getUserId() != null && session.currentUser.getUserId().equals(2L)) {
                    this.context.showToast("Scrolling started");
                }
            }
        }
        PulseAnimator pulseAnimator = new PulseAnimator(null, this.context);
        pulseAnimator.gridSpacing = 0;
        pulseAnimator.gridSpacing = AppUtils.computeSpacing(this.context, 6);
        this.adapter = pulseAnimator;
        GestureDetector detector = new GestureDetector(this.context, new GestureListener(this, 1));
        gridView5.setOnTouchListener(new GestureTouchListener(detector, 0));
        attachTo(gridView5);
    }

    /**
     * Lighter setup used only for the join flow: no grid, adapter or previews are created, and
     * activity still comes from the field initializer.
     */
    public LiveBroadcastPresenter(BaseActivity context) {
        this.context = context;
    }

    /**
     * Hit-tests screen coordinates against each grid child, with edges inclusive. For example, a
     * child at (100, 200) that is 50 wide matches x = 150. Every child is checked, so the last
     * match in child order wins, and null is returned when none match.
     */
    public static View findChildAt(LiveBroadcastPresenter grid, float x, float y) {
        View matching = null;
        ViewGroup view = grid.gridView5;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Point location = AppUtils.getViewLocation(child);
            if (x >= location.x && x <= location.x + child.getWidth() && y >= location.y && y <= location.y + child.getHeight()) {
                matching = child;
            }
        }
        return matching;
    }

    /**
     * Pre-fills the note from the stored preference keyed by the stream id. The positive button
     * hands the edit text and the id to MultiActionClickListener, and the dialog is shown only
     * while the activity is not finishing.
     */
    public static void showNoteDialog(LiveBroadcastPresenter grid, final Long streamId) {
        final Activity context = grid.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 2132017570);
        View contentView = context.getLayoutInflater().inflate(2131558574, null);
        final TextView editText = (EditText) contentView.findViewById(2131362723);
        grid.activity.getClass();
        String stored = ((ImageLoader) MainActivity.storage.preferences).getValue("PSVPP_" + streamId);
        if (!AppUtils.isNullOrEmpty(stored)) {
            editText.setText(stored);
        }
        builder.setPositiveButton(AppUtils.getString(2131952469), new MultiActionClickListener(grid, 1, editText, streamId)).setNegativeButton(AppUtils.getString(2131952460), new DialogDismissListener(22));
        builder.setView(contentView);
        Dialog noteDialog = builder.create();
        if (!context.isFinishing()) {
            noteDialog.show();
        }
    }

    /**
     * True only for a notice of "*" when the current user's status is "L". It reads currentUser
     * without a null check.
     */
    public static boolean isSpecialBroadcast(LiveRoom data) {
        return "*".equals(data.getNotice()) && "L".equals(AppSession.instance.currentUser.getStatus());
    }

    /**
     * A new page clears isPlaying, and page 0 also clears requestPending so previews can be
     * scheduled again once the fresh list arrives. The last argument tells the request whether
     * this is a later page.
     */
    @Override
    public final void loadPage(int pageOffset) {
        isPlaying = false;
        this.pageNumber = pageOffset;
        if (pageOffset == 0) {
            this.requestPending = false;
        }
        this.activity.getClass();
        ((ImageLoader) MainActivity.storage.requests).execute(this, 88, this.pageNumber > 0);
    }

    @Override
    public final void onPostExecute(MainActivity activity, int type, final ItemPayload result) {
        if (type == 88 && result.isEnabled()) {
            // Page 0 replaces the adapter contents; later pages append to them.
            boolean append = this.pageNumber > 0;
            final LiveRoom[] items = app.json.AppUtils.parseStreamArray(result.getExtras());
            AdAwareAdapter adapter = this.adapter;
            LiveRoom[] liveRooms = items;
            // Dedup runs only on later pages. For example, if the adapter holds hosts 5 and 7 and
            // the page brings 7 and 9, only 9 is appended.
            if (adapter.items != null && items != null && this.pageNumber > 0) {
                // skip rooms whose host is already listed in the adapter
                ArrayList<LiveRoom> filtered = new ArrayList<>();
                for (LiveRoom room : items) {
                    filtered.add(room);
                }
                ArrayList<Long> existingIds = new ArrayList<>();
                int i = 0;
                while (true) {
                    AdAwareAdapter current = this.adapter;
                    if (i >= current.items.length) {
                        break;
                    }
                    Object existingItem = current.getItem(i);
                    if (existingItem instanceof LiveRoom) {
                        existingIds.add(((LiveRoom) existingItem).getHostId());
                    }
                    i++;
                }
                if (existingIds.size() > 0) {
                    Iterator<LiveRoom> iterator = filtered.iterator();
                    while (iterator.hasNext()) {
                        if (existingIds.contains(iterator.next().getHostId())) {
                            iterator.remove();
                        }
                    }
                }
                LiveRoom[] filteredArray = new LiveRoom[filtered.size()];
                int index = 0;
                Iterator<LiveRoom> iterator2 = filtered.iterator();
                while (iterator2.hasNext()) {
                    filteredArray[index] = iterator2.next();
                    index++;
                }
                liveRooms = filteredArray;
            }
            // The adapter gets the filtered rooms, but loadRecords below is given the unfiltered
            // page.
            adapter.addItems(liveRooms, append);
            this.adapter.notifyDataSetChanged();
            int listType = this.listType;
            loadRecords(items, "broadcastlist", String.valueOf(listType));
            // For list type 4, rooms without metadata are split by topic: "M" goes to one list and
            // every other topic to the other. Each non-empty list is recorded under list type "5".
            if (listType == 4 && items != null && items.length > 0) {
                final ArrayList<LiveRoom> list1 = new ArrayList<>();
                final ArrayList<LiveRoom> list2 = new ArrayList<>();
                for (final LiveRoom broadcast : items) {
                    if (broadcast.getMetadata() == null) {
                        if ("M".equals(broadcast.getTopic())) {
                            list1.add(broadcast);
                        } else {
                            list2.add(broadcast);
                        }
                    }
                }
                if (list1.size() > 0) {
                    final LiveRoom[] maleArray = new LiveRoom[list1.size()];
                    for (int i = 0; i < list1.size(); i++) {
                        maleArray[i] = list1.get(i);
                    }
                    loadRecords(maleArray, "broadcastlist", String.valueOf(5));
                }
                if (list2.size() > 0) {
                    final LiveRoom[] femaleArray = new LiveRoom[list2.size()];
                    for (int i = 0; i < list2.size(); i++) {
                        femaleArray[i] = list2.get(i);
                    }
                    loadRecords(femaleArray, "broadcastlist", String.valueOf(5));
                }
            }
            // After a first page, previews are scheduled 100 ms later, once the grid has laid out
            // the new rooms.
            if (this.pageNumber == 0) {
                scheduleLoad(100);
            }
        }
        if (type == 103) {
            // Acts only on a successful reply whose first item matches the host being joined.
            // Stale replies for another host fall through to the failure check only.
            if (result.isEnabled() && this.currentBroadcast != null && this.currentBroadcast.getHostId().equals(Long.parseLong(String.valueOf(result.getItems()[0])))) {
                final BaseActivity context = this.context;
                // Any open broadcast screen is finished and its preview hidden before the new one
                // is launched.
                final LiveVideoBroadcastActivity liveActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
                if (liveActivity != null) {
                    if (!liveActivity.finishing) {
                        liveActivity.finish();
                    }
                    final LiveBroadcastScreen screen = liveActivity.screen;
                    if (screen != null) {
                        final PreviewOverlay layoutMetrics = screen.previewOverlay;
                        if (layoutMetrics != null) {
                            layoutMetrics.hidePreview(false);
                        }
                    }
                }
                // The reply may carry a fresh copy of the room; without one, pendingBroadcast
                // keeps its earlier value.
                final LiveRoom[] broadcastList = app.json.AppUtils.parseStreamArray(result.getExtras());
                if (broadcastList != null && broadcastList.length > 0) {
                    if (broadcastList[0].getCategory() != null) {
                        // Pre-increment, so counts 1 and 2 go on to canPlay, and on the third
                        // consecutive reply the counter resets and the join is abandoned, with the
                        // connection closed and dropped.
                        if (++this.failureCount > 2) {
                            this.failureCount = 0;
                            isPlaying = false;
                            StreamStarter droppedConnection = this.rtcConnection;
                            if (droppedConnection != null) {
                                try {
                                    if (droppedConnection.peer != null) {
                                        droppedConnection.peer.closePeer();
                                        droppedConnection.peer = null;
                                    }
                                    droppedConnection.active = true;
                                } catch (Exception exDropped) {
                                    CrashReporter.instance.logError(exDropped, true);
                                }
                                this.rtcConnection = null;
                            }
                            return;
                        }
                        this.pendingBroadcast = broadcastList[0];
                        // isAvailable is true unless the reply's fourth item reads "false". When
                        // canPlay refuses, nothing is launched.
                        if (!this.canPlay(this.pendingBroadcast, String.valueOf(result.getItems()[3]).equals("false") ^ true)) {
                            return;
                        }
                    } else {
                        // A room without a category inherits the current room's category and
                        // becomes the current room.
                        this.pendingBroadcast = broadcastList[0];
                        this.pendingBroadcast.setCategory(this.currentBroadcast.getCategory());
                        this.currentBroadcast = this.pendingBroadcast;
                    }
                }
                final LiveRoom pendingBroadcast = this.pendingBroadcast;
                if (pendingBroadcast != null && !AppUtils.isNullOrEmpty(pendingBroadcast.getSummary())) {
                    AppSession.instance.userProfile.getSettings().setLastSummary(this.pendingBroadcast.getSummary());
                }
                this.failureCount = 0;
                final Intent intent = new Intent(this.context, (Class<?>) LiveVideoBroadcastActivity.class);
                // The room and any connection reach the new activity through the shared
                // TaskHandler target map rather than through intent extras.
                intent.putExtra("MEMBER_BROADCAST_TYPE", 2);
                ((HashMap) TaskHandler.getInstance().target).put("BROADCAST", this.currentBroadcast);
                if (this.currentBroadcast.isModeOne()) {
                    AppSession.instance.userProfile.getSettings().setStreamFlag(this.currentBroadcast.isArchived());
                    StreamStarter rtcConnection = this.rtcConnection;
                    // A connection opened for a different stream id than the room's subtitle is
                    // closed and dropped. The matching grid item then takes the new summary and
                    // subtitle, so the tile matches the stream being joined.
                    if (rtcConnection != null && this.currentBroadcast.getSubtitle() != null && !this.currentBroadcast.getSubtitle().equals(rtcConnection.streamId)) {
                        rtcConnection.getClass();
                        try {
                            if (rtcConnection.peer != null) {
                                rtcConnection.peer.closePeer();
                                rtcConnection.peer = null;
                            }
                            rtcConnection.active = true;
                        } catch (Exception ex) {
                            CrashReporter.instance.logError(ex, true);
                        }
                        this.rtcConnection = null;
                        AdAwareAdapter adapter2 = this.adapter;
                        if (adapter2 != null && adapter2.getCount() > 0) {
                            for (final Object existing : this.adapter.items) {
                                if (existing instanceof LiveRoom) {
                                    LiveRoom room = (LiveRoom) existing;
                                    if (room.getHostId().equals(this.currentBroadcast.getHostId())) {
                                        room.setSummary(this.currentBroadcast.getSummary());
                                        room.setSubtitle(this.currentBroadcast.getSubtitle());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    ((HashMap) TaskHandler.getInstance().target).put("RTC_EXT_CONN", this.rtcConnection);
                }
                context.hideCookieMsgIfShowing();
                // Launched with request code 18.
                context.startActivityForResult(intent, 18);
            }
            // Any failed join clears isPlaying and closes the connection. Code 1021 additionally
            // shows a profile popup.
            if (!result.isEnabled()) {
                isPlaying = false;
                StreamStarter rtcConnection2 = this.rtcConnection;
                if (rtcConnection2 != null) {
                    try {
                        if (rtcConnection2.peer != null) {
                            rtcConnection2.peer.closePeer();
                            rtcConnection2.peer = null;
                        }
                        rtcConnection2.active = true;
                    } catch (Exception ex2) {
                        CrashReporter.instance.logError(ex2, true);
                    }
                    this.rtcConnection = null;
                }
                if (result.getCount() != null && result.getCount() == 1021) {
                    final BaseActivity view2 = this.activity;
                    final LiveBroadcastPresenter liveBroadcastPresenter2 = this;
                    try {
                        View contentView;
                        // The first popup builds a dialog that does not block touches outside,
                        // watches them, does not dim and is centered. Later popups reuse it, hide
                        // it if it is showing and cancel pending handler callbacks so an earlier
                        // timer cannot close the new one.
                        if (liveBroadcastPresenter2.loadingDialog == null) {
                            int style = 2132017573;
                            liveBroadcastPresenter2.loadingDialog = new ViewDialog(view2, style);
                            contentView = view2.getViewFromLayout(2131558610, null);
                            ViewDialog dialog = liveBroadcastPresenter2.loadingDialog;
                            Window bottomSheetWindow = dialog.getWindow();
                            bottomSheetWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            bottomSheetWindow.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                            bottomSheetWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            WindowManager.LayoutParams wlp = bottomSheetWindow.getAttributes();
                            wlp.windowAnimations = style;
                            wlp.gravity = Gravity.CENTER;
                            bottomSheetWindow.setAttributes(wlp);
                        } else {
                            contentView = liveBroadcastPresenter2.loadingDialog.contentView;
                            if (liveBroadcastPresenter2.loadingDialog.isShowing()) {
                                liveBroadcastPresenter2.loadingDialog.hide();
                            }
                            if (liveBroadcastPresenter2.handler == null) {
                                liveBroadcastPresenter2.handler = new Handler();
                            }
                            liveBroadcastPresenter2.handler.removeCallbacksAndMessages(null);
                        }
                        liveBroadcastPresenter2.loadingDialog.setContentView(contentView);
                        Order person = null;
                        // The profile comes from the reply's "data" object, or else from the
                        // current room's category. With neither, only the reply label is shown.
                        if (!result.getExtras().isNull("data")) {
                            person = app.json.AppUtils.parsePerson(result.getExtras().getJSONObject("data"));
                        } else {
                            if (liveBroadcastPresenter2.currentBroadcast == null) {
                                view2.showMsg(result.getLabel());
                                return;
                            }
                            person = liveBroadcastPresenter2.currentBroadcast.getCategory();
                        }
                        final ImageView avatarView = (ImageView) contentView.findViewById(2131364817);
                        final TextView nameView = (TextView) contentView.findViewById(2131364816);
                        final TextView cityView = (TextView) contentView.findViewById(2131364814);
                        final TextView messageView = (TextView) contentView.findViewById(2131364813);
                        PurchaseCallback.getInstance().getClass();
                        PurchaseCallback.loadImageFromPerson(avatarView, person);
                        ViewHelper.applyTextOptions(nameView);
                        ViewHelper.enableMarquee(nameView);
                        nameView.setText(AppUtils.formatDisplayName(person.getName(), person.getAge(), person.isAccessible()));
                        String description = null;
                        if (!AppUtils.isNullOrEmpty(person.getMessage())) {
                            description = person.getMessage();
                        }
                        // For example, message "Hi" and city "Rome" give "Hi, Rome"; with no city
                        // only the message is shown, which may be null.
                        cityView.setText(!AppUtils.isNullOrEmpty(person.getCity()) ? (!AppUtils.isNullOrEmpty(description) ? description + ", " : "") + person.getCity() : description);
                        messageView.setText(result.getLabel());
                        liveBroadcastPresenter2.loadingDialog.show();
                        if (liveBroadcastPresenter2.handler == null) {
                            liveBroadcastPresenter2.handler = new Handler();
                        }
                        // The popup is handed to UiTask kind 3, posted 2.4 seconds after showing.
                        liveBroadcastPresenter2.handler.postDelayed(new UiTask(liveBroadcastPresenter2, 3), 2400L);
                    } catch (Exception ex3) {
                        // If the popup cannot be built, the reply label is still shown as a plain
                        // message.
                        view2.showMsg(result.getLabel());
                        CrashReporter.instance.logError(ex3, true);
                    }
                }
            }
        }
    }

    /**
     * Builds request URLs. For type 103, params 5, 7 and 9 give
     * "?profileId=5&broadcastId=7&streamId=9" after the base path, plus the inviter when one is
     * set. Type 88 gets the page query with filters, and any other type gets null.
     */
    @Override
    public final String onPreExecute(MainActivity state, int method, Object... params) {
        if (method == 103) {
            StringBuilder builder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953125, new Object[0], builder, "?profileId=");
            builder.append(params[0]);
            builder.append("&broadcastId=");
            builder.append(params[1]);
            builder.append("&streamId=");
            builder.append(params[2]);
            String base = builder.toString();
            if (this.inviterId != null) {
                return StringMathUtils.newBuilderPair(base, "&inviterProfileId=").append(this.inviterId).toString();
            }
            return base;
        }
        if (method != 88) {
            return null;
        }
        StringBuilder builder2 = StringMathUtils.newBuilderPair(AppUtils.getString(2131953126) + "?" + buildPageQuery(), "&searchType=");
        String fullUrl = builder2.append(this.listType).toString();
        // In one package build, list types 1 and 2 always add a gender filter.
        if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
            if (this.listType == 1) {
                fullUrl = StringMathUtils.concatPair(fullUrl, "&gender=F");
            } else if (this.listType == 2) {
                fullUrl = StringMathUtils.concatPair(fullUrl, "&gender=M");
            }
        }
        // Each flag counts only when its text is "true", ignoring case. Both gender filters can be
        // appended together.
        if (params.length > 0 && Boolean.valueOf(String.valueOf(params[0])).booleanValue()) {
            fullUrl = StringMathUtils.concatPair(fullUrl, "&gender=F");
        }
        if (params.length > 1 && Boolean.valueOf(String.valueOf(params[1])).booleanValue()) {
            fullUrl = StringMathUtils.concatPair(fullUrl, "&gender=M");
        }
        if (params.length > 2 && Boolean.valueOf(String.valueOf(params[2])).booleanValue()) {
            fullUrl = StringMathUtils.newBuilderPair(fullUrl, "&countryCode=").append(AppSession.instance.currentUser.getCity()).toString();
        }
        // For example, list type 3 with fewer than four params returns the URL unchanged, while
        // list type 10 always gets onlyGames.
        if (this.listType != 10 && (params.length <= 3 || !Boolean.valueOf(String.valueOf(params[3])).booleanValue())) {
            return fullUrl;
        }
        return StringMathUtils.concatPair(fullUrl, "&onlyGames=true");
    }

    /**
     * Gates a join and returns false whenever it shows a refusal, dialog or prompt instead. The
     * first gate passes when the room has no announcement, when its announcement equals the user's
     * identifier, or when the room is special. Each refusing path clears isPlaying.
     */
    public final boolean canPlay(final LiveRoom broadcast, final boolean isAvailable) {
        boolean isHost = AppUtils.isNullOrEmpty(broadcast.getAnnouncement()) || broadcast.getAnnouncement().equals(AppSession.instance.currentUser.getIdentifier());
        final BaseActivity context = this.context;
        if (!isHost && !isSpecialBroadcast(broadcast)) {
            isPlaying = false;
            context.showToast(AppUtils.getString(2131951927));
            return false;
        }
        // Set before the later gates, so currentBroadcast holds this room even when they return
        // false.
        this.currentBroadcast = broadcast;
        // A group room (metadata with an id) that is neither archived, owned by the current user nor
        // locked asks for confirmation instead of joining, the flags PulseAnimator shows.
        if (!isSpecialBroadcast(broadcast) && broadcast.getMetadata() != null && broadcast.getMetadata().getId() != null && !broadcast.getMetadata().getArchived() && !broadcast.getMetadata().isOwnedByCurrentUser() && !broadcast.getMetadata().getLocked()) {
            isPlaying = false;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, 2132017570);
                builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 9)).setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(23));
                Dialog dialog5 = builder.setTitle(AppUtils.getString(2131952461)).setMessage(AppUtils.getString(2131951977)).create();
                if (!context.isFinishing()) {
                    dialog5.show();
                }
            } catch (Throwable throwable) {
                CrashReporter.instance.logError(throwable, true);
            }
            return false;
        }
        // A non-special, active room not yet prompted, when the caller reports it unavailable,
        // sends command 413 for the parent id through the shared ChatCommandHandler. It registers
        // this presenter for the answer, shows a snack bar and defers the join.
        if (!isSpecialBroadcast(broadcast) && !shownIds.contains(broadcast.getRoomId()) && !isAvailable && broadcast.isActive()) {
            if (this.promptHelper == null) {
                this.promptHelper = new ChatCommandHandler(context);
            }
            ChatCommandHandler promptHelper = this.promptHelper;
            promptHelper.session = this;
            StreamTabController.INSTANCE.presenter = this;
            isPlaying = false;
            promptHelper.sendToServer(broadcast.getParentId(), "", 413);
            context.showSnackBar(2131952062);
            return false;
        }
        return true;
    }

    /**
     * For mode-one rooms with streaming allowed, the RtcManager generation is bumped and a new
     * connection is started before request 103 is sent, so the connection is set up while the
     * server answers. Otherwise any previous reference is cleared. currentBroadcast must be set;
     * any throwable is logged and no request is sent.
     */
    public final void requestJoin(Long profileId, Long broadcastId, Long streamId, boolean active) {
        try {
            if (this.currentBroadcast.isModeOne() && AppSession.instance.userProfile.getSettings().isStreamingAllowed()) {
                RtcManager.getInstance().generation++;
                StreamStarter rtcConnection = new StreamStarter();
                rtcConnection.extra = new Object();
                this.rtcConnection = rtcConnection;
                this.rtcConnection.start(this.currentBroadcast, new GameCallbacks(this, 3));
            } else {
                this.rtcConnection = null;
            }
            this.activity.getClass();
            ((ImageLoader) MainActivity.storage.requests).execute(this, 103, true, String.valueOf(profileId), String.valueOf(broadcastId), String.valueOf(streamId), String.valueOf(active));
        } catch (Throwable throwable) {
            CrashReporter.instance.logError(throwable, true);
        }
    }

    /**
     * Selects the grid room for this host first. Its room id is used only when its parent id
     * equals streamId; otherwise the broadcast id is left null.
     */
    public final void joinBroadcast(final Long streamId) {
        selectItemById(streamId);
        if (this.currentBroadcast != null && streamId.equals(this.currentBroadcast.getParentId())) {
            requestJoin(streamId, this.currentBroadcast.getRoomId(), this.currentBroadcast.getParentId(), true);
        } else {
            requestJoin(streamId, null, streamId, true);
        }
    }

    /**
     * Synchronized so overlapping taps see a consistent busyCount. For example, the fourth blocked
     * tap in a row shows the reminder toast.
     */
    public final synchronized void startPlayback(LiveRoom item, boolean navigate) {
        try {
            this.failureCount = 0;
            if (navigate && isPlaying) {
                this.busyCount++;
                if (this.busyCount > 3) {
                    this.context.showToast("You are already playing a stream. If not, please refresh your page or restart app");
                }
            } else {
                this.busyCount = 0;
                LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
                // If a broadcast screen is already hosting or active, the user must confirm before
                // leaving it.
                if (activity != null && (activity.screen.isHost() || activity.screen.isActive())) {
                    showJoinConfirmDialog(item);
                } else {
                    playBroadcast(item);
                }
            }
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final void showJoinConfirmDialog(final LiveRoom broadcast) {
        final BaseActivity context = this.context;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, 2132017570);
            // Confirming hands the room to DialogClickListener2; cancelling dismisses the dialog.
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogClickListener2(this, broadcast, 0)).setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(21));
            builder.setMessage(AppUtils.getString(2131952118));
            if (!context.isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable throwable) {
            CrashReporter.instance.logError(throwable, true);
        }
    }

    /**
     * isPlaying is raised before any check, and each refusal lowers it again.
     */
    public final void playBroadcast(LiveRoom item) {
        isPlaying = true;
        this.activity.getWebSocket().connect(null);
        final Long streamId = item.getHostId();
        Long lastConnect = (Long) lastRequestTimes.get(streamId);
        // refuse a new join to the same stream within 15 seconds
        if (lastConnect != null && DateUtils.currentTimeMillis() - lastConnect < 15000L) {
            isPlaying = false;
            String msg = AppUtils.getString(2131953070);
            this.context.showToast(msg);
            return;
        }
        if (this.inviterId == null && !canPlay(item, false)) {
            return;
        }
        // The room and parent ids come from currentBroadcast, which canPlay or an earlier
        // selection set, while the host id comes from the tapped item.
        this.requestJoin(item.getHostId(), this.currentBroadcast.getRoomId(), this.currentBroadcast.getParentId(), false);
    }

    /**
     * Runs previews now when delay is 0, or posts ActionRunnable kind 2 after the delay. It does
     * nothing for one package build, when pageLimit is below 1, or while a request is already
     * pending. The lock on the grid keeps two callers from both passing the pending check.
     */
    public final void scheduleLoad(int delay) {
        try {
            if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
                synchronized (this.gridView5) {
                    if (this.pageLimit >= 1) {
                        if (this.requestPending) {
                            return;
                        }
                        this.requestPending = true;
                        if (delay == 0) {
                            InlinePreviewManager.getInstance().checkAndShow();
                        } else {
                            Runnable updater = new ActionRunnable(2);
                            this.gridView5.postDelayed(updater, delay);
                        }
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Takes the first room whose host id matches. When none matches, currentBroadcast is left
     * unchanged.
     */
    public final void selectItemById(Long streamId) {
        if (this.adapter != null && this.adapter.getCount() > 0) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                Object item = this.adapter.getItem(i);
                if (item instanceof LiveRoom) {
                    LiveRoom room = (LiveRoom) item;
                    if (streamId.equals(room.getHostId())) {
                        this.currentBroadcast = room;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void onScrolled(int firstVisibleItem, int visibleItemCount) {
    }

    /**
     * Outside one package build, state 0 schedules previews at once and state 1 clears the pending
     * flag so the next state 0 can schedule again.
     */
    @Override
    public final void onScrollState(int scrollState) {
        if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
            if (scrollState == 0) {
                scheduleLoad(0);
            } else if (scrollState == 1) {
                this.requestPending = false;
            }
        }
    }
}
