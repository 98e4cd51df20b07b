/*
 * Builds and updates four overlay panels of member entries over a live broadcast screen; each
 * panel is a ScrollView or HorizontalScrollView holding one LinearLayout and is tagged with a type
 * string from "0" to "3". The show methods pick a screen rectangle and call updatePanel.
 * updatePanel creates the panels on first use, drops entries whose item has left the list, inserts
 * or reuses entry views built by createEntryView, then renumbers, ranks or schedules layout. Mode
 * checks on the shared SessionController (Bb, Cc, Sv, Bs) decide how entries show scores and
 * progress arcs. Most failures are logged through CrashReporter, not rethrown.
 */
package app.ui3;

import R.LiveBroadcastScreen;
import app.overlay.ImageChangeListener;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import app.capture.ActionRunnable;
import app.capture.LiveGiftAnimator;
import app.capture.ViewTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.OverlayHolder;
import app.deviceinfo.ViewHelper;
import app.gifts.ActionDispatcher;
import app.game.GameLayout;
import app.game2.CellSelection;
import app.game2.TileCell;
import app.group.GroupInfo;
import app.media2.ClickHandler;
import app.overlay.OverlayBuilder;
import app.overlay.OverlayFrame;
import app.ui.ClickHandler2;
import app.ui2.DispatchTimerTask;
import game.board.BoardSnapshot;
import game.board.LevelState;
import game.board.MarkerType;
import game.board.Piece;
import game.board.TooltipOverlay;
import payment.ui.NoOpCallback;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import xyz.schwaab.avvylib.AvatarView;
import com.mobile.eris.R;

public final class LiveOverlayController
{
    /**
     * Context used for dp conversion, inflation, drawables, colours and the main handler; every
     * view created here belongs to this activity.
     */
    public LiveVideoBroadcastActivity activity;
    public LiveBroadcastScreen host;
    /**
     * Tag key under which panel "3" keeps a saved height; createEntryView reads it in Sv mode,
     * restores the height and clears the tag, so each saved value is applied at most once.
     */
    public int heightTagKey;
    /**
     * Set after the first updatePanel call runs initPanels, so the four hidden panels are created
     * and attached once per controller.
     */
    public boolean initialized;
    public int pendingCount;
    /**
     * Started on every newly inserted panel "2" entry; one Animation instance is shared by all of
     * those entries.
     */
    public Animation slideAnimation;
    public Handler handler;
    /**
     * Background Timer driving DispatchTimerTask; startTimer replaces it and stopTimer cancels it
     * and sets it to null.
     */
    public Timer timer;
    /**
     * Reset to 0 each time startTimer schedules a new timer.
     */
    public int tickCount;
    /**
     * Screen size in pixels: x anchors the right-aligned panel rectangles and y bounds the right
     * column in computeRightPanelRect.
     */
    public Point screenSize;
    /**
     * Passed unchanged to the ImageChangeListener built in showGameObserver.
     */
    public ArrayList itemList;
    /**
     * Shared session state: mode flags, the current match state, the broadcast panel controller
     * and the media cache lock all come through this field.
     */
    public SessionController gameState;

    /**
     * Returns the first child tagged "time", or null; callers use it both to read the countdown
     * label and to avoid adding a second one.
     */
    public static View findTimeView(LinearLayout layout) 
    {
        for (int i = 0; i < layout.getChildCount(); i++) 
        {
            if (isTimeView(layout.getChildAt(i))) 
                return layout.getChildAt(i);
        }
        return null;
    }

    public static boolean isTimeView(View view) 
    {
        // Entry views carry an OverlayItem tag, so the string tag "time" on a TextView is the only
        // thing that tells the countdown label apart from entries.
        return view instanceof TextView && "time".equals(view.getTag());
    }

    /**
     * Keeps a child when any snapshot item equals its tagged item or has the same getJoinedAt
     * value; every other non-time child is removed. With an empty snapshot the loop body never
     * runs, stale stays true and every entry goes, though the countdown label stays.
     */
    public static void removeStaleEntries(FrameLayout layout, List snapshot) 
    {
        LinearLayout container = (LinearLayout) layout.getChildAt(0);
        List toRemove = null;

        for (int i = 0; i < container.getChildCount(); i++) 
        {
            View child = container.getChildAt(i);
            if (isTimeView(child)) continue;

            boolean stale = true;
            for (OverlayItem item : (List<OverlayItem>) snapshot) 
            {
                // Assumes every non-time child is tagged with an OverlayItem; a child with no tag
                // or another tag type would fail here.
                OverlayItem tagged = (OverlayItem) child.getTag();
                if (!tagged.equals(item) && !tagged.model.getJoinedAt().equals(item.model.getJoinedAt())) 
                {
                    stale = true;
                } 
                else 
                {
                    stale = false;
                    break;
                }
            }

            if (stale) 
            {
                if (toRemove == null) 
                    toRemove = new ArrayList();
                toRemove.add(child);
            }
        }

        // Views are collected first and removed after the scan, so removing from the container
        // never shifts the indices that the loop is still walking.
        if (toRemove != null) 
        {
            for (View view : (List<View>) toRemove) 
                container.removeView(view);
        }
    }

    /**
     * Flips a per-entry mode stored under tag key 2131362370, which counts as "time" while absent.
     * From "time" it shows entry.count and stores "score"; from "score" it shows entry.index and
     * stores "time". So the first call shows the count, the second the index, the third the count
     * again.
     */
    public static void updateScoreSwitcher(View entryView, OverlayItem entry, TextSwitcher switcher) 
    {
        String currentMode = (String) entryView.getTag(2131362370);
        if (currentMode == null) currentMode = "time";

        if ("time".equals(currentMode)) 
        {
            switcher.setText(String.valueOf(entry.count));
            entryView.setTag(2131362370, "score");
        } 
        else 
        {
            switcher.setText(String.valueOf(entry.index));
            entryView.setTag(2131362370, "time");
        }
    }

