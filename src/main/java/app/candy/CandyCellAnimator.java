/*
 * Lays out and animates game overlay views: each of 64 tile images flies from a random point off
 * the root view to its place on an 8 by 8 grid, then a badge panel with an avatar and move count
 * flies to the target cell and can later slide to the right screen edge. The three public fields
 * serve different roles depending on the caller: data is cast to a controller, a word-game
 * manager, a ByteBuffer or a bitmap list, and index and price act as buy-message values, a bit
 * cursor and limit, or particle arguments. Each animation places the view at its start point and
 * posts a task that moves it, passing a numeric action code to TaskHandler. Most view methods
 * catch exceptions and log them to CrashReporter, returning null where a result is expected.
 */
package app.candy;

import app.gifts.PurchaseCallback;
import app.callback.ImageLoader;

import app.customgame.BroadcastOverlayController;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.dispatch.UiActionTask;

import app.effects.BitmapCache;
import app.effects.ScreenListener;
import app.effects.SurfaceRenderer;

import app.tiles.UiTaskRunnable;

import app.ui3.AnimationTask;
import app.ui3.TaskHandler;
import app.ui3.WordGameManager;

import app.ui4.CallbackListener;

import app.particles.ColorPulseParticle;
import app.particles.Particle;
import app.particles.ParticleFactory;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.credentials.playservices.b;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ImageViewChecked;

import game.board.LevelState;
import game.board.MarkerType;
import game.board.Piece;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

import xyz.schwaab.avvylib.AvatarView;

public final class CandyCellAnimator implements CallbackListener, ParticleFactory {

    /**
     * Shared context whose type depends on the method called; each method casts it without
     * checking.
     */
    public Object data;
    /**
     * Tile index for the buy message, current bit position for readBits, or a particle argument;
     * create resets it to 0.
     */
    public int index;
    /**
     * Price for the buy message, last readable bit position (inclusive) for readBits, or a
     * particle argument; create sets it to 64.
     */
    public int price;

    public CandyCellAnimator(Object data, int index, int price) {
        this.data = data;
        this.index = index;
        this.price = price;
    }

