/*
 * Runs the bubble game's on-screen animations inside a live broadcast. When a group pops,
 * popBubbleGroup builds one person view (level badge, host avatar, progress arc) near the group
 * and flies a bitmap copy of each visible tile in from a random point outside the board. The
 * person view can later slide to the top-right corner via moveBubbleViewToCorner and be taken off
 * the board by removeBubbleView. updateBubbleTimeout fades timed bubbles and expires them, and
 * toJson with showStateDialog exposes the level as editable text. Every method reads board,
 * activity, session and config state through gameContext, and most failures are logged while the
 * caller's callback is still fired.
 */
package app.bubble;

import app.gifts.PurchaseCallback;
import app.animation.FlightCallback;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.PhotoTask;

import app.ui2.GalbeRioRenderer;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ImageViewChecked;
import com.mobile.eris.custom.ViewDialog;

import app.streaming.mux.TaskHandler;
import app.callback.ImageCompareLayout;
import app.callback.ImageLoader;
import R.GameCallbacks;
import app.game.GameLayout;
import app.game.Tile;
import app.game.TileSlot;
import app.game.BubbleType;
import app.capture.ActionRunnable;
import app.dispatch.UiActionTask;
import app.util2.StringMathUtils;
import app.group.FrameInfo;
import app.ui3.AnimationTask;
import app.broadcast.ui.BroadcastController;
import app.bubble2.EventCallback;
import app.gifts.MultiClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.schwaab.avvylib.AvatarView;

public final class BubbleAnimator {

    /**
     * Shared controller that supplies the board view, activity, session sizes, config and
     * handlers; it must be assigned before any method runs, since getClampedOrigin and
     * scheduleViewRemoval dereference it outside any try.
     */
    public BroadcastController gameContext;

    /**
     * Places viewChecked at a random off-board point and animates it to (x, y) over 400 ms with
     * deceleration; on arrival FlightCallback (kind 12) gets this animator, the shared layout, the
     * person-view holder and callback. If anything throws, callback.onEvent(holder) still runs so
     * the caller's chain is not left waiting.
     */
    public void flyBubbleTo(TaskHandler holder, ImageCompareLayout layout, final ImageViewChecked viewChecked, int x, int y,
                                final GameCallbacks callback) {
        try {
            Point origin = getClampedOrigin();
            Point destination = new Point();
            destination.x = x;
            destination.y = y;

            // The view is attached to the board before it is positioned and animated, so the moves
            // act on a view that is part of the board.
            ViewHelper.addViewQuietly(gameContext.screen.getBoardView(), viewChecked);

            FlightCallback arrivalCallback = new FlightCallback(this, layout, holder, callback, 12);

            animateViewTo(viewChecked, origin, destination, 400, new DecelerateInterpolator(), arrivalCallback);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            callback.onEvent(holder);
        }
    }

