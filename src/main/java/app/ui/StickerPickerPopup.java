/*
 * Builds and shows a sticker and reaction picker as a dialog placed at given screen offsets, with
 * a row of quick reactions, a sticker grid and a floating bar of action buttons. show stores the
 * mode, target member and callback, computes pixel sizes once, then either creates the dialog or
 * refreshes the existing one, and ends in showDialog, which places the window and slides the
 * reaction bar in. Sticker lists come from comma-separated strings in the app preferences, and
 * recent picks kept under two history keys (reactions, and "bravo" for mode 4) are moved to the
 * front. onStickerSelected dismisses the dialog, records the pick in the matching history and
 * hands the sticker to the callback. Several steps catch exceptions and log them to CrashReporter
 * instead of throwing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import pl.droidsonroids.gif.GifImageView;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;
import com.mobile.eris.custom.sparkbutton.helpers.CircleView;
import com.mobile.eris.custom.sparkbutton.helpers.DotsView;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.ProfileBundle2;

import app.storage.ImageLoader;
import app.dialog.AppTask;
import app.dialog.ClickHandler;
import app.dialog.TaskRunnable;
import app.dialog.TouchDispatcher;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dispatch.TaskDispatcher;
import app.gifts.ActionDispatcher;
import R.LiveStreamController;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.GridPager;
import app.ui4.LoadCallback;
import app.widget.ScaleButton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance keeps its dialog, sizes and cached sticker lists between show calls, so later calls
 * reuse them; adapter and pageNumber come from GridPager.
 */
public final class StickerPickerPopup extends GridPager {

    /**
     * Null until the first show; later shows reuse the same dialog and only refresh its content.
     */
    public StickerDialog dialog;
    public final BaseActivity activity;
    public final MainActivity mainActivity;
    public LoadCallback callback;
    /**
     * padding, cellSize and iconSize are pixel values set by computeSizes; cellSize still being 0
     * is how show knows sizes have not been computed yet.
     */
    public int padding;
    public int cellSize;
    public int iconSize;
    public int popupWidth;
    public int popupHeight;
    /**
     * Starts at 7 and is changed to 5 by computeSizes when the mode is 4.
     */
    public int columns = 7;
    public View reactionView;
    /**
     * 4 selects the bravo layout and history; 1 and 2 also show the floating reaction bar; 2 and 4
     * get the alternate window background.
     */
    public int mode;

    public String[] stickerList;
    public AlertDialog alert;
    /**
     * The array is final but its contents are rewritten once by computeSizes to carry a
     * "/stickers/grp1/" prefix, so every later comparison and URL uses the prefixed paths.
     */
    public final String[] defaultStickers = {"v1_x11.png", "v1_o66.png", "v1_o40.png",
            "v1_l14.png", "v1_o58.png", "v1_l10.png", "v1_a6.png"};
    /**
     * Created lazily in setupGrid; together with dismissTask it lets show re-post the same delayed
     * task in mode 4.
     */
    public Handler handler;
    public Member item;
    public boolean animating;
    public TaskRunnable dismissTask;
    /**
     * Filtered union of the stored sticker groups; built on the first non-bravo buildStickerList
     * call and reused afterwards, so later preference changes are not picked up by this instance.
     */
    public String[] groupStickers;

    public StickerPickerPopup(BaseActivity activity) {
        this.activity = activity;
        // Requires TaskHandler's current context to be a MainActivity; any other activity type
        // makes this cast throw.
        this.mainActivity = (MainActivity) TaskHandler.getInstance().context;
    }