    /**
     * Posts UiTaskRunnable with action code 5 to the main looper, so the view work runs on the UI
     * thread whatever thread calls this.
     */
    public static void runOnMainThread(CandyCellAnimator animator, View view) {
        new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(animator, view, 5));
    }

    @Override
    public void onConfirm() {}

    @Override
    public void onCancel() {
        // Here data must hold a WordGameManager; the buy notice carries the round serial of the
        // session target plus index and price, so index 3 and price 50 give
        // <wg_index>3</wg_index><wg_price>50</wg_price>.
        WordGameManager puzzle = (WordGameManager) data;
        puzzle.host.chatCommandHandler.sendStatus(new StringBuffer("<wg_action>buy</wg_action><wg_notify>all</wg_notify>")
                .append("<wg_id>" + ((WordGameManager) puzzle.session.target).round.serial + "</wg_id>")
                .append("<wg_index>" + index + "</wg_index>").append("<wg_price>" + price + "</wg_price>").toString());
    }

    public b create(LevelState level, TaskHandler master) {
        BroadcastOverlayController ctl = (BroadcastOverlayController) data;
        try {
            // Returns null before any view is added when the dialog, root view or tile list is
            // missing or empty.
            if (ctl.dialog == null || ctl.gameDialog.rootView == null || ctl.dialog.tiles == null || ctl.dialog.tiles.isEmpty()) {
                return null;
            }
            // Sets price to the same 64 the grid loop counts to.
            index = 0;
            price = 64;
            int i = 0;
            // tiles must hold at least 64 pieces; fewer make get throw, which the catch logs and
            // turns into null after earlier flyers were already added.
            int count = 8 * 8;
            SurfaceRenderer prefs = ctl.sessionHandler;
            int itemSize = prefs.cellGap;
            int spacing = prefs.margin;
            // Column width for horizontal pieces: the renderer width split into 8 equal parts.
            int gridCellWidth = prefs.width / 8;
            Point gridOrigin = AppUtils.getOriginPoint(ctl.gameDialog.rootView);
            // One LayoutParams instance is shared by every flyer, each itemSize square.
            android.widget.RelativeLayout.LayoutParams flyerParams = new android.widget.RelativeLayout.LayoutParams(itemSize, itemSize);

            while (true) {
                if (i >= count) {
                    break;
                }
                // Row-major order: tile 19 is row 2, column 3.
                int row = i / 8;
                int col = i % 8;
                Piece item = (Piece) ctl.dialog.tiles.get(i);
                ImageViewChecked flyer = new ImageViewChecked(ctl.activity);
                flyer.setLayoutParams(flyerParams);
                BitmapCache bitmapCache = ctl.imageLoader;
                MarkerType type = item.pieceType;
                Bitmap src = bitmapCache.loadBitmap(type.bitmapKey);
                flyer.setImageBitmap(src);
                flyer.setTag("candy-cell-animation");

                int startX;
                int startY;
                // Horizontal pieces use the width-based grid, with only row 0 pushed down by
                // spacing; others use a pitch of itemSize + spacing plus spacing on both axes, so
                // itemSize 40 and spacing 4 put row 2, column 3 at x 136, y 92.
                if (item.pieceType.isHorizontal()) {
                    startX = col * gridCellWidth;
                    startY = row * gridCellWidth + (row == 0 ? spacing : 0);
                } else {
                    int step = itemSize + spacing;
                    startY = row * step + spacing;
                    startX = col * step + spacing;
                }

                // Targets are offset by the root view origin; master travels with each flyer's
                // completion handler.
                flyCellIn(flyer, gridOrigin.x + startX, gridOrigin.y + startY, master);
                ++i;
            }

            // Cell index of the level target: x holds the row, y the column
            Point targetCell = new Point();
            // level.targetScore is read as a cell number: 19 gives row 2, column 3.
            int targetRow = level.targetScore / 8;
            int targetCol = level.targetScore - targetRow * 8;
            targetCell.x = targetRow;
            targetCell.y = targetCol;
            int step = itemSize + spacing;
            // Uses the non-horizontal pitch: with step 44 and spacing 4, cell 19 maps to the
            // origin plus (136, 92); createAvatarBadge then moves the panel up and left of that
            // point.
            return createAvatarBadge(level,
                    targetCell.y * step + gridOrigin.x + spacing,
                    targetCell.x * step + gridOrigin.y + spacing);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return null;
        }
    }



    /**
     * Adds the tile view to the root view and animates it over 400 ms with deceleration from a
     * random off-anchor point to (x, y); completion goes to a TaskHandler with code 18 linked to
     * master. Errors are logged, not rethrown.
     */
    public void flyCellIn(ImageViewChecked view, int x, int y, TaskHandler master) {
        try {

            Point startPosition = randomPointOutsideScreen();
            Point endPosition = new Point();
            endPosition.x = x;
            endPosition.y = y;
            ViewHelper.addViewQuietly(((BroadcastOverlayController) data).gameDialog.rootView, view);
            TaskHandler listener = new TaskHandler(this, 18, master, false);
            int duration = 400;
            animateViewTo(view, startPosition, endPosition, duration, new DecelerateInterpolator(), listener);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Builds the badge panel, adds it invisible to the root view and posts a UiActionTask with
     * code 11 to fly it from a random off-anchor point to just above and left of (x, y). Returns
     * null only if building the panel fails; exceptions after that reach the caller.
     */
    public b createAvatarBadge(LevelState level, int x, int y) {
        BroadcastOverlayController ctl = (BroadcastOverlayController) data;
        View panel;
        try {
            LiveVideoBroadcastActivity activity = ctl.activity;
            panel = activity.getLayoutInflater().inflate(2131558559, null);

            ImageView rankBadge = panel.findViewById(2131362605);
            ImageView moveBadge = panel.findViewById(2131362603);
            AvatarView avatar = panel.findViewById(2131362604);
            avatar.setAnimating(true);

            Drawable iconDrawable = activity.getDrawable(2131231343);
            int padding = 15;
            int size = 55;
            int height = 25;
            // Badge bitmap for level.stage is 55 by 25 dp, with 15 dp passed as its border value.
            int borderPx = AppUtils.dpToPx(activity, padding);
            int badgeScreenX = AppUtils.dpToPx(activity, size);
            int badgeScreenY = AppUtils.dpToPx(activity, height);
            Bitmap iconBitmap = ImageLoader.getInstance().drawBadge(ctl.activity, iconDrawable, level.stage, badgeScreenX, badgeScreenY, borderPx);

            rankBadge.setVisibility(View.VISIBLE);
            rankBadge.setImageBitmap(iconBitmap);

            RelativeLayout.LayoutParams rankBadgeParams = new RelativeLayout.LayoutParams(badgeScreenX, badgeScreenY);
            rankBadgeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rankBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rankBadge.setLayoutParams(rankBadgeParams);

            PurchaseCallback.getInstance().loadImage(avatar, level.model);
            size = 55;
            int avatarScreenSize = AppUtils.dpToPx(activity, size);

            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(avatarScreenSize, avatarScreenSize);
            avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            avatarParams.addRule(RelativeLayout.BELOW, 2131362605);
            avatarParams.setMargins(0, 0, 0, 0);
            avatar.setLayoutParams(avatarParams);

            // Sweep is proportional to moves left: 5 of 20 gives 90 degrees, 2 of 20 gives 36,
            // raised to the 90 minimum; a moveCount of 0 throws ArithmeticException, caught below.
            int degrees = 360 * level.movesLeft / ctl.dialog.level.moveCount;
            if (degrees < 90) {
                degrees = 90;
            }

            avatar.setTotalArchesDegreeArea(degrees);
            // One arch per 16 degrees with integer division: 90 gives 5 arches, 360 gives 22.
            avatar.setNumberOfArches(degrees / 16);

            Bitmap engineBitmap = ctl.gameDialog.getBlockerBitmap(level.movesLeft, 10);
            Drawable engineDrawable = activity.getDrawable(2131231661);
            moveBadge.setBackground(engineDrawable);
            moveBadge.setImageBitmap(engineBitmap);
            moveBadge.setVisibility(View.VISIBLE);

            panel.setTag(level);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return null;
        }

        panel.setVisibility(View.INVISIBLE);
        panel.setTag(99883322, "game");
        ViewHelper.addViewQuietly(((BroadcastOverlayController) data).gameDialog.rootView, panel);

        Point startPosition = randomPointOutsideScreen();
        Point endPosition = new Point();

        int rank = level.stage;
        int badgeFontSize = 27;
        ImageLoader loader = ImageLoader.getInstance();
        LiveVideoBroadcastActivity activity = ctl.activity;
        int badgeFontScaledSize = AppUtils.dpToPx(activity, badgeFontSize);
        // This bitmap is built only to read its height, which raises the end point.
        Bitmap numberBitmap = loader.buildNumberBitmap(1, rank, badgeFontScaledSize, activity, "P");

        // measure(0, 0) passes UNSPECIFIED specs, so the panel reports its natural size before any
        // layout pass.
        panel.measure(0, 0);
        // Puts the panel's bottom-right corner at (x, y) raised by half the number height: x 136,
        // y 92, panel 100 by 80 and number height 40 give (36, -8), clamped below to (36, 0).
        endPosition.x = x - panel.getMeasuredWidth();
        endPosition.y = y - numberBitmap.getHeight() / 2 - panel.getMeasuredHeight();

        if (endPosition.x < 0) {
            endPosition.x = 0;
        }

        if (endPosition.y < 0) {
            endPosition.y = 0;
        }

        // Posted to the panel's queue so the move starts after the current UI work.
        panel.post(new UiActionTask(this, panel, startPosition, endPosition, 11));
        return new b(this, panel, startPosition, endPosition);
    }

    /**
     * Moves a view from point b to the right edge at the root view's top: a is overwritten with b,
     * then b becomes screen width minus view width minus 5 dp, so both caller points change. The
     * 500 ms move has no interpolator and reports to a TaskHandler with code 19.
     */
    public void slideOutView(View view, Point a, Point b) {
        BroadcastOverlayController ctl = (BroadcastOverlayController) data;
        try {
            a.x = b.x;
            a.y = b.y;

            Point screenSize = AppUtils.getScreenSize(ctl.activity);
            int viewWidth = view.getWidth();
            b.x = screenSize.x - viewWidth - AppUtils.dpToPx(ctl.activity, 5);

            Point chatPosition = AppUtils.getOriginPoint(ctl.gameDialog.rootView);
            b.y = chatPosition.y;

            int duration = 500;
            TaskHandler listener = new TaskHandler(this, 19, view, false);

            animateViewTo(view, a, b, duration, null, listener);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public boolean readBitFlag() {
        int bit = (int) readBits(1);
        return bit == 1;
    }

    /**
     * Reads numBits bits, most significant first, from the ByteBuffer in data starting at bit
     * index; price is the last readable bit, so index 0 and price 15 leave 16 bits. The guard
     * checks only that at least one bit remains.
     */
    public long readBits(int numBits) {
        int bitsLeft = this.price - this.index + 1;
        if (bitsLeft <= 0) {
            throw new IllegalStateException("No more bits to read");
        } else {
            long result = 0L;
            int byteOffset = this.index / 8;

            ByteBuffer byteBuffer = ((ByteBuffer)this.data);
            int currentByte = byteBuffer.get(byteOffset);

            // Java bytes are signed; adding 256 gives the unsigned value 0 to 255.
            if (currentByte < 0) {
                currentByte += 256;
            }

            int remainingBits = 8 - this.index % 8;

            if (numBits <= remainingBits) {
                // The left shift by the bit offset plus the 8-bit mask drops bits already read,
                // and the right shift keeps the top numBits: index 3, numBits 2 shifts left 3 then
                // right 6, returning bits 3 and 4 counted from the most significant.
                result = (currentByte << this.index % 8 & 255) >> remainingBits - numBits + this.index % 8;
                this.index += numBits;
            } else {
                // A read crossing a byte boundary takes the rest of this byte, then recurses for
                // the remainder: index 6, numBits 5 reads 2 bits, then 3 from the next byte.
                result = (long)readBits(remainingBits);
                result <<= numBits - remainingBits;
                result += (long)readBits(numBits - remainingBits);
            }

            Buffer buffer = byteBuffer;
            // Moves the buffer position to the first byte not fully read: index 11 gives position
            // 2.
            buffer.position((int) Math.ceil((double)this.index / 8.0D));
            return result;
        }
    }

    @Override
    public Particle create(Random random) {
        // Here data must be a list whose first element is a Bitmap; index and price become the
        // particle's two int arguments.
        Bitmap bitmap = (Bitmap)((ArrayList)this.data).get(0);
        ColorPulseParticle particle = new ColorPulseParticle(bitmap, this.index, this.price, random);
        return particle;
    }


    /**
     * Unsigned Exp-Golomb decode: counts zero bits up to the first 1, then reads that many bits
     * and adds 2^n - 1; bits 00101 give n 2 and suffix 1, so 4, and a leading 1 gives 0.
     */
    public int readExpGolomb() {
        int leadingZeroCount;
        for(leadingZeroCount = 0; !readBitFlag(); ++leadingZeroCount) {
        }

        return leadingZeroCount > 0 ? (1 << leadingZeroCount) - 1 + (int)readBits(leadingZeroCount) : 0;
    }

    // Picks a random point on the screen outside the anchor view's bounds
    public Point randomPointOutsideScreen() {
        BroadcastOverlayController ctl = (BroadcastOverlayController) data;
        Point screenSize = AppUtils.getScreenSize(ctl.activity);
        View anchor = ctl.gameDialog.rootView;

        Point location = AppUtils.getViewLocation(anchor);
        // x comes from the span left of the anchor or the span right of it, y from above or below,
        // each side picked at random below.
        int leftStart = UiUtils.randomInRange(0, location.x);
        int leftEnd = UiUtils.randomInRange(location.x + anchor.getWidth(), screenSize.x);

        int topStart = UiUtils.randomInRange(0, location.y);
        int topEnd = UiUtils.randomInRange(location.y + anchor.getHeight(), screenSize.y);

        Point animInitPosition = new Point();
        animInitPosition.x = UiUtils.randomInRange(0, 2) != 0 ? leftEnd : leftStart;
        animInitPosition.y = UiUtils.randomInRange(0, 2) != 0 ? topEnd : topStart;

        return animInitPosition;
    }

    /**
     * Puts the view at start at once, then posts AnimationTask with code 3 to move it to
     * destination over duration ms; a null interpolator is passed through as is.
     */
    public void animateViewTo(View mainView, Point start, Point destination, int duration, DecelerateInterpolator interpolator, ScreenListener listener) {
        try {
            mainView.setX(start.x);
            mainView.setY(start.y);
            mainView.post(new AnimationTask(this, mainView, destination, interpolator, duration, listener, 3));
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Leaves data null and both counters 0; data must be set before any method that casts it.
     */
    public CandyCellAnimator() {}
}