    /**
     * fullScroll takes View focus directions: 17 is FOCUS_LEFT for the horizontal case and 130 is
     * FOCUS_DOWN for the vertical one. Containers of any other type are left as they are.
     */
    public static void scrollToEnd(final LiveOverlayController controller, final FrameLayout container) 
    {
        try 
        {
            if (container instanceof HorizontalScrollView) 
            {
                ((HorizontalScrollView) container).fullScroll(17);
            } 
            else if (container instanceof ScrollView) 
            {
                ((ScrollView) container).fullScroll(130);
            }
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Locks the controller, the same monitor held by the synchronized show methods, so a tap
     * cannot interleave with a panel refresh. The tap-state tag key 2131362415 is the same key
     * that attachPanel uses for panel types, but here it is set on entry views. Trace: taps one,
     * two and three each send one bravo and store 1, 2, then 3; a fourth tap only hides the
     * overlay.
     */
    public static void handleEntryTap(final LiveOverlayController controller, final TooltipOverlay overlay, View entryView, final String memberId) 
    {
        synchronized (controller) 
        {
            try 
            {
                // The tap state advances 1 -> 2 -> 3; once it reaches 3 no more reactions are sent
                if (entryView.getTag(2131362415) != null) 
                {
                    int tapState = (int) entryView.getTag(2131362415);
                    if (tapState != 1 && tapState != 2) 
                    {
                        overlay.hide(true);
                        return;
                    }
                }

                if (entryView.getTag(2131362415) == null) 
                {
                    entryView.setTag(2131362415, 1);
                } 
                else if (((int) entryView.getTag(2131362415)) == 1) 
                {
                    entryView.setTag(2131362415, 2);
                } 
                else if (((int) entryView.getTag(2131362415)) == 2) 
                {
                    entryView.setTag(2131362415, 3);
                }

                // The bravo goes out with the state read at tap time from getCurrentState, then
                // the overlay is hidden whether or not the send returns normally; an exception
                // skips the hide and is logged.
                controller.gameState.bridge.sendBravo(controller.getCurrentState(), memberId);
                overlay.hide(true);
            } 
            catch (Exception ex) 
            {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * Runs only in the Bb, Cc, Sv and Bs modes. It calls addScoreSwitcher on every
     * OverlayItem-tagged child of the featured row (panel "3") and of panel "2"'s inner row. Each
     * call turns a visible count text into a switcher or flips an existing one, so repeated calls
     * alternate what every entry shows.
     */
    public static void clearEntryViews(final LiveOverlayController controller) 
    {
        SessionController state = controller.gameState;
        try 
        {
            if (state.isBbMode() || state.isCcMode() || state.isSvMode() || state.isBsMode()) 
            {
                ViewGroup featuredRow = controller.getFeaturedRow();
                if (featuredRow != null) 
                {
                    for (int i = 0; i < featuredRow.getChildCount(); i++) 
                    {
                        if (featuredRow.getChildAt(i).getTag() instanceof OverlayItem) 
                        {
                            controller.addScoreSwitcher(featuredRow.getChildAt(i));
                        }
                    }
                }

                ViewGroup rankPanel = controller.findPanelByType("2");
                LinearLayout rankRow = null;
                // A panel with no child has no inner row, so only the featured row is processed in
                // that case.
                if (rankPanel != null && rankPanel.getChildCount() > 0) 
                    rankRow = (LinearLayout) rankPanel.getChildAt(0);

                if (rankRow != null) 
                {
                    for (int i = 0; i < rankRow.getChildCount(); i++) 
                    {
                        if (rankRow.getChildAt(i).getTag() instanceof OverlayItem) 
                        {
                            controller.addScoreSwitcher(rankRow.getChildAt(i));
                        }
                    }
                }
            }
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * matchMode 1 matches by OverlayItem.equals and matchMode 2 by equal getJoinedAt; any other
     * mode value, or a null frame, gives null. Time labels are skipped, so the cast of the tag
     * only sees entry views.
     */
    public static View findEntryView(FrameLayout frame, OverlayItem entry, int matchMode) 
    {
        if (frame != null) 
        {
            LinearLayout container = (LinearLayout) frame.getChildAt(0);
            for (int i = 0; i < container.getChildCount(); i++) 
            {
                View child = container.getChildAt(i);
                if (isTimeView(child)) continue;

                OverlayItem tagged = (OverlayItem) child.getTag();
                boolean textMatch = entry.equals(tagged) && matchMode == 1;

                if (textMatch || entry.model.getJoinedAt().equals(tagged.model.getJoinedAt()) && matchMode == 2) 
                    return child;
            }
        }
        return null;
    }

    /**
     * Panels are identified only by the type string under tag key 2131362415 on a scroll view
     * child of the overlay container. The first match wins, so if removePanelsByType is not used,
     * later duplicates are never returned.
     */
    public final FrameLayout findPanelByType(String type) 
    {
        for (int i = 0; i < getOverlayContainer().getChildCount(); i++) 
        {
            View child = getOverlayContainer().getChildAt(i);
            if ((child instanceof ScrollView || child instanceof HorizontalScrollView) &&
                    type.equals(child.getTag(2131362415))) 
            {
                return (FrameLayout) child;
            }
        }
        return null;
    }

    /**
     * Column for panel "0", flush to the right edge with an 8 dp margin. Example at density 3 on a
     * 1080 px wide screen in neither Cc nor Bb mode: icon 45 dp = 135 px, margin 24 px, so left =
     * 1080 - 135 - 24 = 921 and right = 1056. The top sits 35 dp below the info bar and the bottom
     * comes from getBottomBound.
     */
    public final Rect computeTopPanelRect() 
    {
        SessionController state = gameState;
        LinearLayout infoBar = (LinearLayout) state.panel.overlayView.findViewById(2131362416);
        Point infoPos = AppUtils.getScreenLocation(infoBar);
        int iconSizePx = AppUtils.dpToPx(activity, !state.isCcMode() && !state.isBbMode() ? 45 : 44);

        int margin = AppUtils.dpToPx(activity, 8);
        int rightEdge = screenSize.x - iconSizePx - margin;

        Rect rect = new Rect();
        rect.left = rightEdge;
        rect.right = rightEdge + iconSizePx;
        rect.top = infoPos.y + AppUtils.dpToPx(activity, 35);
        rect.bottom = getBottomBound();
        return rect;
    }

    /**
     * Briefly enlarges the matching panel "0" entry into a 37 dp animated AvatarView and hides the
     * icon image. The old frame width, height and padding are captured first and handed to
     * AvatarResetTask, which runs 3 s later, so the resize must happen after those reads.
     */
    public final void showEntryAvatar(final OverlayItem item) 
    {
        AppCompatActivity host = activity;
        try 
        {
            FrameLayout panel = findPanelByType("0");
            if (panel == null) return;
            // Matching is by member (getJoinedAt), not by item identity, so a newer item for the
            // same member still finds its entry.
            View entryView = findEntryView(panel, item, 2);
            if (entryView == null) return;

            int padding = AppUtils.dpToPx(host, 4);
            ViewGroup frame = entryView.findViewById(2131362378);
            ImageView iconView = (ImageView) entryView.findViewById(2131362377);
            AvatarView avatar = (AvatarView) entryView.findViewById(2131362373);

            int targetSize = AppUtils.dpToPx(host, 37);
            int oldWidth = frame.getLayoutParams().width;
            int oldHeight = frame.getLayoutParams().height;

            frame.getLayoutParams().width = targetSize;
            frame.getLayoutParams().height = targetSize;
            frame.setPadding(0, 0, 0, 0);

            BroadcastOverlayController broadcastCtrl = gameState.panel;
            broadcastCtrl.loadImage(avatar, item.model);
            avatar.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);

            frame.setBackground(null);
            avatar.setAnimating(true);
            avatar.setBorderThickness(padding / 2);
            avatar.setHighlightedBorderThickness(padding);
            avatar.setBorderColor(host.getResources().getColor(2131100585));
            avatar.setBorderColorEnd(host.getResources().getColor(2131100513));
            avatar.setHighlightBorderColor(host.getResources().getColor(2131100914));
            avatar.setHighlightBorderColorEnd(host.getResources().getColor(2131100692));
            avatar.setDistanceToBorder(0);

            // BoardState items get a full 360 degree ring split into 22 arches; other items keep
            // the AvatarView defaults for arc area and count.
            if (item instanceof BoardState) 
            {
                avatar.setTotalArchesDegreeArea(360);
                avatar.setNumberOfArches(22);
            }

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            AvatarResetTask resetTask = new AvatarResetTask(this, frame, avatar, iconView, oldWidth, oldHeight, padding);
            handler.postDelayed(resetTask, 3000L);
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Uses the first featured-row entry as a reference point: imageSize is that entry's image
     * screen y minus 5 dp. It returns early when there is no featured row or entry, and inside the
     * try when the current stats are not enabled.
     */
    public final void showGameObserver(Member member, String msgId) 
    {
        ViewGroup featuredRow = getFeaturedRow();
        if (featuredRow == null) return;

        View sourceView = null;
        if (featuredRow.getChildCount() > 0) 
            sourceView = featuredRow.getChildAt(0);
        if (sourceView == null) return;

        View imgView = sourceView.findViewById(2131362378);
        Point imgPos = AppUtils.getScreenLocation(imgView);
        int imageSize = imgPos.y - AppUtils.dpToPx(activity, 5);

        SessionController state = gameState;
        BroadcastOverlayController panel = state.panel;
        GameOverlayController obsCtrl = (GameOverlayController) panel.layoutHost.extra;
        ArrayList items = itemList;
        NoOpCallback callback = new NoOpCallback(6);

        AppCompatActivity host = obsCtrl.activity;
        try 
        {
            if (!panel.getCurrentStats().enabled) return;

            RelativeLayout container = (RelativeLayout) host.findViewById(2131362422);
            ImageViewObserver imgObserver = new ImageViewObserver(host);
            imgObserver.setTag(99883322, "game");
            imgObserver.setVisibility(View.GONE);

            imgObserver.setOnClickListener(new ClickHandler(obsCtrl, member, 21));

            int observerSize = AppUtils.dpToPx(host, 38);
            // Scaled by 1.2 and rounded: at density 2, 38 dp = 76 px gives 91.2, stored as 91.
            int editSize = (int) Math.round(observerSize * 1.2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(observerSize, observerSize);

            imgObserver.setLayoutParams(params);
            // The change listener is set before loadImage, so it is in place when the image
            // arrives; the observer view starts GONE and tagged "game" under key 99883322.
            imgObserver.setImageChangeListener(
                new ImageChangeListener(obsCtrl, state, container, imgObserver, observerSize, imageSize, editSize, callback, items, msgId, 2));

            state.panel.loadImage(imgObserver, member);
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Cancels any running timer first, so two calls never leave two timers alive. The first tick
     * comes after 5 s, then one every 5 s on the Timer's own background thread, not the UI thread.
     */
    public final void startTimer() 
    {
        try 
        {
            stopTimer();
            timer = new Timer();
            tickCount = 0;
            timer.schedule(new DispatchTimerTask(this, 5), 5000L, 5000L);
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Safe to call again: a null timer is skipped, and the field is cleared after cancel so
     * startTimer always builds a fresh Timer.
     */
    public final void stopTimer() 
    {
        try 
        {
            if (timer != null) 
            {
                timer.cancel();
                timer = null;
            }
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Only acts while panel "3" is VISIBLE or INVISIBLE; a GONE panel is skipped. Passing the
     * current height keeps the panel's height and recomputes only its top and width.
     */
    public final void resizeBottomPanel() 
    {
        try 
        {
            ViewGroup panel = findPanelByType("3");
            if (panel == null) return;
            if (panel.getVisibility() != View.VISIBLE && panel.getVisibility() != View.INVISIBLE) return;

            Rect rect = computeBottomPanelRect(panel.getHeight());
            panel.setY((float) rect.top);

            panel.getLayoutParams().width = rect.right - rect.left;
            panel.setLayoutParams(panel.getLayoutParams());
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * In Bb or Cc mode each entry's rank is 1 plus the number of listed items with a strictly
     * higher count, so ties share a rank. With counts 8, 8, 5, 3 the entry with 5 gets rank 3 and
     * both 8s get rank 1. Other modes leave rank texts untouched.
     */
    public final void updateRanks(LinearLayout container, List items) 
    {
        SessionController state = gameState;
        if (state.isBbMode() || state.isCcMode()) 
        {
            for (int i = 0; i < container.getChildCount(); i++) 
            {
                View child = container.getChildAt(i);
                TextView rankText = (TextView) child.findViewById(2131362362);
                // Every child of the container is cast to an OverlayItem entry, so this is meant
                // for panels with no countdown label.
                int myScore = ((OverlayItem) child.getTag()).count;

                int rank = 1;
                for (OverlayItem item : (List<OverlayItem>) items) 
                {
                    if (myScore < item.count) 
                        rank++;
                }

                rankText.setVisibility(View.VISIBLE);
                rankText.setText(String.valueOf(rank));
            }
        }
    }

    /**
     * Writes item.count, re-tags the view with the newer item and picks a count background per
     * mode. Other modes return before anything changes.
     */
    public final void updateEntryState(View entryView, OverlayItem item) 
    {
        SessionController state = gameState;
        if (!state.isBbMode() && !state.isCcMode() && !state.isSvMode() && !state.isBsMode()) return;

        TextView countText = (TextView) entryView.findViewById(2131362379);
        countText.setText(String.valueOf(item.count));
        entryView.setTag(item);

        int drawableRes;
        if (state.isBbMode()) 
        {
            RoundState round = (RoundState) getCurrentState();
            int requiredAlignments = round.columns;
            // Bb: the first background is used once the count reaches the round's columns value.
            // For example, 4 columns with count 4 gives the first background and count 3 gives the
            // second.
            drawableRes = item.count >= requiredAlignments ? 2131231663 : 2131231662;
            countText.setBackground(activity.getDrawable(drawableRes));
        } 
        else if (state.isCcMode()) 
        {
            LevelState levelState = (LevelState) item;
            ArrayList pending = levelState.pendingBoosts;
            boolean hasMarker = false;
            int missingBlocker = 0;

            if (pending != null) 
            {
                for (Piece piece : (ArrayList<Piece>) pending) 
                {
                    if (MarkerType.MARKER.equals(piece.pieceType)) 
                        hasMarker = true;
                    if (piece.pieceType.isBlocker()) 
                        missingBlocker++;
                }
            }

            // Cc: the first background appears when a pending piece is a MARKER or no pending
            // piece is a blocker. A null or empty pending list counts as zero blockers.
            drawableRes = (hasMarker || missingBlocker == 0) ? 2131231663 : 2131231662;
            countText.setBackground(activity.getDrawable(drawableRes));
        } 
        else if (state.isSvMode()) 
        {
            CellSelection cellSelection = (CellSelection) item;
            app.game2.BoardState bs = (app.game2.BoardState) getCurrentState();
            TileCell cell = cellSelection.cell;
            int columnIndex = cell == null ? 0 : cell.column;
            // The % applies to the rounded value before the subtraction. With columnCount 8:
            // column 0 gives 360, column 2 gives round(90) = 90 and so 270 with 270 / 16 = 16
            // arches, and column 8 gives 360 % 360 = 0 and so 360 again.
            int progress = 360 - Math.round((float) columnIndex / bs.callback.columnCount * 360.0F) % 360;

            AvatarView avatarView = (AvatarView) entryView.findViewById(2131362373);
            avatarView.setTotalArchesDegreeArea(progress);
            avatarView.setNumberOfArches(progress / 16);

            if (columnIndex > 0) 
            {
                countText.setBackground(activity.getDrawable(2131231663));
            } 
            else 
            {
                countText.setBackground(activity.getDrawable(2131231662));
            }
        } 
        else if (state.isBsMode()) 
        {
            GameLayout cellLayout = (GameLayout) item;
            app.game.BoardState bs = (app.game.BoardState) getCurrentState();
            // Same arc formula as Sv, with the layout's x over the board config width; Bs always
            // uses the first count background.
            int progress = 360 - Math.round((float) cellLayout.x / bs.config.width * 360.0F) % 360;

            AvatarView avatarView = (AvatarView) entryView.findViewById(2131362373);
            avatarView.setTotalArchesDegreeArea(progress);
            avatarView.setNumberOfArches(progress / 16);
            countText.setBackground(activity.getDrawable(2131231663));
        }
    }

    /**
     * Looks for the member's entry in panel "1", even when called for a new panel "2" entry, and
     * shows the badge there. It then refreshes that entry's score state and starts a 2 s avatar
     * pulse.
     */
    public final void highlightEntry(OverlayItem item) 
    {
        FrameLayout panel = findPanelByType("1");
        if (panel == null) return;

        View entryView = findEntryView(panel, item, 2);
        if (entryView == null) return;

        AvatarView avatarView = (AvatarView) entryView.findViewById(2131362373);
        AppCompatActivity host = activity;

        avatarView.setBadgeColor(host.getResources().getColor(2131100923));
        avatarView.setBadgeStrokeColor(host.getResources().getColor(2131100702));
        avatarView.setBadgeStrokeWidth(AppUtils.dpToPx(host, 2));
        avatarView.setShowBadge(true);

        updateEntryState(entryView, item);
        startAvatarPulse(entryView);
    }

    /**
     * Updates panel "2"'s countdown label. Below 10 seconds its background switches to the warning
     * drawable; this method never switches it back.
     */
    public final void setCountdown(int remainingSeconds) 
    {
        ViewGroup panel = findPanelByType("2");
        if (panel == null || panel.getChildCount() <= 0) return;

        View container = panel.getChildAt(0);
        View timeLabel = findTimeView((LinearLayout) container);
        if (timeLabel == null) return;

        ((TextView) timeLabel).setText(DateUtils.formatMinutes(remainingSeconds));
        if (remainingSeconds < 10) 
            timeLabel.setBackground(activity.getDrawable(2131231684));
    }

    /**
     * The type tag written here is what findPanelByType and removePanelsByType search for. Panel
     * "3" goes in at index 1. Other types go before the first child with id 2131362125, or at the
     * end when no child has that id, because the loop then leaves insertIndex equal to the child
     * count.
     */
    public final void attachPanel(FrameLayout panel, String type) 
    {
        panel.setTag(2131362415, type);

        if (type.equals("3")) 
        {
            ViewHelper.addViewAt(1, panel, getOverlayContainer());
            return;
        }

        int insertIndex;
        for (insertIndex = 0; insertIndex < getOverlayContainer().getChildCount(); insertIndex++) 
        {
            if (getOverlayContainer().getChildAt(insertIndex).getId() == 2131362125) break;
        }

        ViewHelper.addViewAt(insertIndex, panel, getOverlayContainer());
    }

    /**
     * Does nothing if the container already has a label tagged "time", so repeated updatePanel
     * calls keep a single countdown. The text is the current state's time and the label goes in at
     * index 0.
     */
    public final void addTimeLabel(LinearLayout container) 
    {
        if (findTimeView(container) != null) return;

        LiveVideoBroadcastActivity a = activity;
        TextView timeLabel = new TextView(a);

        timeLabel.setBackground(a.getDrawable(2131231683));
        int vPad = AppUtils.dpToPx(a, 2);
        int hPad = AppUtils.dpToPx(a, 5);
        timeLabel.setPadding(hPad, vPad, hPad, vPad);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
        timeLabel.setTextColor(a.getResources().getColor(2131100816));

        BaseState state = getCurrentState();
        timeLabel.setText(DateUtils.formatMinutes(state.time));
        timeLabel.setVisibility(View.VISIBLE);
        timeLabel.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.topMargin = AppUtils.dpToPx(a, 5);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        timeLabel.setLayoutParams(lp);
        timeLabel.setTag("time");

        ViewHelper.addViewAt(0, timeLabel, container);
    }

    /**
     * Starts the avatar's animator and then posts a ViewTask on the activity handler to run 2 s
     * later.
     */
    public final void startAvatarPulse(View entryView) 
    {
        try 
        {
            AvatarView avatarView = (AvatarView) entryView.findViewById(2131362373);
            avatarView.getAnimationOrchestrator().d.start();
            avatarView.setAnimating(true);

            LiveVideoBroadcastActivity a = activity;
            Handler handler = a.getHandler();
            ViewTask stopTask = new ViewTask(avatarView, 24);
            handler.postDelayed(stopTask, 2000L);
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Skips entries that are not VISIBLE. On the first call the visible count text is hidden and
     * replaced by a TextSwitcher with two TextViews at the front of its parent, and a click
     * handler is attached. Every call, first or later, then flips the first switcher found through
     * updateScoreSwitcher.
     */
    public final void addScoreSwitcher(final View entryView) 
    {
        if (entryView.getVisibility() != View.VISIBLE) return;

        TextView countText = (TextView) entryView.findViewById(2131362379);
        final OverlayItem item = (OverlayItem) entryView.getTag();
        BaseState state = getCurrentState();
        LinearLayout itemLayout = (LinearLayout) countText.getParent();

        if (countText.getVisibility() == View.VISIBLE) 
        {
            countText.setVisibility(View.GONE);
            LiveVideoBroadcastActivity a = activity;
            TextSwitcher switcher = new TextSwitcher(a);

            switcher.setInAnimation(a, android.R.anim.slide_in_left);
            switcher.setOutAnimation(a, android.R.anim.slide_out_right);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, AppUtils.dpToPx(a, 18));
            lp.gravity = Gravity.CENTER;

            int hPad = AppUtils.dpToPx(a, 7);
            int maxW = AppUtils.dpToPx(a, 40);

            TextView txt1 = new TextView(a);
            TextView txt2 = new TextView(a);
            txt1.setMaxWidth((int) maxW);
            txt2.setMaxWidth((int) maxW);

            txt1.setTextColor(a.getResources().getColor(2131100816));
            txt2.setTextColor(a.getResources().getColor(2131100816));
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
            txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
            txt1.setMarqueeRepeatLimit(-1);
            txt2.setMarqueeRepeatLimit(-1);
            txt1.setSingleLine(true);
            txt2.setSingleLine(true);
            txt1.setPadding(hPad, 0, hPad, 0);
            txt2.setPadding(hPad, 0, hPad, 0);
            txt1.setGravity(Gravity.CENTER);
            txt2.setGravity(Gravity.CENTER);
            txt1.setLayoutParams(lp);
            txt2.setLayoutParams(lp);
            txt1.setBackground(a.getDrawable(2131231663));

            SessionController state2 = gameState;
            if (state2.isBbMode()) 
            {
                // In Bb mode the first text gets the second background while the count is below
                // the round's columns, matching updateEntryState's rule.
                int threshold = ((RoundState) state).columns;
                if (item.count < threshold) 
                    txt1.setBackground(a.getDrawable(2131231662));
            } 
            else if (state2.isCcMode()) 
            {
                // no-op
            }

            // The second TextView is added to the switcher first, then the first one.
            txt2.setBackground(a.getDrawable(2131231661));
            ViewHelper.addViewQuietly(switcher, txt2);
            ViewHelper.addViewQuietly(switcher, txt1);

            LinearLayout.LayoutParams switcherLp = new LinearLayout.LayoutParams(-2, -2);
            switcherLp.gravity = Gravity.CENTER;
            switcher.setLayoutParams(switcherLp);

            ViewHelper.addViewAt(0, switcher, itemLayout);
            itemLayout.setOnClickListener(new ClickHandler2(this, entryView, item, switcher, itemLayout));
        }

        for (int i = 0; i < itemLayout.getChildCount(); i++) 
        {
            if (itemLayout.getChildAt(i) instanceof TextSwitcher) 
            {
                updateScoreSwitcher(entryView, item, (TextSwitcher) itemLayout.getChildAt(i));
                break;
            }
        }
    }

    /**
     * Unlike findPanelByType this removes every matching panel, including duplicates; removal
     * happens after the scan so no child is skipped.
     */
    public final void removePanelsByType(String type) 
    {
        List toRemove = null;
        for (int i = 0; i < getOverlayContainer().getChildCount(); i++) 
        {
            View child = getOverlayContainer().getChildAt(i);
            if ((child instanceof ScrollView || child instanceof HorizontalScrollView) &&
                    type.equals(child.getTag(2131362415))) 
            {
                if (toRemove == null) 
                    toRemove = new ArrayList();
                toRemove.add((FrameLayout) child);
            }
        }

        if (toRemove != null) 
        {
            for (FrameLayout frame : (List<FrameLayout>) toRemove) 
                getOverlayContainer().removeView(frame);
        }
    }

    /**
     * Creates all four panels hidden, in the order "2", "1", "0", "3", each with its own
     * rectangle. Panel "3" is the only horizontal one. Panel "3" is created with a default height
     * because passing 0 makes computeBottomPanelRect use 150 dp.
     */
    public final void initPanels() 
    {
        Rect topRect = computeRightPanelRect();
        FrameLayout topPanel = createPanel(topRect, "2", true);
        topPanel.setVisibility(View.GONE);
        attachPanel(topPanel, "2");

        topRect = computeHeaderRect();
        FrameLayout headerPanel = createPanel(topRect, "1", true);
        headerPanel.setVisibility(View.GONE);
        attachPanel(headerPanel, "1");

        topRect = computeTopPanelRect();
        FrameLayout rankPanel = createPanel(topRect, "0", true);
        rankPanel.setVisibility(View.GONE);
        attachPanel(rankPanel, "0");

        topRect = computeBottomPanelRect(0);
        FrameLayout bottomPanel = createPanel(topRect, "3", false);
        bottomPanel.setVisibility(View.GONE);
        attachPanel(bottomPanel, "3");
    }

    /**
     * Inflates one entry layout, hides every part, then turns parts back on by panel type. "2" is
     * a ranked avatar with an index score, "1" an animated progress ring, "3" a pinned card with
     * time and optional reaction menu, "0" a recent member with a numbered count, and null a plain
     * avatar sized by width. The view ends tagged with the item and wired to a ClickHandler.
     */
    public final View createEntryView(String panelType, OverlayItem item, int width) 
    {
        LiveVideoBroadcastActivity a = activity;
        View entryView = a.getLayoutInflater().inflate(2131558528, null);

        ImageView avatarImg = (ImageView) entryView.findViewById(2131362375);
        RelativeLayout avatarFrame = (RelativeLayout) entryView.findViewById(2131362383);
        RelativeLayout imgFrame = (RelativeLayout) entryView.findViewById(2131362378);
        AvatarView avatarView = (AvatarView) entryView.findViewById(2131362373);
        ImageView displayImage = avatarView;
        ImageViewObserver glideImg = (ImageViewObserver) entryView.findViewById(2131362377);
        TextView timeText = (TextView) entryView.findViewById(2131362368);
        TextView rankText = (TextView) entryView.findViewById(2131362362);
        RelativeLayout countFrame = (RelativeLayout) entryView.findViewById(2131362414);
        TextView countText = (TextView) entryView.findViewById(2131362417);
        LinearLayout scoreRow = (LinearLayout) entryView.findViewById(2131362380);
        TextView labelText = (TextView) entryView.findViewById(2131362381);
        FrameLayout labelFrame = (FrameLayout) entryView.findViewById(2131362382);
        TextView scoreText = (TextView) entryView.findViewById(2131362379);
        ImageView emojiIcon = (ImageView) entryView.findViewById(2131362376);
        RelativeLayout labelOverlay = (RelativeLayout) entryView.findViewById(2131362366);
        TextView heightText = (TextView) entryView.findViewById(2131362365);
        ViewGroup reactionLayout = (ViewGroup) entryView.findViewById(2131362358);
        View reactionAnchor = entryView.findViewById(2131362357);
        ImageView statusImg = (ImageView) entryView.findViewById(2131362374);

        avatarImg.setVisibility(View.GONE);
        avatarFrame.setVisibility(View.GONE);
        imgFrame.setVisibility(View.GONE);
        displayImage.setVisibility(View.GONE);
        glideImg.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        countFrame.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        scoreRow.setVisibility(View.GONE);
        labelText.setVisibility(View.GONE);
        labelFrame.setVisibility(View.GONE);
        scoreText.setVisibility(View.GONE);
        emojiIcon.setVisibility(View.GONE);
        labelOverlay.setVisibility(View.GONE);
        heightText.setVisibility(View.GONE);
        reactionLayout.setVisibility(View.GONE);
        statusImg.setVisibility(View.GONE);

        imgFrame.setBackground(null);

        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(-2, -2);

        if ("2".equals(panelType)) 
        {
            // Panel "2" shows item.index; in Sv team mode a found group supplies the image through
            // an ActionDispatcher, and otherwise the frame gets the default background.
            scoreText.setText(String.valueOf(item.index));

            SessionController state = gameState;
            if (state.isSvMode() && getCurrentState().teamMode) 
            {
                Long joinedAt = item.model.getJoinedAt();
                GroupInfo group = state.teamState.findTeamById(joinedAt);
                if (group != null) 
                {
                    glideImg.setImageChangeListener(new ActionDispatcher(glideImg, 28, group, false));
                } 
                else 
                {
                    imgFrame.setBackground(a.getDrawable(2131231246));
                }
            } 
            else 
            {
                imgFrame.setBackground(a.getDrawable(2131231246));
            }

            scoreText.setBackground(a.getDrawable(2131231661));

            int borderMargin = AppUtils.dpToPx(a, 3);
            int imgSize = AppUtils.dpToPx(a, 37);
            int avatarSize = AppUtils.dpToPx(a, 34);

            imgFrame.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
            imgFrame.getLayoutParams().width = imgSize;
            imgFrame.getLayoutParams().height = imgSize;
            glideImg.getLayoutParams().width = avatarSize;
            glideImg.getLayoutParams().height = avatarSize;

            itemParams.topMargin = AppUtils.dpToPx(a, 5);
            // Panel "2" loads into the observer image instead of the AvatarView.
            displayImage = glideImg;
        } 
        else if ("1".equals(panelType)) 
        {
            int padding = AppUtils.dpToPx(a, 4);
            avatarView.setAnimating(false);
            avatarView.setBorderThickness(padding / 2);
            avatarView.setHighlightedBorderThickness(padding);

            SessionController state = gameState;
            if (state.isSvMode()) 
            {
                int borderColor = a.getResources().getColor(2131100508);
                int borderColorEnd = a.getResources().getColor(2131100502);

                if (getCurrentState().teamMode) 
                {
                    Long joinedAt = item.model.getJoinedAt();
                    GroupInfo group = state.teamState.findTeamById(joinedAt);
                    if (group != null) 
                    {
                        borderColor = group.memberCount;
                        borderColorEnd = group.memberCount;
                    }
                }

                avatarView.setBorderColor(borderColor);
                avatarView.setBorderColorEnd(borderColorEnd);
            } 
            else 
            {
                avatarView.setBorderColor(a.getResources().getColor(2131100922));
                avatarView.setBorderColorEnd(a.getResources().getColor(2131100701));
                avatarView.setHighlightBorderColor(a.getResources().getColor(2131099682));
                avatarView.setHighlightBorderColorEnd(a.getResources().getColor(2131099862));
            }

            avatarView.setDistanceToBorder(0);

            // Outside the four game modes the ring is a fixed 80 degree arc of 5 arches and
            // updateEntryState is not called.
            if (!state.isBbMode() && !state.isCcMode() && !state.isSvMode() && !state.isBsMode()) 
            {
                avatarView.setNumberOfArches(5);
                avatarView.setTotalArchesDegreeArea(80.0F);
            } 
            else 
            {
                // Arc length shows the entry's progress, never less than a quarter circle
                int maxDegrees;

                if (state.isBbMode() && item instanceof BoardState) 
                {
                    BoardState bs = (BoardState) item;
                    RoundState rs = (RoundState) getCurrentState();
                    // Integer division: width 2 with 10 rows gives 72, which is raised to 90, so
                    // the ring shows 90 / 16 = 5 arches.
                    maxDegrees = bs.width * 360 / rs.rows;
                    if (maxDegrees < 90) 
                        maxDegrees = 90;
                } 
                else if (state.isCcMode() && item instanceof LevelState) 
                {
                    LevelState ls = (LevelState) item;
                    BoardSnapshot l = (BoardSnapshot) getCurrentState();
                    maxDegrees = androidx.constraintlayout.motion.widget.a_2.a(ls.movesLeft, l.level.moveCount, 360.0F);
                    if (maxDegrees < 90) 
                        maxDegrees = 90;
                } 
                else if (state.isBsMode() && item instanceof GameLayout) 
                {
                    GameLayout cellLayout = (GameLayout) item;
                    app.game.BoardState bs = (app.game.BoardState) getCurrentState();
                    maxDegrees = androidx.constraintlayout.motion.widget.a_2.a(cellLayout.x, bs.config.width, 360.0F);
                    if (maxDegrees < 90) 
                        maxDegrees = 90;
                } 
                else 
                {
                    // In a game mode where the item type does not match, the arc is 0 degrees with
                    // 0 arches.
                    maxDegrees = 0;
                }

                avatarView.setTotalArchesDegreeArea(maxDegrees);
                avatarView.setNumberOfArches(maxDegrees / 16);
                updateEntryState(entryView, item);
            }

            scoreRow.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            itemParams.topMargin = AppUtils.dpToPx(a, 5);

        } 
        else 
        {
            if ("3".equals(panelType)) 
            {
                // Height 1 and greater heights get different frame backgrounds. The frame is
                // widened by 10 dp or 5 dp, and heightText shows item.y with a plus sign.
                int costMultiplier = item.height == 1 ? 2131231552 : 2131231551;
                imgFrame.setBackground(a.getDrawable(costMultiplier));

                int extraPadding = item.height == 1 ? AppUtils.dpToPx(a, 10) : AppUtils.dpToPx(a, 5);
                imgFrame.getLayoutParams().width += extraPadding;

                heightText.setText("+" + String.valueOf(item.y));

                if (item.height == 1) 
                {
                    int sz = a.getResources().getDimensionPixelSize(2131166038);
                    FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(sz, sz, 51);

                    ImageView em1 = new ImageView(a); em1.setImageDrawable(a.getDrawable(2131231555));
                    ImageView em2 = new ImageView(a); em2.setImageDrawable(a.getDrawable(2131231561));
                    ImageView em3 = new ImageView(a); em3.setImageDrawable(a.getDrawable(2131231556));
                    ImageView em4 = new ImageView(a); em4.setImageDrawable(a.getDrawable(2131231559));
                    ImageView em5 = new ImageView(a); em5.setImageDrawable(a.getDrawable(2131231560));
                    ImageView em6 = new ImageView(a); em6.setImageDrawable(a.getDrawable(2131231558));
                    ImageView em7 = new ImageView(a); em7.setImageDrawable(a.getDrawable(2131231557));

                    OverlayFrame of1 = new OverlayFrame(a, overlayParams, em1);
                    OverlayFrame of2 = new OverlayFrame(a, overlayParams, em2);
                    OverlayFrame of3 = new OverlayFrame(a, overlayParams, em3);
                    OverlayFrame of4 = new OverlayFrame(a, overlayParams, em4);
                    OverlayFrame of5 = new OverlayFrame(a, overlayParams, em5);
                    OverlayFrame of6 = new OverlayFrame(a, overlayParams, em6);
                    OverlayFrame of7 = new OverlayFrame(a, overlayParams, em7);

                    // These locals hold 40 dp and 48 dp: the first is passed as both size
                    // arguments of every item, the second becomes the builder's padding. The
                    // builder's own startAngle and endAngle are set to 260 and 570.
                    int startAngle = AppUtils.dpToPx(a, 40);
                    int endAngle = AppUtils.dpToPx(a, 48);

                    OverlayBuilder overlayBuilder = new OverlayBuilder(a);
                    // Items are added in frame order 1, 2, 3, 5, 4, 7, 6, while the listener
                    // indexes set below follow frame numbers 0 to 6.
                    overlayBuilder.addItem(of1, startAngle, startAngle);
                    overlayBuilder.addItem(of2, startAngle, startAngle);
                    overlayBuilder.addItem(of3, startAngle, startAngle);
                    overlayBuilder.addItem(of5, startAngle, startAngle);
                    overlayBuilder.addItem(of4, startAngle, startAngle);
                    overlayBuilder.addItem(of7, startAngle, startAngle);
                    overlayBuilder.addItem(of6, startAngle, startAngle);

                    overlayBuilder.callbacks = new HintPresenter(a, reactionLayout);
                    overlayBuilder.startAngle = 260;
                    overlayBuilder.endAngle = 570;
                    overlayBuilder.padding = endAngle;
                    overlayBuilder.container = reactionLayout;

                    TooltipOverlay overlay = overlayBuilder.build();
                    overlay.listener = new ActionDispatcher(this, overlay, 29);

                    of1.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 0));
                    of2.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 1));
                    of3.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 2));
                    of4.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 3));
                    of5.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 4));
                    of6.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 5));
                    of7.setOnClickListener(new EmojiClickListener2(this, overlay, reactionLayout, 6));

                    reactionLayout.setVisibility(View.VISIBLE);

                    try 
                    {
                        ViewGroup innerView = (ViewGroup) reactionLayout.findViewById(2131362356);
                        // Posted so it runs after layout; a failure here is logged and the rest of
                        // the entry is still built.
                        innerView.post(new OverlayHolder(innerView, reactionAnchor, false));
                    } 
                    catch (Exception ex) 
                    {
                        CrashReporter.instance.logError(ex, true);
                    }

                    avatarImg.setVisibility(View.VISIBLE);
                } 
                else if (item.height > 1) 
                {
                    avatarImg.setVisibility(View.INVISIBLE);
                }

                SessionController state2 = gameState;
                if (state2.isBbMode() || state2.isCcMode() || state2.isSvMode() || state2.isBsMode()) 
                {
                    scoreText.setText(String.valueOf(item.index));
                    scoreText.setBackground(a.getDrawable(2131231661));
                    ((RelativeLayout.LayoutParams) scoreRow.getLayoutParams()).topMargin = AppUtils.dpToPx(a, 6);
                    scoreText.setVisibility(View.VISIBLE);
                    scoreRow.setVisibility(View.VISIBLE);

                    if (state2.isSvMode()) 
                    {
                        // In Sv mode a CellSelection item posts an AnimationTask with its cell row
                        // (0 when there is no cell). Any other item restores a saved panel height,
                        // if one is stored under heightTagKey, then clears that tag.
                        int heightKey = heightTagKey;
                        try 
                        {
                            FrameLayout bottomPanel = findPanelByType("3");
                            if (item instanceof CellSelection) 
                            {
                                CellSelection sel = (CellSelection) item;
                                TileCell cell = sel.cell;
                                int row = cell == null ? 0 : cell.row;
                                entryView.post(new AnimationTask(this, entryView, row, sel, bottomPanel));
                            } 
                            else if (bottomPanel.getTag(heightKey) != null) 
                            {
                                bottomPanel.getLayoutParams().height = (int) bottomPanel.getTag(heightKey);
                                bottomPanel.post(new LayoutTask(this, bottomPanel, 0));
                                bottomPanel.setTag(heightKey, null);
                                bottomPanel.requestLayout();
                            }
                        } 
                        catch (Exception ex) 
                        {
                            CrashReporter.instance.logError(ex, true);
                        }
                    }
                }

                // Seconds left are initTime minus |x|: initTime 30 with x of -12 shows "18s".
                timeText.setText(getCurrentState().initTime - Math.abs(item.x) + "s");
                labelOverlay.setVisibility(View.VISIBLE);
                heightText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);

            } 
            else if ("0".equals(panelType)) 
            {
                // Panel "0" shows item.y with a plus sign and makes the count text visible;
                // updatePanel later writes each entry's position into it.
                heightText.setText("+" + String.valueOf(item.y));
                imgFrame.setBackground(a.getDrawable(2131231229));
                itemParams.bottomMargin = AppUtils.dpToPx(a, 5);

                int borderMargin = AppUtils.dpToPx(a, 3);
                int imgSize = AppUtils.dpToPx(a, 37);
                int avatarSize = AppUtils.dpToPx(a, 34);

                imgFrame.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
                imgFrame.getLayoutParams().width = imgSize;
                imgFrame.getLayoutParams().height = imgSize;
                glideImg.getLayoutParams().width = avatarSize;
                glideImg.getLayoutParams().height = avatarSize;
                imgFrame.setLayoutParams(imgFrame.getLayoutParams());

                countText.setVisibility(View.VISIBLE);
                labelOverlay.setVisibility(View.VISIBLE);
                heightText.setVisibility(View.VISIBLE);
                countFrame.setVisibility(View.VISIBLE);

                if (item.model.getUpdatedAt() == null || item.model.getUpdatedAt().equals(-1L)) 
                {
                    // The remainder is taken on the long before the cast, so joinedAt 1234567 picks
                    // colour 7. Alpha 120 of 255 tints the placeholder when there is no update time
                    // (null or -1).
                    int colorIndex = (int) (item.model.getJoinedAt().longValue() % 10);
                    int bg = ColorUtils.setAlphaComponent(glideImg.getContext().getColor(LiveGiftAnimator.bubbleTextColors[colorIndex]), 120);
                    ViewHelper.applyGradientBackground(glideImg, bg, 0, new int[]{bg, bg}, 120);
                }
            } 
            else if (panelType == null) 
            {
                int borderMargin = AppUtils.dpToPx(a, 3);
                imgFrame.setPadding(borderMargin, borderMargin, borderMargin, borderMargin);
                // Only the null panel type uses the width argument: the image is width square and
                // its frame width plus one 3 dp margin.
                imgFrame.getLayoutParams().width = width + borderMargin;
                imgFrame.getLayoutParams().height = width + borderMargin;
                glideImg.getLayoutParams().width = width;
                glideImg.getLayoutParams().height = width;
            }

            displayImage = glideImg;
        }

        // Shared tail: whichever image view the branch chose is shown and loaded with the item's
        // model.
        displayImage.setVisibility(View.VISIBLE);
        imgFrame.setVisibility(View.VISIBLE);
        avatarFrame.setVisibility(View.VISIBLE);
        gameState.panel.loadImage(displayImage, item.model);
        entryView.setLayoutParams(itemParams);
        entryView.setTag(item);
        entryView.setOnClickListener(new ClickHandler(this, item, 22));

        return entryView;
    }

    /**
     * Wraps a LinearLayout in a vertical or horizontal scroll view placed at the rect's top-left
     * through setX and setY. Only panel "3" gets the rect's width and height as layout size; the
     * others wrap content, and their inner AutoHeightLinearLayout gets the rect height as
     * fixedHeight. The type tag is not set here; attachPanel does that.
     */
    public final FrameLayout createPanel(Rect rect, String panelType, boolean vertical) 
    {
        int panelWidth = rect.right - rect.left;
        int panelHeight = rect.bottom - rect.top;
        Context ctx = activity;

        FrameLayout outer = vertical ? new ScrollView(ctx) : new HorizontalScrollView(ctx);
        FrameLayout.LayoutParams outerParams = new FrameLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);

        LinearLayout innerLayout;

        if ("3".equals(panelType)) 
        {
            innerLayout = new LinearLayout(ctx);
            outer.setBackground(ctx.getDrawable(2131231292));
            layoutParams.width = panelWidth;
            layoutParams.height = panelHeight;
            outerParams.topMargin = AppUtils.dpToPx(ctx, 12);
            outerParams.leftMargin = AppUtils.dpToPx(ctx, 30);
        } 
        else 
        {
            AutoHeightLinearLayout autoLayout = new AutoHeightLinearLayout(ctx);
            innerLayout = autoLayout;
            autoLayout.fixedHeight = panelHeight;

            if ("2".equals(panelType)) 
            {
                // Panel "2" is pinned to the parent's bottom 55 dp up, the same 55 dp that
                // computeRightPanelRect leaves below its column.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = AppUtils.dpToPx(ctx, 55);
            } 
            else if ("1".equals(panelType)) 
            {
            }
        }

        // Vertical panels centre their content horizontally; the horizontal panel "3" aligns to
        // the top, and any other horizontal panel to the centre.
        if (vertical) 
            outerParams.gravity = Gravity.CENTER_HORIZONTAL;
        else if ("3".equals(panelType)) 
            outerParams.gravity = Gravity.TOP;
        else 
            outerParams.gravity = Gravity.CENTER_VERTICAL;

        innerLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        LayoutTransition trans = new LayoutTransition();
        // Type 4 is LayoutTransition.CHANGING. Panel "2" animates on the scroll view, all others
        // on the inner row.
        trans.enableTransitionType(4);

        if ("2".equals(panelType)) 
            outer.setLayoutTransition(trans);
        else 
            innerLayout.setLayoutTransition(trans);

        innerLayout.setLayoutParams(outerParams);
        outer.setLayoutParams(layoutParams);
        ViewHelper.addViewQuietly(outer, innerLayout);

        outer.setX((float) rect.left);
        outer.setY((float) rect.top);

        return outer;
    }

    /**
     * Hides panel "2"'s countdown label and refreshes each entry's score text. The media cache's
     * compute method for the current mode runs on the tagged item before item.index is shown. A
     * LayoutTask with mode 1 is then posted on the panel.
     */
    public final void refreshPanelEntries() 
    {
        FrameLayout panel = findPanelByType("2");
        if (panel == null || panel.getChildCount() <= 0) return;

        LinearLayout container = (LinearLayout) panel.getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) 
        {
            View child = container.getChildAt(i);
            if (isTimeView(child)) 
            {
                child.setVisibility(View.GONE);
                continue;
            }

            View scoreView = child.findViewById(2131362379);
            // Children without the score view are skipped, so only entry views reach the tag cast.
            if (scoreView == null) continue;

            OverlayItem item = (OverlayItem) child.getTag();
            SessionController state = gameState;
            if (state.isBbMode()) 
                state.panel.mediaCache.computeBaseScore(item);
            else if (state.isCcMode()) 
                state.panel.mediaCache.computeDoubleScore(item);
            else if (state.isSvMode()) 
                state.panel.mediaCache.computeTripleScore(item);
            else if (state.isBsMode()) 
                state.panel.mediaCache.computeLinearScore(item);

            ((TextView) scoreView).setText(String.valueOf(item.index));
            scoreView.setVisibility(View.VISIBLE);
            ((ViewGroup) scoreView.getParent()).setVisibility(View.VISIBLE);
        }

        panel.post(new LayoutTask(this, panel, 1));
    }

    /**
     * Central refresh, run under the media cache lock and only in surface mode. A missing panel is
     * created on demand, and the panel becomes visible. A null or empty list clears the panel's
     * row and hides it again.
     */
    public final void updatePanel(List items, String panelType, Rect panelRect, boolean vertical, boolean isHint, int matchMode) 
    {
        try 
        {
        	synchronized (gameState.panel.mediaCache.lock) 
        	{
                SessionController state = gameState;
                if (!state.isSurfaceMode()) return;

                if (!initialized) 
                { 
                    initPanels(); 
                    initialized = true; 
                }

                FrameLayout panel = findPanelByType(panelType);
                if (panel == null) 
                {
                    panel = createPanel(panelRect, panelType, vertical);
                    attachPanel(panel, panelType);
                }
                panel.setVisibility(View.VISIBLE);

                if (items != null && !items.isEmpty()) 
                {
                    removeStaleEntries(panel, items);
                    LinearLayout container = (LinearLayout) panel.getChildAt(0);

                    // Only panel "2" gets a countdown label, and only while the match is
                    // unfinished with time above 0.
                    if (panelType.equals("2") && !getCurrentState().finished && getCurrentState().time > 0) 
                        addTimeLabel(container);

                    int entryIndex = 0;
                    for (Iterator it = items.iterator(); it.hasNext(); entryIndex++) 
                    {
                        OverlayItem item = (OverlayItem) it.next();
                        boolean insert = true;
                        int matchType = -1;

                        // matchMode 2 always inserts; otherwise an existing entry (1: same item, 2: same member) may be reused
                        if (matchMode != 2) 
                        {
                            LinearLayout row = (LinearLayout) panel.getChildAt(0);
                            for (int i = 0; i < row.getChildCount(); i++) 
                            {
                                View rowChild = row.getChildAt(i);
                                if (isTimeView(rowChild)) continue;

                                // The first child that matches either way decides the match type,
                                // even if a later child would match the item exactly.
                                OverlayItem tagged = (OverlayItem) rowChild.getTag();
                                if (item.equals(tagged)) 
                                { 
                                    insert = false; 
                                    matchType = 1; 
                                    break; 
                                }
                                if (item.model.getJoinedAt().equals(tagged.model.getJoinedAt())) 
                                { 
                                    insert = false; 
                                    matchType = 2; 
                                    break; 
                                }
                            }

                            // Any match is reused under matchMode 1, only an exact match (type 1)
                            // under matchMode 0, and no match means insert. Example: a child for
                            // the same member but another item gives matchType 2. Mode 1 reuses
                            // it, while mode 0 inserts a new entry next to it.
                            if (!(matchMode == 1 && matchType == 1) && !(matchMode == 1 && matchType == 2) && 
                                !(matchMode == 0 && matchType == 1)) 
                            {
                                insert = true;
                            }
                        }

                        if (insert) 
                        {
                            View entryView = createEntryView(panelType, item, 0);
                            if (panelType.equals("3")) 
                            {
                                // 4 is INVISIBLE and 0 is VISIBLE: hint entries are laid out but
                                // not shown. A non-hint entry of height 1 restarts the timer,
                                // which also resets tickCount.
                                entryView.setVisibility(isHint ? 4 : 0);
                                if (isHint) 
                                    entryView.findViewById(2131362365).setVisibility(View.INVISIBLE);
                                else if (item.height == 1) 
                                    startTimer();
                            }

                            // Each new entry goes in at index 0, in front of all existing
                            // children, including a countdown label added just above.
                            ViewHelper.addViewAt(0, entryView, container);
                            if (panelType.equals("2")) 
                            {
                                highlightEntry(item);
                                entryView.startAnimation(slideAnimation);
                            } 
                            else if (panelType.equals("1") && entryIndex == 0) 
                            {
                                startAvatarPulse(entryView);
                            }
                        } 
                        else if (matchType >= 0 && (panelType.equals("1") || panelType.equals("2"))) 
                        {
                            // matchType is passed as findEntryView's matchMode, so a type 1 match
                            // is found by equals and a type 2 match by member.
                            View entryView = findEntryView(panel, item, matchType);
                            if (entryView != null) 
                            {
                                if (panelType.equals("1")) 
                                {
                                    updateEntryState(entryView, item);
                                    if (entryIndex == 0) 
                                    {
                                        // The first listed item's entry in panel "1" is moved to
                                        // the front and an ActionRunnable is posted on it.
                                        container.removeView(entryView);
                                        ViewHelper.addViewAt(0, entryView, container);
                                        entryView.post(new ActionRunnable(this, entryView, 13));
                                    }
                                } 
                                else if (panelType.equals("2")) 
                                {
                                    entryView.setTag(item);
                                }
                            }
                        }
                    }

                    if (panelType.equals("0") || panelType.equals("1")) 
                    {
                        if (panelType.equals("0")) 
                        {
                            // Renumbers panel "0" top to bottom as 1, 2, 3, and so on, after all
                            // inserts, so numbers follow the final order.
                            for (int i = 0; i < container.getChildCount(); i++) 
                            {
                                TextView indexText = (TextView) container.getChildAt(i).findViewById(2131362417);
                                indexText.setText(String.valueOf(i + 1));
                            }
                        } 
                        else if (panelType.equals("1")) 
                        {
                            updateRanks(container, items);
                        }

                        if (container instanceof AutoHeightLinearLayout) 
                        {
                            AutoHeightLinearLayout autoLayout = (AutoHeightLinearLayout) container;
                            int newHeight = panelRect.bottom - panelRect.top;
                            // The rect passed in is the latest one, so fixedHeight follows screen
                            // changes such as the keyboard moving the bottom bound.
                            autoLayout.fixedHeight = newHeight;
                        }
                    } 
                    else if (panelType.equals("2")) 
                    {
                        panel.post(new LayoutTask(this, panel, 1));
                    }
                } 
                else 
                {
                    ((LinearLayout) panel.getChildAt(0)).removeAllViews();
                    panel.setVisibility(View.GONE);
                }
			}
        } 
        catch (Exception ex) 
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Top entries reuse matches in Bb and Cc modes (matchMode 1); in other modes only exact item
     * matches are reused.
     */
    public final synchronized void showTopEntries(ArrayList items) 
    {
        Rect rect = computeRightPanelRect();
        int matchMode = gameState.isBbMode() || gameState.isCcMode() ? 1 : 0;
        updatePanel(items, "2", rect, true, false, matchMode);
    }

    /**
     * needInsert is false when panel "3" already holds this session's id under tag key 2131362367
     * or the list is empty. Otherwise the panel is stamped with the session id, made INVISIBLE and
     * moved off screen to the right. A LayoutTask with mode 3 then runs at once for hints or after
     * 200 ms for others. Non-hint updates also mark the media cache's pinned flag.
     */
    public final synchronized void showPinnedEntries(ArrayList items, boolean show) 
    {
        ViewGroup existingPanel = findPanelByType("3");
        Long myId = getCurrentState().sessionId;
        boolean needInsert;
        if (existingPanel != null && getCurrentState().sessionId.equals(existingPanel.getTag(2131362367)) || items.isEmpty()) 
        {
            needInsert = false;
        } 
        else 
        {
            needInsert = true;
            if (!show) 
                gameState.panel.mediaCache.setPinnedUpdated(true);
        }

        Rect rect = computeBottomPanelRect(0);
        updatePanel(items, "3", rect, false, show, 1);

        FrameLayout panel2 = findPanelByType("3");
        if (needInsert && !items.isEmpty() && panel2 != null) 
        {
            panel2.setTag(2131362367, getCurrentState().sessionId);
            panel2.setVisibility(View.INVISIBLE);
            panel2.setX((float) AppUtils.getScreenSize().x);
            panel2.postDelayed(new LayoutTask(this, panel2, 3), show ? 0 : 200);
        }

        // For a non-hint, non-empty list a ViewTask is posted on the featured row after the panel
        // update.
        if (!show && items != null && !items.isEmpty()) 
        {
            ViewGroup row = getFeaturedRow();
            row.post(new ViewTask(this, 27));
        }
    }

    /**
     * Shows panel "1" and, through showEntries, hides panel "0".
     */
    public final synchronized void showRankEntries(ArrayList items) 
    {
        showEntries(items, "1");
    }

    public final synchronized void showRecentEntries() 
    {
        if (!gameState.panel.getCurrentStats().enabled) return;

        ArrayList queued = BroadcastQueueManager.recentItems;
        int count = queued.size();
        int limit = count > 10 ? 10 : count;
        // subList returns a view backed by BroadcastQueueManager.recentItems, not a copy. With 14
        // queued entries the first 10 are shown, with 3 all three. An empty queue clears and hides
        // panel "0".
        showEntries(queued.subList(0, limit), "0");
    }

    /**
     * Panels "0" and "1" are exclusive: showing one hides the other first. Both use matchMode 1,
     * and the rect is the top-panel rect for "0" and the header rect otherwise. An ActionRunnable
     * with the list is posted on the panel after the update.
     */
    public final void showEntries(List items, String panelType) 
    {
        FrameLayout otherPanel = findPanelByType(panelType.equals("0") ? "1" : "0");
        if (otherPanel != null) 
            otherPanel.setVisibility(View.GONE);

        Rect rect = panelType.equals("0") ? computeTopPanelRect() : computeHeaderRect();
        updatePanel(items, panelType, rect, true, false, 1);

        FrameLayout panel = findPanelByType(panelType);
        if (panel != null) 
            panel.post(new ActionRunnable(this, items, 14));
    }

    /**
     * Uses the bottom bar's screen y while it is visible and the keyboard is hidden; otherwise the
     * overlay view's bottom edge (top plus height).
     */
    public final int getBottomBound() 
    {
        LiveVideoBroadcastActivity a = activity;
        View bottomBar = a.findViewById(2131362141);

        if (bottomBar.getVisibility() == View.VISIBLE && !a.isKeyboardVisible()) 
        {
            Point pos = AppUtils.getScreenLocation(bottomBar);
            return pos.y;
        }

        int top = gameState.panel.overlayView.getTop();
        int height = gameState.panel.overlayView.getHeight();
        return top + height;
    }

    public final BaseState getCurrentState() 
    {
        SessionController state = gameState;
        return state.matchSession.getPanel();
    }

    /**
     * Looks the container up once and caches it on the broadcast panel controller; later calls
     * reuse that view.
     */
    public final ViewGroup getOverlayContainer() 
    {
        BroadcastOverlayController panel = gameState.panel;
        if (panel.bottomContainer == null) 
        {
            panel.bottomContainer = (ViewGroup) panel.activity.findViewById(2131362848);
        }
        return panel.bottomContainer;
    }

    /**
     * A 45 dp column whose left edge is 90 dp from the screen's right edge. At density 3 on a 1080
     * px screen, left = 810 and right = 945. It runs from y 0 to 55 dp above the screen bottom.
     */
    public final Rect computeRightPanelRect() 
    {
        Rect rect = new Rect();
        rect.left = screenSize.x - AppUtils.dpToPx(activity, 90);
        rect.right = rect.left + AppUtils.dpToPx(activity, 45);
        rect.top = 0;
        rect.bottom = screenSize.y - AppUtils.dpToPx(activity, 55);
        return rect;
    }

    /**
     * The featured row is panel "3"'s inner row, or null when that panel is missing or empty.
     */
    public final LinearLayout getFeaturedRow() 
    {
        ViewGroup panel = findPanelByType("3");
        if (panel == null || panel.getChildCount() <= 0) 
            return null;
        return (LinearLayout) panel.getChildAt(0);
    }

    /**
     * panelHeight 0 means a 150 dp default. A bar shorter than a quarter of the screen width is
     * treated as a full screen width tall. Example: width 1080 with bar height 200 (below 270)
     * gives anchorHeight 1080, so the top is bar y + 1080 - height. The left edge is 0 and the
     * right edge is 48 dp short of the screen width.
     */
    public final Rect computeBottomPanelRect(int panelHeight) 
    {
        LiveVideoBroadcastActivity a = activity;
        int desiredHeight = panelHeight == 0 ? AppUtils.dpToPx(a, 150) : panelHeight;

        ViewGroup bottomBar = gameState.panel.overlayView.findViewById(2131362363);
        Point barPos = AppUtils.getWindowLocation(bottomBar);

        View toolbar = a.screen.chatSender.rootView;
        Point toolbarPos = AppUtils.getWindowLocation(toolbar);

        Rect rect = new Rect();
        rect.left = 0;

        int barHeight = bottomBar.getHeight();
        int screenWidth = AppUtils.getScreenSize().x;
        int anchorHeight = barHeight < screenWidth / 4 ? screenWidth : barHeight;

        rect.right = screenSize.x - AppUtils.toPx(48);
        rect.top = barPos.y + anchorHeight - desiredHeight;
        rect.bottom = rect.top + desiredHeight;

        // Fall back to sitting directly above the input panel
        if (rect.bottom > toolbarPos.y || toolbar.getHeight() == a.screen.chatSender.panelHeight) 
        {
            // The panel is moved to end at the input panel's top, keeping its height.
            rect.top = toolbarPos.y - desiredHeight;
            rect.bottom = toolbarPos.y;
        }

        return rect;
    }

    /**
     * Header rectangle for panel "1": the same icon width rule as computeTopPanelRect, but a 6 dp
     * margin and a top 32 dp below the info bar.
     */
    public final Rect computeHeaderRect() 
    {
        SessionController state = gameState;
        LinearLayout bar = state.panel.overlayView.findViewById(2131362416);
        Point barPos = AppUtils.getScreenLocation(bar);

        int iconSize = AppUtils.dpToPx(activity, state.isCcMode() || state.isBbMode() ? 44 : 45);
        int margin = AppUtils.dpToPx(activity, 6);
        int rightEdge = screenSize.x - iconSize - margin;

        Rect rect = new Rect();
        rect.left = rightEdge;
        rect.right = rightEdge + iconSize;
        rect.top = barPos.y + AppUtils.dpToPx(activity, 32);
        rect.bottom = getBottomBound();
        return rect;
    }
}