    /**
     * Counts the flights into level.halfWidth, finds the epicenter tile, builds the person view
     * there, then flies one image per visible tile. The callback receives null when no epicenter
     * exists or when an exception is thrown.
     */
    public void popBubbleGroup(GameLayout number, final GameCallbacks callback) {
        BroadcastController ctx = gameContext;

        try {
            // One layout object is shared by every flight of this group; halfWidth ends up equal
            // to the number of flights started below, and width starts at zero.
            ImageCompareLayout level = new ImageCompareLayout();
            level.width = 0;
            level.halfWidth = 0;

            for (final Tile survivor : number.cells) {
                // Empty spaces and tiles whose top lies above the board are skipped; the second
                // loop uses the same test, so the count matches the flights actually started.
                if (survivor.type != BubbleType.SPACE && survivor.bounds.top >= 0.0F) {
                    level.halfWidth++;
                }
            }

            // rowCount is used as the square edge of each flying image, and the two gaps are added
            // to each tile's left and top offsets.
            int tileH = ctx.sessionHolder.rowCount;
            int tilePadding = ctx.sessionHolder.horizontalGap;
            int cornerSize = ctx.sessionHolder.verticalGap;

            // Tile bounds are board-relative, so the board's on-screen location is added to them
            // to get screen coordinates.
            Point geometry = AppUtils.getLocationOnScreen((ViewGroup) ctx.viewCoordinator.target);
            Tile epicenter = null;

            // The first tile whose level equals the group's cellSize becomes the epicenter; break
            // keeps that first match.
            for (Tile tile : number.cells) {
                if (tile.level == number.cellSize) {
                    epicenter = tile;
                    break;
                }
            }

            // Without an epicenter nothing is drawn and the callback fires with null.
            if (epicenter == null) {
                callback.onEvent(null);
                return;
            }

            // For example, a board at (100, 300) and a tile centre at (40, 60) put the person
            // view's anchor at (140, 360).
            int epicenterX = Math.round(geometry.x + epicenter.bounds.centerX());
            int epicenterY = Math.round(geometry.y + epicenter.bounds.centerY());
            TaskHandler bubbleView = createBubbleView(number, epicenterX, epicenterY);

            // A single LayoutParams instance is reused by every flying view of this group.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tileH, tileH);

            for (final Tile survivor : number.cells) {
                if (survivor.type != BubbleType.SPACE && survivor.bounds.top >= 0.0F) {
                    final ImageViewChecked viewChecked = new ImageViewChecked(ctx.activity);
                    viewChecked.setLayoutParams(layoutParams);
                    Bitmap bitmap = survivor.nextFrame().toBitmap();
                    viewChecked.setImageBitmap(bitmap);
                    viewChecked.setTag("bubble-cell-animation");
                    // Each flight ends at the tile's top-left on screen plus the gaps; for example
                    // board x 100, tile left 40 and horizontalGap 4 give 144.
                    int originalX = Math.round(geometry.x + survivor.bounds.left + tilePadding);
                    int originalY = Math.round(geometry.y + survivor.bounds.top + cornerSize);
                    flyBubbleTo(bubbleView, level, viewChecked, originalX, originalY, callback);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            callback.onEvent(null);
        }
    }

    /**
     * Builds the person view for a group, clears older person views from the board, adds the new
     * one hidden, and posts UiActionTask (kind 10) to move it from a random start to a point
     * up-left of (x, y). The returned holder carries the view, start and end in target, source and
     * context; if building fails it comes back with those fields unassigned.
     */
    public TaskHandler createBubbleView(GameLayout number, int x, int y) {
        BroadcastController ctx = gameContext;
        View bubbleView = null;
        TaskHandler holder = new TaskHandler(18);

        try {
            LiveVideoBroadcastActivity activity = ctx.activity;
            bubbleView = activity.getLayoutInflater().inflate(2131558559, null);
            ImageView levelImageView = bubbleView.findViewById(R.id.number_image);
            ImageView bubbleCircleView = bubbleView.findViewById(R.id.circle_image);
            AvatarView bubbleAvatarView = bubbleView.findViewById(R.id.publisher_image);
            bubbleAvatarView.setAnimating(true);
            Drawable badgeDrawable = activity.getDrawable(2131231343);
            int textSize = AppUtils.dpToPx(activity, 15);
            int int1 = AppUtils.dpToPx(activity, 55);
            int int2 = AppUtils.dpToPx(activity, 25);
            // The badge shows number.position and is 55 by 25 dp with 15 dp text; the same 55 by
            // 25 dp size is then used for its layout params.
            Bitmap levelBitmap = ImageLoader.getInstance().drawBadge(activity, badgeDrawable,
                    number.position, int1, int2, textSize);
            levelImageView.setVisibility(View.VISIBLE);
            levelImageView.setImageBitmap(levelBitmap);
            RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(
                    int1, int2);
            levelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            levelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            levelImageView.setLayoutParams(levelParams);
            PurchaseCallback.getInstance().loadImage(bubbleAvatarView, number.host);
            int swiftGameLayoutImageMovingCircleDiameterDp = 55;
            int int3 = AppUtils.dpToPx(activity, swiftGameLayoutImageMovingCircleDiameterDp);
            RelativeLayout.LayoutParams swiftGameLayoutAvatarLayoutParams = new RelativeLayout.LayoutParams(int3, int3);
            swiftGameLayoutAvatarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            swiftGameLayoutAvatarLayoutParams.addRule(RelativeLayout.BELOW, R.id.number_image);
            swiftGameLayoutAvatarLayoutParams.setMargins(0, 0, 0, 0);
            bubbleAvatarView.setLayoutParams(swiftGameLayoutAvatarLayoutParams);
            int swiftGamePlayedNumber = number.points;
            int swiftGameLayoutMaxLevelCount = ctx.stateHolder.config.width;
            // Integer arc share of the full circle. For example, 3 points of 12 gives 90. A
            // move count (config.width) of 0 throws here; the catch then drops the bubble.
            int arcDegrees = swiftGamePlayedNumber * 360 / swiftGameLayoutMaxLevelCount;

            // The arc never shows less than a quarter circle, so 1 point of 12 (30 degrees) is
            // drawn as 90.
            if (arcDegrees < 90) {
                arcDegrees = 90;
            }

            bubbleAvatarView.setTotalArchesDegreeArea(arcDegrees);
            // Integer division gives one arch per 16 degrees, so 90 degrees gives 5 arches and 360
            // gives 22.
            int numArches = arcDegrees / 16;
            bubbleAvatarView.setNumberOfArches(numArches);
            bubbleCircleView.setVisibility(View.GONE);
            // The group is kept as the view's tag; removeBubbleView reads it back to report the
            // group as sent.
            bubbleView.setTag(number);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            bubbleView = null;
        }

        if (bubbleView == null) {
            return holder;
        }

        // The TAG_KEY marker is what the sweep below and later calls use to find person views; the
        // view starts invisible.
        bubbleView.setTag(R.id.TAG_KEY, "tag-person-view");
        bubbleView.setVisibility(View.INVISIBLE);
        bubbleView.setTag(99883322, "game");
        List<View> list = null;

        // Drop any person view still left on the board from an earlier round
        for (int index = 0; index < ctx.screen.getBoardView().getChildCount(); index++) {
            View child = ctx.screen.getBoardView().getChildAt(index);
            if ("tag-person-view".equals(child.getTag(R.id.TAG_KEY))) {

                // Matching children are collected first and removed afterwards, because removing
                // while indexing would shift the remaining children and skip the next one.
                if (list == null) {
                    list = new ArrayList<>();
                }

                list.add(child);
            }
        }

        if (list != null) {
            for (View view : list) {
                ctx.screen.getBoardView().removeView(view);
            }
        }

        ViewHelper.addViewQuietly(ctx.screen.getBoardView(), bubbleView);
        Point startPoint = getClampedOrigin();
        Point endPoint = new Point();
        int number2 = number.position;
        ImageLoader imageLoader = ImageLoader.getInstance();
        LiveVideoBroadcastActivity activity = ctx.activity;
        int textSize = 27;
        int textSizePixels = AppUtils.dpToPx(activity, textSize);
        String numberString = "P";
        // This number bitmap is built only so that its height can offset the end point vertically.
        Bitmap bitmap = imageLoader.buildNumberBitmap(1, number2, textSizePixels, activity, numberString);
        bubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The view's right edge lands on x, and its bottom sits half a bitmap height above y; for
        // example x 500, width 120, y 800, bitmap height 60 and view height 200 give (380, 570).
        // Negative results are clamped to 0 on each axis.
        endPoint.x = x - bubbleView.getMeasuredWidth();
        endPoint.y = y - bitmap.getHeight() / 2 - bubbleView.getMeasuredHeight();
        if (endPoint.x < 0) {
            endPoint.x = 0;
        }
        if (endPoint.y < 0) {
            endPoint.y = 0;
        }
        // moveBubbleViewToCorner reads these three fields back as the view, its start point and
        // its end point.
        holder.target = bubbleView;
        holder.source = startPoint;
        holder.context = endPoint;
        bubbleView.post(new UiActionTask(this, bubbleView, startPoint, endPoint, 10));
        return holder;
    }

    /**
     * Handles a visible, unsettled slot that holds one of four timed bubble types. The first call
     * stamps the start time, and later calls lower column by 6 per elapsed second from 255. After
     * 15 seconds the slot is settled, ActionRunnable kind 27 is posted on the activity handler,
     * and a meteorite gets an empty-image frame and its flag set. Progress happens only when this
     * is called again.
     */
    public void updateBubbleTimeout(final TileSlot slot) {
        if (slot.bounds.top < 0.0F) {
            return;
        }
        if (slot.settled) {
            return;
        }
        if (slot.tile.type != BubbleType.TOKEN_BUBBLE
                && slot.tile.type != BubbleType.STAR_BUBBLE
                && slot.tile.type != BubbleType.LIGHTNING_ORB
                && slot.tile.type != BubbleType.METEORITE) {
            return;
        }
        long now = System.currentTimeMillis();
        // -1 marks a slot whose clock has not started, so the first qualifying call starts it.
        if (slot.stamp == -1L) {
            slot.stamp = now;
        }
        // The millisecond difference is cast to int and then divided, so 7,400 ms gives 7 seconds
        // and a column of 255 - 42 = 213.
        int secondsElapsed = (int) (now - slot.stamp) / 1000;
        int maxTime = 15;
        // At exactly 15 seconds the slot is still fading (column 165); it settles from 16 seconds
        // onward.
        if (secondsElapsed <= maxTime) {
            slot.column = 0xFF - secondsElapsed * 6;
        } else {
            // settled is set first so later calls return at the settled check, and the expiry work
            // runs once per slot.
            slot.settled = true;
            BroadcastController ctx = gameContext;
            GalbeRioRenderer timer = ctx.timerController;
            ((BroadcastController) timer.primary).activity.getHandler().post(new ActionRunnable(timer, slot, 27));
            if (slot.tile.type == BubbleType.METEORITE) {
                FrameInfo frameInfo = ctx.eventHandler.loadImage("game/bubble/img/marbles/icons/meteorite_empty.png");
                slot.tile.setFrames(new FrameInfo[]{frameInfo});
                slot.tile.flag = true;
            }
        }
    }

    /**
     * Produces text with "time" from config.width, "bgIndex" from config.height, a "shooters"
     * array of one-key objects (type key to count) from config.target, and "marbles" as rows of
     * nine quoted tile keys. The shooters entries follow the HashMap's iteration order, which is
     * not fixed.
     */
    public String toJson(ArrayList<Tile> marbles) {
        PhotoTask comp = gameContext.stateHolder.config;
        StringBuilder stateBuilder = StringMathUtils.newBuilder("{\n\"time\":");
        stateBuilder.append(comp.width);
        stateBuilder.append(",\n\"bgIndex\":");
        stateBuilder.append(comp.height);
        stateBuilder.append(",\n\"shooters\":");
        StringBuilder launchersBuilder = new StringBuilder();
        launchersBuilder.append("[");

        for (BubbleType type : ((HashMap<BubbleType, Integer>) comp.target).keySet()) {
            Integer count = ((HashMap<BubbleType, Integer>) comp.target).get(type);

            // A type mapped to null is written with a count of 0.
            if (count == null) {
                count = 0;
            }

            launchersBuilder.append("{\"");
            launchersBuilder.append(type.key);
            launchersBuilder.append("\":");
            launchersBuilder.append(count);
            launchersBuilder.append("},");
        }

        // Removes the comma after the last shooter entry before closing the array.
        launchersBuilder.deleteCharAt(launchersBuilder.length() - 1).append("]");
        stateBuilder.append(launchersBuilder.toString());
        stateBuilder.append(",\n\"marbles\":[\n");
        int count = 0;

        // Marbles are written in rows of nine
        for (int index = 0; index < marbles.size(); index++) {
            // Each index that is a multiple of nine starts a new row; from the second row on, the
            // previous row is closed by dropping its trailing comma and adding "],\n". For
            // example, index 9 closes row one (indices 0 to 8) and opens row two.
            if (index % 9 == 0) {
                count = 0;
            }

            if (count == 0) {
                if (index > 0) {
                    stateBuilder = stateBuilder.deleteCharAt(stateBuilder.length() - 1);
                    stateBuilder.append("]");
                    stateBuilder.append(",");
                    stateBuilder.append('\n');
                }

                stateBuilder.append("[");
            }

            Tile tile = marbles.get(index);
            String tileKey = tile.type.key;

            // A non-zero column adds the colour key from mapLevelToColorKey to the type key; zero
            // leaves the plain type key.
            if (tile.column != 0) {
                tileKey = StringMathUtils.newBuilder(tileKey).append(StringMathUtils.mapLevelToColorKey(tile.column)).toString();
            }

            stateBuilder.append("\"" + tileKey + "\"");
            stateBuilder.append(",");
            count++;
        }

        // Drops the last marble's comma, then closes the final row, the marbles array and the
        // object.
        stateBuilder = stateBuilder.deleteCharAt(stateBuilder.length() - 1);
        stateBuilder.append("]");
        stateBuilder.append('\n');
        stateBuilder.append("]");
        stateBuilder.append('\n');
        stateBuilder.append("}");
        String stateString = stateBuilder.toString();
        return stateString;
    }

    /**
     * With a holder, stops the avatar animation, posts removal of the view, and reports the group
     * stored in the view's tag to mediaCache.addSent with true. The holder and callback are then
     * posted to ActionRunnable after 1 ms, so the callback runs on the handler after this returns.
     * A null holder only posts the callback.
     */
    public void removeBubbleView(TaskHandler taskHolder, final EventCallback callback) {
        BroadcastController ctx = gameContext;

        try {
            if (taskHolder != null) {
                AvatarView avatarView = ((View) taskHolder.target).findViewById(R.id.publisher_image);
                avatarView.setAnimating(false);
                scheduleViewRemoval((View) taskHolder.target);
                ctx.owner.options.panel.mediaCache.addSent((GameLayout) ((View) taskHolder.target).getTag(), true);
            }

            ctx.activity.getHandler().postDelayed(new ActionRunnable(taskHolder, callback), 1);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Slides the person view from its current end point to the top-right of the board over 500 ms
     * with no interpolator passed; on completion TaskHandler kind 17 receives this, the holder and
     * the callback. A null holder, or an exception, falls through to removeBubbleView.
     */
    public void moveBubbleViewToCorner(TaskHandler holder, EventCallback callback) {
        BroadcastController ctx = gameContext;

        try {
            if (holder == null) {
                removeBubbleView(holder, callback);
                return;
            }

            View view = (View) holder.target;
            Point start = (Point) holder.source;
            Point end = (Point) holder.context;
            // The view now sits at the old end point, so start takes those coordinates; these
            // Point objects are the ones stored in the holder and are changed in place.
            start.x = end.x;
            start.y = end.y;
            Point display = AppUtils.getDisplaySize(ctx.activity);
            // For example, a display width of 1080, a view width of 200 and 5 dp of 15 px give an
            // x of 865; y matches the board's top on screen.
            end.x = display.x - view.getWidth() - AppUtils.dpToPx(ctx.activity, 5);
            Point oPadding = AppUtils.getLocationOnScreen(ctx.screen.getBoardView());
            end.y = oPadding.y;
            TaskHandler animatorHolder = new TaskHandler(this, 17, holder, callback);
            animateViewTo(view, start, end, 500, null, animatorHolder);
        } catch (Exception e) {
            removeBubbleView(holder, callback);
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Draws a random x either left of the board (0 to its left) or right of it (its right to
     * screen width), and a random y above or below it the same way. A further random draw per axis
     * picks which side is used.
     */
    public Point getClampedOrigin() {
        Point screen = AppUtils.getScreenSize();
        View board = gameContext.screen.getBoardView();
        Point center = AppUtils.getViewLocation(board);
        int x1 = UiUtils.randomInRange(0, center.x);
        int x2 = UiUtils.randomInRange(center.x + board.getWidth(), screen.x);
        int y1 = UiUtils.randomInRange(0, center.y);
        int y2 = UiUtils.randomInRange(center.y + board.getHeight(), screen.y);
        Point origin = new Point();
        origin.x = UiUtils.randomInRange(0, 2) != 0 ? x2 : x1;
        origin.y = UiUtils.randomInRange(0, 2) != 0 ? y2 : y1;
        return origin;
    }

    /**
     * Puts the view at start immediately, then posts AnimationTask (kind 2) on the view's queue to
     * move it to end over time ms with the given interpolator and fire callback. If setup throws,
     * callback.onEvent(null) still runs.
     */
    public void animateViewTo(View viewToAnimate, final Point start, final Point end, final int time, final DecelerateInterpolator interpolator, final EventCallback callback) {
        try {
            viewToAnimate.setX(start.x);
            viewToAnimate.setY(start.y);

            viewToAnimate.post(new AnimationTask(this, viewToAnimate, end, interpolator, time, callback, 2));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            callback.onEvent(null);
        }
    }

    public void scheduleViewRemoval(final View view) {
        BroadcastController ctx = gameContext;
        // Removal is posted as ActionRunnable kind 28 on the activity handler, so the view is
        // still attached when this returns.
        ctx.activity.getHandler().post(new ActionRunnable(this, view, 28));
    }

    /**
     * Opens a full-screen dialog whose editable field holds the toJson text of the marbles. The
     * scroll area is sized to the screen minus the bottom bar and padding, the three labels are
     * underlined and wired to listeners, and the start button gets MultiClickListener kind 10 with
     * this animator, the field, the dialog and the level.
     */
    public void showStateDialog(LevelController level, ArrayList<Tile> marbles) {
        final String marblesJson = toJson(marbles);
        final BroadcastController ctx = gameContext;
        final ViewDialog viewDialog = new ViewDialog(ctx.activity, 2132017577);
        View v = ctx.activity.getViewFromLayout(2131558503, null);
        ScrollView viewMarbles = v.findViewById(R.id.marbles);
        AppCompatEditText editMarbles = v.findViewById(R.id.edit_marbles);
        TextView level1 = v.findViewById(R.id.level1);
        TextView levelFloat = v.findViewById(R.id.level_float);
        TextView levelNull = v.findViewById(R.id.level_null);
        AppCompatButton btnStart = v.findViewById(R.id.start);
        View layoutBottom = v.findViewById(R.id.layout_bottom);

        ViewHelper.underlineText(levelFloat);
        ViewHelper.underlineText(levelNull);
        ViewHelper.underlineText(level1);

        editMarbles.setMovementMethod(new ScrollingMovementMethod());
        layoutBottom.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight2 = layoutBottom.getMeasuredHeight();
        Point screenSize = AppUtils.getScreenSize();
        int padding4Dp = 24;
        int padding4 = AppUtils.dpToPxApp(padding4Dp);
        // For example, a 1080 by 2160 screen, 72 px of padding and a 150 px bottom bar give a 1008
        // by 1866 scroll area.
        int width5 = screenSize.x - padding4;
        int height5 = screenSize.y - measuredHeight2 - padding4 * 2;
        ViewGroup.LayoutParams params5 = new LinearLayout.LayoutParams(width5, height5);
        viewMarbles.setLayoutParams(params5);
        level1.setOnClickListener(new DialogButtonListener(viewDialog, 1));
        ((View) levelFloat.getParent()).setOnClickListener(new ActionClickListener(editMarbles, viewDialog, 0));
        ((View) levelNull.getParent()).setOnClickListener(new ActionClickListener(this, editMarbles, 1));
        btnStart.setOnClickListener(new MultiClickListener(this, editMarbles, viewDialog, level, 10));
        editMarbles.setText(marblesJson);
        viewDialog.setContentView(v);
        int width = screenSize.x;
        viewDialog.getWindow().getAttributes().width = width;
        int height = screenSize.y;
        viewDialog.getWindow().getAttributes().height = height;
        // Width and height are written into the window attributes and then set back so the dialog
        // fills the screen.
        viewDialog.getWindow().setAttributes(viewDialog.getWindow().getAttributes());
        // The keyboard is shown when the dialog opens, and the window pans instead of resizing.
        int flags = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        viewDialog.getWindow().setSoftInputMode(flags);
        viewDialog.show();
    }
}