    /**
     * Applies the current column count and shows the grid; the handler and delayed task are
     * created only on the first call, so repeated calls do not stack extra 6-second tasks.
     */
    public static void setupGrid(StickerPickerPopup popup, GridView gridView) {
        gridView.setNumColumns(popup.columns);
        gridView.setVisibility(View.VISIBLE);
        if (popup.handler == null) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, such as the UI thread.
            popup.handler = new Handler();
            Handler handler = popup.handler;
            TaskRunnable taskRunnable = new TaskRunnable(popup, 14);
            popup.dismissTask = taskRunnable;
            handler.postDelayed(taskRunnable, 6000);
        }
        // A dialog keeps one dismiss listener, so this one is replaced whenever showDialog later
        // sets its own.
        popup.dialog.setOnDismissListener(new DismissListener(popup, 0));
        gridView.setOnTouchListener(new TouchDispatcher(popup, 3));
    }

    /**
     * Any Throwable, including one from the callback, is logged here and never reaches the caller.
     */
    public static void onStickerSelected(StickerPickerPopup popup, ImageView imageView, String sticker) {
        try {
            // The burst animation over the tapped sticker is skipped inside the live broadcast
            // screen.
            if (imageView != null && !(imageView.getContext() instanceof LiveVideoBroadcastActivity)) {
                popup.showTooltip(imageView);
            }
            popup.dialog.dismiss();
            // Mode 4 picks go to the bravo history (30 entries), all other modes to the reaction
            // history (20 entries).
            if (popup.mode != 4) {
                popup.saveReactionHistory(sticker);
            } else if (popup.mode == 4) {
                popup.saveBravoHistory(sticker);
            }
            if (popup.callback != null) {
                popup.callback.onSuccesfull(sticker, 0);
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Drops every entry whose text contains "group_icon"; for example {"a.png",
     * "x_group_icon.png", "b.png"} becomes {"a.png", "b.png"}, keeping the original order.
     */
    public static String[] filterGroupIcons(String[] entries) {
        // A null or zero-length input yields null rather than an empty array, so callers that read
        // .length must not receive one.
        if (entries == null || entries.length <= 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (String entry : entries) {
            if (!entry.contains("group_icon")) {
                arrayList.add(entry);
            }
        }
        String[] result = new String[arrayList.size()];
        int i = 0;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            result[i] = (String) it.next();
            i++;
        }
        return result;
    }

    /**
     * Synchronized so two overlapping calls cannot interleave their writes to mode, callback and
     * item or build two dialogs.
     */
    public final synchronized void show(int x, int y, int popupHeight, int mode, Member item, LoadCallback loadCallback) {
        GridView gridView;
        try {
            this.mode = mode;
            this.popupHeight = popupHeight;
            this.callback = loadCallback;
            this.item = item;
            // Runs after this.mode is set because computeSizes reads the mode to pick the width
            // share and column count.
            if (this.cellSize == 0) {
                this.computeSizes();
            }
            boolean initialShow = true;
            // Refresh path: the dialog already exists, so only height, visibility and items change
            // and initialShow becomes false to skip the one-time window setup.
            if (this.dialog != null) {
                if (this.mode == 4 && this.handler != null) {
                    // Re-posts the delayed task kept from setupGrid; nothing here removes an
                    // earlier pending post first.
                    this.handler.postDelayed(this.dismissTask, 6000);
                }
                View contentView = this.dialog.contentView;
                gridView = (GridView) contentView.findViewById(2131364470);
                gridView.getLayoutParams().height = this.popupHeight;
                gridView.setLayoutParams(gridView.getLayoutParams());
                // In non-bravo modes the grid starts hidden and the quick-reaction row filled by
                // loadStickers is what the user sees first.
                if (this.mode != 4) {
                    gridView.setVisibility(View.GONE);
                }
                this.loadStickers(contentView, gridView);
                this.adapter.notifyDataSetChanged();
                gridView.setSelection(0);
                initialShow = false;
            } else {
                // First show: the dialog is built around a freshly inflated view whose setup runs
                // later from a posted task, so no grid is touched here.
                View contentView2 = this.createContentView();
                if (contentView2 != null) {
                    this.dialog = new StickerDialog(activity, 2132017570);
                    this.dialog.setContentView(contentView2);
                }
                gridView = null;
            }
            // Non-bravo popups are one row tall, about 1.1 cells: a cellSize of 113 gives
            // Math.round(124.3) = 124 px.
            if (mode != 4) {
                if (mode == 2) {
                    this.dialog.getWindow().setBackgroundDrawable(this.activity.getDrawable(2131231676));
                }
                this.showDialog(x, y, initialShow, Math.round(((float) this.cellSize) * 1.1f));
                return;
            }
            // Bravo mode always uses the alternate background and the caller's popupHeight instead
            // of a one-row height.
            this.dialog.getWindow().setBackgroundDrawable(this.activity.getDrawable(2131231676));
            this.showDialog(x, y, initialShow, popupHeight);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Example for a 1080 px wide screen with 4 dp = 12 px: popupWidth = round(1080 × 0.9) = 972,
     * usable 960, iconSize = 960/8 − 12 = 108, cellSize = 960/7 − 24 = 113. In mode 4: popupWidth
     * 810, usable 798, iconSize 87, cellSize = 798/5 − 24 = 135.
     */
    public final void computeSizes() {
        // Prefixes the default names in place; this runs only while cellSize is 0, so the prefix
        // is added once per instance.
        for (int i = 0; i < this.defaultStickers.length; i++) {
            this.defaultStickers[i] = "/stickers/grp1/" + this.defaultStickers[i];
        }
        Point screenSize = AppUtils.getScreenSize(this.activity);
        this.padding = AppUtils.dpToPx(this.activity, 4);
        int inset = AppUtils.dpToPx(this.activity, 4);
        float widthShare = 0.9f;
        if (this.mode == 4) {
            widthShare = 0.75f;
            this.columns = 5;
        }
        this.popupWidth = Math.round(((float) screenSize.x) * widthShare);
        int usableWidth = this.popupWidth - inset;
        // iconSize always divides by 8 (seven reactions plus the "more" button in the quick row),
        // while cellSize divides by the grid's column count and subtracts padding on both sides.
        this.iconSize = (usableWidth / 8) - this.padding;
        this.cellSize = (usableWidth / this.columns) - (this.padding * 2);
    }

    /**
     * buildStickerList must run first: in mode 4 buildBravoList reorders the stickerList it
     * produced, and only then is the final array handed to the adapter.
     */
    public final void loadStickers(View containerView, GridView gridView) {
        try {
            this.stickerList = this.buildStickerList();
            if (mode != 4) {
                populateReactionRow(containerView, gridView);
            } else if (mode == 4) {
                // Replaces the grp5-only list with the same stickers, recent bravo picks first.
                this.stickerList = this.buildBravoList();
            }
            this.adapter.setItems(this.stickerList);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void loadPage(int page) {
        this.pageNumber = page;
    }

    // Moves the emoji to the front of the stored history, keeping at most 30 entries.
    public final synchronized void saveBravoHistory(String emoji) {
        // Example: stored "a,b,c" and emoji "b": "b," is found and removed, leaving "a,c", and the
        // saved value becomes "b,a,c". An empty stored history saves just the emoji.
        VersusRoundController appState = MainActivity.appState;
        String history = ((ImageLoader) appState.preferences).getString("BRAVO_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(history)) {
            if (history.contains(emoji)) {
                String withComma = emoji + ",";
                history = history.replace(history.indexOf(withComma) == -1 ? emoji : withComma, "");
            }
            if (!AppUtils.isEmpty(history)) {
                emoji = emoji + "," + history;
            }
            // When the new list has more than 30 entries, only the last comma-separated entry is
            // cut off.
            if (emoji.split(",").length > 30) {
                emoji = emoji.substring(0, emoji.lastIndexOf(","));
            }
        }
        ((ImageLoader) appState.preferences).putString("BRAVO_EMOJI_HISTORY", emoji);
    }

    // Moves the emoji to the front of the stored history, keeping at most 20 entries.
    public final synchronized void saveReactionHistory(String emoji) {
        VersusRoundController appState = MainActivity.appState;
        // Same move-to-front rule as the bravo history, with a 20-entry cap: stored "x,y" plus
        // emoji "z" saves "z,x,y".
        String history = ((ImageLoader) appState.preferences).getString("REACTION_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(history)) {
            if (history.contains(emoji)) {
                String withComma = emoji + ",";
                history = history.replace(history.indexOf(withComma) == -1 ? emoji : withComma, "");
            }
            if (!AppUtils.isEmpty(history)) {
                emoji = emoji + "," + history;
            }
            if (emoji.split(",").length > 20) {
                emoji = emoji.substring(0, emoji.lastIndexOf(","));
            }
        }
        ((ImageLoader) appState.preferences).putString("REACTION_EMOJI_HISTORY", emoji);
    }

    // Default stickers first, then the group stickers; recent reactions are moved to the front.
    public final String[] buildStickerList() {
        // Mode 4 returns only the filtered grp5 group and ignores defaults and history. Other
        // modes return defaults, then group stickers, reordered by reaction history.
        String[] history = null;
        if (this.mode == 4) {
            return filterGroupIcons(((ImageLoader) MainActivity.appState.preferences)
                    .getString("STICKER_GROUP_ITEM_PREFIX_grp5").split(","));
        }
        // Concatenates the five group strings as stored and splits the result on commas; the grp1
        // to grp5 order here sets the grid order.
        if (this.groupStickers == null) {
            VersusRoundController appState = MainActivity.appState;
            String groups = ((ImageLoader) appState.preferences).getString("STICKER_GROUP_ITEM_PREFIX_grp1")
                    + ((ImageLoader) appState.preferences).getString("STICKER_GROUP_ITEM_PREFIX_grp3")
                    + ((ImageLoader) appState.preferences).getString("STICKER_GROUP_ITEM_PREFIX_grp4")
                    + ((ImageLoader) appState.preferences).getString("STICKER_GROUP_ITEM_PREFIX_grp2")
                    + ((ImageLoader) appState.preferences).getString("STICKER_GROUP_ITEM_PREFIX_grp5");
            this.groupStickers = filterGroupIcons(groups == null ? null : groups.split(","));
        }
        // The merged array is sized by the group list, and a group sticker equal to any default is
        // skipped so it is not listed twice.
        int total = this.groupStickers.length;
        String[] merged = new String[total];
        int i = 0;
        for (String sticker : this.defaultStickers) {
            merged[i] = sticker;
            i++;
        }
        String[] groups = this.groupStickers;
        int length = groups.length;
        for (int groupIndex = 0; groupIndex < length; groupIndex++) {
            String groupSticker = groups[groupIndex];
            String[] defaults = this.defaultStickers;
            int length2 = defaults.length;
            int defaultIndex = 0;
            while (true) {
                if (defaultIndex >= length2) {
                    merged[i] = groupSticker;
                    i++;
                    break;
                }
                String defaultSticker = defaults[defaultIndex];
                if (groupSticker.equals(defaultSticker)) {
                    break;
                }
                defaultIndex++;
            }
        }
        String reactionHistory = ((ImageLoader) MainActivity.appState.preferences).getString("REACTION_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(reactionHistory)) {
            history = reactionHistory.split(",");
        }
        // Example: merged [A, B, C, D] and history [C] give [C, A, B, D]; history entries come
        // first and merged stickers already in the history are skipped.
        if (history != null && history.length > 0) {
            String[] ordered = new String[total];
            int n = 0;
            for (String recent : history) {
                ordered[n] = recent;
                n++;
            }
            for (int index = 0; index < total; index++) {
                String sticker = merged[index];
                int historyIndex = 0;
                while (true) {
                    if (historyIndex >= history.length) {
                        // Entries past the array size are dropped, so the result never grows
                        // beyond the group list's length.
                        if (n < total) {
                            ordered[n] = sticker;
                            n++;
                        }
                        break;
                    }
                    if (sticker.equals(history[historyIndex])) {
                        break;
                    }
                    historyIndex++;
                }
            }
            return ordered;
        }
        return merged;
    }

    /**
     * Only modes 1 and 2 react, and only to 'S' (show) and 'H' (hide); any other mode or action
     * does nothing.
     */
    public final void showReactionBar(int y, int x, char action) {
        BaseActivity activity = this.activity;
        try {
            if ((this.mode == 1 || this.mode == 2) && (action == 'S' || action == 'H')) {
                Point point = AppUtils.getScreenSize(activity);
                ViewGroup viewGroup = (ViewGroup) activity.findViewById(2131362554);
                // Showing again detaches the existing bar so a fresh one is inflated with current
                // sizes and listeners.
                if (action == 'S' && this.reactionView != null && this.reactionView.getParent() != null) {
                    viewGroup.removeView(this.reactionView);
                    this.reactionView = null;
                }
                if (this.reactionView == null) {
                    this.reactionView = activity.getViewFromLayout(Integer.valueOf(2131558832), null);
                    View findViewById = this.reactionView.findViewById(2131364473);
                    ImageView imageView = (ImageView) this.reactionView.findViewById(2131362272);
                    ImageView imageView2 = (ImageView) this.reactionView.findViewById(2131362260);
                    ImageView imageView3 = (ImageView) this.reactionView.findViewById(2131362947);
                    // Example with iconSize 108 and padding 12: each of the four buttons is 96 ×
                    // 96 px with round(12 × 1.5) = 18 px padding on every side.
                    int buttonSize = this.iconSize - this.padding;
                    int buttonPadding = (int) Math.round(((double) this.padding) * 1.5d);
                    findViewById.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
                    imageView2.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
                    imageView3.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
                    findViewById.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    imageView.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    imageView2.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    imageView3.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    findViewById.setOnClickListener(new OverlayEntry(this, 0));
                    // One DragListener instance is shared by the bar and all four buttons, so a
                    // drag works wherever the touch starts.
                    DragListener dragListener = new DragListener(this, 0, viewGroup, point);
                    this.reactionView.setOnTouchListener(dragListener);
                    findViewById.setOnTouchListener(dragListener);
                    imageView2.setOnTouchListener(dragListener);
                    imageView.setOnTouchListener(dragListener);
                    imageView3.setOnTouchListener(dragListener);
                    // Button bindings depend on item and the activity type, both taken from the
                    // latest show call.
                    this.bindReactionButtons(imageView, imageView2, imageView3);
                }
                // If no bar existed, 'H' first inflates one and then runs the hide animation on
                // it.
                if (action == 'H') {
                    animateHide(viewGroup, point);
                }
                if (action == 'S') {
                    this.animating = false;
                    ViewHelper.addViewQuietly(viewGroup, this.reactionView);
                    // measure(0, 0) uses unspecified specs so the bar's natural height is known
                    // before it is positioned above y with a 10 dp gap.
                    this.reactionView.measure(0, 0);
                    // The bar starts at the screen's right edge and slides to x in 168 ms.
                    this.reactionView.setX((float) point.x);
                    this.reactionView.setY((float) (y - this.reactionView.getMeasuredHeight() - AppUtils.dpToPx(10)));
                    ViewAnimatorBuilder viewAnimatorBuilder = new ViewAnimatorBuilder(this.reactionView);
                    viewAnimatorBuilder.setDuration(168);
                    viewAnimatorBuilder.putPropertyValue(View.X, (float) x);
                    viewAnimatorBuilder.start();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Slides the bar back to the screen's right edge over 300 ms; the end listener receives the
     * parent group the bar was added to.
     */
    public final void animateHide(ViewGroup viewGroup, Point point) {
        ViewAnimatorBuilder viewAnimatorBuilder = new ViewAnimatorBuilder(this.reactionView);
        viewAnimatorBuilder.setDuration(300);
        viewAnimatorBuilder.putPropertyValue(View.X, (float) point.x);
        viewAnimatorBuilder.addListener(new AnimationEndListener(this, viewGroup, 0));
        viewAnimatorBuilder.start();
    }

    /**
     * Returns null when inflation fails, after logging; show then creates no dialog.
     */
    public final View createContentView() {
        try {
            View inflate = this.activity.getViewFromLayout(Integer.valueOf(2131558830), null);
            // post defers the content setup until the view's message queue runs it, after this
            // method has returned the view.
            inflate.post(new TaskDispatcher(this, inflate, 17));
            return inflate;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    // Recent bravo emojis first, then the remaining stickers that are not among them.
    public final String[] buildBravoList() {
        // Reads this.stickerList, so loadStickers must assign it before calling this.
        String[] history = null;
        String loadStringEmoji = ((ImageLoader) MainActivity.appState.preferences).getString("BRAVO_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(loadStringEmoji)) {
            history = loadStringEmoji.split(",");
        }
        int total = this.stickerList.length;
        String[] ordered = new String[total];
        int count = 0;
        // Example: history [X, Y] and stickerList [A, X, B] give [X, Y, A]: history first, X
        // skipped as already present, and B dropped because the array is full.
        if (history != null && history.length > 0) {
            int length = history.length;
            int index = 0;
            while (index < length) {
                ordered[count] = history[index];
                index++;
                count++;
            }
        }
        outer:
        for (String sticker : this.stickerList) {
            // The output length equals stickerList's length, so a long history can push later
            // stickers out entirely.
            if (count >= total) {
                break;
            }
            if (history != null && history.length > 0) {
                for (String recent : history) {
                    if (sticker.equals(recent)) {
                        continue outer;
                    }
                }
            }
            ordered[count] = sticker;
            count++;
        }
        return ordered;
    }

    /**
     * Only acts when a member is set and the popup belongs to the live broadcast screen; otherwise
     * the buttons keep the layout's defaults and get no click handlers here.
     */
    public final void bindReactionButtons(ImageView imageView, ImageView imageView2, ImageView imageView3) {
        if (this.item != null && (this.activity instanceof LiveVideoBroadcastActivity)) {
            if (!AppUtils.isEmpty(this.item.getUserName())) {
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.activity;
                LiveStreamController liveStreamController = liveVideoBroadcastActivity.getLiveStreamController();
                // The cache is keyed by the member's getJoinedAt value, not by user name.
                ProfileBundle2 cachedUser = (ProfileBundle2) LiveStreamController.userCache.get(this.item.getJoinedAt());
                // The translation button is marked while the member's messages are translated.
                if (!(cachedUser == null || cachedUser.getDetails() == null || !cachedUser.getDetails().isHidden())) {
                    imageView.setBackgroundResource(2131231703);
                }
                imageView.setOnClickListener(new ActivityClickListener(this, liveVideoBroadcastActivity, 0));
                imageView2.setOnClickListener(new OverlayEntry(this, 1));
                imageView3.setOnClickListener(new ActivityClickListener(this, liveVideoBroadcastActivity, 1));
                return;
            }
            // Without a user name the first two buttons are hidden while the third stays visible.
            imageView.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
        }
    }

    // Fills the quick-reaction row with up to 7 recent reactions, padded with the defaults, plus a "more" button.
    public final void populateReactionRow(View view, GridView gridView) {
        // Clears the row first so repeated shows do not add a second set of views.
        Context context = activity;
        LinearLayout linearLayout = view.findViewById(2131364472);
        linearLayout.removeAllViews();
        String history = ((ImageLoader) MainActivity.appState.preferences).getString("REACTION_EMOJI_HISTORY");
        String[] recent = AppUtils.isEmpty(history) ? null : history.split(",");
        String[] row = new String[7];
        int i = 0;
        // Example: history [R1, R2] and defaults D1..D7 give [R1, R2, D1, D2, D3, D4, D5]; if R2
        // equals D1, D1 is skipped and the row ends with D6.
        if (recent != null && recent.length > 0) {
            int length2 = recent.length;
            int index = 0;
            while (index < length2) {
                String recentEmoji = recent[index];
                if (i >= 7) {
                    break;
                }
                row[i] = recentEmoji;
                index++;
                i++;
            }
        }
        // A default is added only if no slot already holds it; filling stops once all seven slots
        // are used.
        for (String sticker : this.defaultStickers) {
            if (i < 7) {
                int slot = 0;
                while (true) {
                    if (slot >= 7) {
                        row[i] = sticker;
                        i++;
                        break;
                    }
                    if (sticker.equals(row[slot])) {
                        break;
                    }
                    slot++;
                }
            } else {
                break;
            }
        }
        // Each of the seven slots gets its own view and a click handler carrying that slot's
        // sticker path.
        int slot = 0;
        while (slot < 7) {
            String sticker = row[slot];
            // a GIF sticker plays in a GIF view, as in the grid (MediaGridAdapter)
            ImageView emojiView = AppUtils.isGifSticker(sticker) ? new GifImageView(context) : new LottieAnimationView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
            // Equal weights share the row width among the eight views.
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1.0f;
            emojiView.setLayoutParams(layoutParams);
            emojiView.setPadding(this.padding, this.padding, this.padding, this.padding);
            // Sticker paths already begin with "/", so the URL is the session-token base, then
            // "/img", then the path.
            String imageUrl = UiUtils.getSessionToken() + "/img" + sticker;
            app.callback.ImageLoader.getInstance().loadUrl(imageUrl, emojiView, -1, null, null, null);
            ViewHelper.addViewQuietly(linearLayout, emojiView);
            emojiView.setOnClickListener(new ClickHandler(this, 1, emojiView, sticker));
            slot++;
        }
        // The eighth view is a drawable button tinted with SRC_ATOP; its handler receives both the
        // row and the grid.
        LottieAnimationView moreButton = new LottieAnimationView(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
        layoutParams2.gravity = Gravity.CENTER;
        layoutParams2.weight = 1.0f;
        moreButton.setLayoutParams(layoutParams2);
        moreButton.setPadding(this.padding, this.padding, this.padding, this.padding);
        moreButton.setImageDrawable(context.getDrawable(2131231458));
        ViewHelper.addViewQuietly(linearLayout, moreButton);
        moreButton.setColorFilter(ContextCompat.getColor(context, 2131099693), PorterDuff.Mode.SRC_ATOP);
        moreButton.setOnClickListener(new ClickHandler(this, 2, linearLayout, gridView));
        linearLayout.setVisibility(View.VISIBLE);
        // Measured with unspecified specs so its size is known right after filling.
        linearLayout.measure(0, 0);
    }

    /**
     * Does nothing unless the tracked anchor view is a ViewGroup; the burst view is added to that
     * group, not to the dialog.
     */
    public final void showTooltip(ImageView imageView) {
        View anchorView = ActivityTracker.getAnchorView();
        if (anchorView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) anchorView;
            BaseActivity activity = this.activity;
            ScaleButton customView = new ScaleButton(activity);
            customView.secondaryIcon = -1;
            customView.primaryIcon = -1;
            customView.scale = 1.0f;
            customView.withBounce = false;
            // Everything scales from the tapped image's measured height: for 96 px, circle = 134,
            // dots = 288, max dot size = (int) 7.68 = 7.
            customView.size = imageView.getMeasuredHeight();
            customView.colorEnd = ContextCompat.getColor(activity, 2131100893);
            customView.colorStart = ContextCompat.getColor(activity, 2131100894);
            float size = (float) customView.size;
            customView.circleSize = (int) (1.4f * size);
            customView.dotsSize = (int) (size * 3.0f);
            LayoutInflater.from(customView.getContext()).inflate(2131558843, customView, true);
            customView.circleView = (CircleView) customView.findViewById(2131364596);
            customView.circleView.startColor = customView.colorStart;
            customView.circleView.endColor = customView.colorEnd;
            customView.circleView.getLayoutParams().height = customView.circleSize;
            customView.circleView.getLayoutParams().width = customView.circleSize;
            customView.dotsView = (DotsView) customView.findViewById(2131364597);
            customView.dotsView.getLayoutParams().width = customView.dotsSize;
            customView.dotsView.getLayoutParams().height = customView.dotsSize;
            DotsView dotsView = customView.dotsView;
            int colorStart = customView.colorStart;
            int colorEnd = customView.colorEnd;
            dotsView.startColor = colorStart;
            // lighter variants: HSV value raised by 10%
            float[] startHsv = new float[3];
            Color.colorToHSV(colorStart, startHsv);
            startHsv[2] *= 1.1f;
            dotsView.startColorLight = Color.HSVToColor(startHsv);
            dotsView.endColor = colorEnd;
            float[] endHsv = new float[3];
            Color.colorToHSV(colorEnd, endHsv);
            endHsv[2] *= 1.1f;
            dotsView.endColorLight = Color.HSVToColor(endHsv);
            customView.dotsView.setMaxDotSize((int) (((float) customView.size) * 0.08f));
            customView.iconView = (ImageView) customView.findViewById(2131364598);
            customView.iconView.getLayoutParams().height = customView.size;
            customView.iconView.getLayoutParams().width = customView.size;
            int i = customView.primaryIcon;
            if (i != -1) {
                customView.iconView.setImageResource(i);
                customView.iconView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            } else {
                int secondaryIcon = customView.secondaryIcon;
                if (secondaryIcon != -1) {
                    customView.iconView.setImageResource(secondaryIcon);
                    customView.iconView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The view is its own click listener, and touches go through a TouchDispatcher built
            // around it.
            customView.setOnTouchListener(new TouchDispatcher(customView, 14));
            customView.setOnClickListener(customView);
            try {
                // The tapped sticker's current drawable and measured size are copied onto the
                // icon; a failure here is logged and the burst still proceeds.
                customView.iconView.setImageDrawable(imageView.getDrawable());
                customView.iconView.getLayoutParams().width = imageView.getMeasuredWidth();
                customView.iconView.getLayoutParams().height = imageView.getMeasuredHeight();
                customView.iconView.setLayoutParams(customView.iconView.getLayoutParams());
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // The screen position is taken before the view is added hidden; the posted task gets
            // that position once the view has been attached.
            Point locationOnScreen = AppUtils.getLocationOnScreen(imageView);
            customView.setVisibility(View.INVISIBLE);
            ViewHelper.addViewQuietly(viewGroup, customView);
            customView.setEventListener(new ActionDispatcher(viewGroup, 12, customView, false));
            customView.post(new AppTask(customView, locationOnScreen, imageView));
        }
    }

    /**
     * Places the dialog at (x, y) from the top-left, sizes it to popupWidth × height, shows it and
     * then shows the reaction bar.
     */
    public final void showDialog(int x, int y, boolean initialShow, int height) {
        try {
            // Nothing is shown while the activity is finishing.
            if (!this.activity.isFinishing()) {
                WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
                // x and y are offsets from the top-left corner.
                attributes.gravity = Gravity.TOP | Gravity.LEFT;
                attributes.x = x;
                attributes.y = y;
                this.dialog.getWindow().setAttributes(attributes);
                // Animation style, window flags and the decor touch listener stay on the window,
                // so they are set only on the first show.
                if (initialShow) {
                    this.dialog.getWindow().getAttributes().windowAnimations = 2132017471;
                    // Touches outside the popup go to the activity below.
                    this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    // The decor-view listener also receives ACTION_OUTSIDE events.
                    this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                    // Clearing the dim leaves the activity undimmed.
                    this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    this.dialog.getWindow().getDecorView().setOnTouchListener(new OutsideTouchListener(this, 0));
                }
                // Set on every show, replacing any dismiss listener installed earlier by
                // setupGrid.
                this.dialog.setOnDismissListener(new DismissListener(this, 1));
                this.dialog.getWindow().setLayout(this.popupWidth, height);
                this.dialog.show();
                // Example: y = 500, iconSize 108, padding 12 passes 596, and showReactionBar then
                // lifts the bar by its own height plus 10 dp above that point.
                this.showReactionBar(y + this.iconSize - this.padding, x, 'S');
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
