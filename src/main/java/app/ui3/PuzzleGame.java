/*
 * Runs a drag-and-drop picture puzzle inside the live video screen. A source bitmap is cut into a
 * square grid of slices: for round hint "E" it is text drawn in red, for hint "P" it is a photo.
 * The slices are shown in a bottom dialog as an empty board plus a shuffled tray of tiles. The
 * slots array maps each board position to the tile index placed there, or -1, while the
 * controller's round.source string lists positions already revealed, which refreshTiles forces
 * into place and startDrag refuses to move. initGrid sizes the grid, loadPuzzle snapshots the
 * round and asks loadBitmap for a bitmap delivered through a callback, and submitResult serializes
 * slots for controller.sendReply. Other players' comma lists feed scoreboard rows, a podium and
 * miniature previews; the static grid size is shared by all of them.
 */
package app.ui3;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ChartData;
import com.mobile.eris.custom.CustomMaxHeightScrollView;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.Member;

import app.callback.ActionCallback;
import app.callback.ImageLoader;
import app.capture.ActionRunnable;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import R.GameCallbacks;
import R.ResultCallback;
import app.streaming.mux.TaskHandler;
import app.media2.ClickHandler;
import app.media2.MediaDownloader;
import app.media2.SortComparator;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui.ContactStripPresenter;
import app.layout.Position;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import app.deviceinfo.UiUtils;

/**
 * Most state lives in public instance fields, and the static helpers below take the game as an
 * explicit parameter, so the static and instance methods read and write the same fields.
 */
public final class PuzzleGame {

    /**
     * Grid size shared by every instance. initGrid sets both fields together from round.count (0
     * gives 3, 1 gives 4, 2 gives 5, 3 gives 6); any other count keeps the previous size.
     * getGridPoint and setTileIcon rely on rows and columns being equal.
     */
    public static int gridRows = 3;
    public static int gridCols = 3;
    public WordGameManager controller;
    public LiveVideoBroadcastActivity activity;
    /**
     * Slices drawn onto the letterBox board by buildBoard and placeTiles, indexed [row][column].
     */
    public Bitmap[][] puzzleSlices;
    /**
     * Cache for setTileIcon previews outside the drawer. It is filled from the first bitmap seen
     * while it is null and reused after that.
     */
    public Bitmap[][] normalSlices;
    /**
     * Cache for setTileIcon previews inside the drawer, filled once in the same way as
     * normalSlices.
     */
    public Bitmap[][] hintSlices;
    /**
     * Index is a board position in row-major order and the value is the tile index placed there,
     * or -1 when the cell is empty. A fully solved board has slots[i] == i at every position.
     */
    public int[] slots;
    public RelativeLayout boardLayout;
    public AppCompatButton doneButton;
    public FlexboxLayout trayLayout;
    public ArrayList placedTiles;
    /**
     * Tray ImageViews built by showDialog, each tagged under tagKey with its original slice index.
     * The list is appended to and shuffled in place.
     */
    public ArrayList tiles;
    public Drawable placeholder;
    public AlertDialog dialog;
    public Long lastPuzzleId;
    public Bitmap photo;
    public CharRecord currentPhoto;
    /**
     * View tag key under which board cells and tray tiles store their integer slice index.
     */
    public Integer tagKey;
    public int moveCount;
    /**
     * Set by processQueue while a queued score item is being built, so that only one entry is
     * handled at a time.
     */
    public boolean busy;
    // Whether the word game running is the photo puzzle (types "E" and "P") rather than words.
    public boolean active;
    /**
     * Round label and level captured by loadPuzzle(true). isStale compares them against the live
     * round; initGrid resets them to null and -1.
     */
    public String lastPuzzleCode;
    public int lastLevel;
    /**
     * Multipliers applied to the base sizes in loadPuzzle: 120 dp for text and 144 dp for photos.
     * zoom changes both by 10% steps.
     */
    public float textScale;
    public float imageScale;
    /**
     * Subtracted from the vertical drop point in findTileAt, shifting the hit test relative to the
     * finger.
     */
    public int dragOffsetY;
    public boolean touchPointAbove;
    public int errorCount;
    public TaskHandler store;

    /**
     * Style resource passed to the AlertDialog.Builder in showDialog.
     */
    static final int BACKGROUND = 2132017570;
    /**
     * Margin in dp around tray tiles and around preview text views in setTileIcon.
     */
    static final int HINT_MARGIN = 3;


    /**
     * Parses a comma list such as "2,0,1" into {2,0,1}. Null text returns null. The array is
     * allocated before parsing, so a bad part is logged and the partly filled array is returned:
     * "2,a,5" gives {2,0,0}.
     */
    public static int[] parseIntList(String text) {
        int[] values = null;
        if (text != null) {
            try {
                String[] parts = text.split(",");
                if (parts.length > 0) {
                    values = new int[parts.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = Integer.parseInt(parts[i]);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
        return values;
    }

    /**
     * Builds the read-only board inside controller.letterBox: a vertical layout of horizontal rows
     * of placeholder cells. Each cell is tagged with its slice and its row-major index. The board
     * is then filled with only the hint-revealed pieces through currentOrder and placeTiles. The
     * whole build is synchronized on the game object.
     */
    public static void buildBoard(PuzzleGame game, Bitmap bitmap) {
        synchronized (game) {
            // Configurar el placeholder para celdas vacías
            game.placeholder = game.activity.getDrawable(R.drawable.not_answered);

            // Dividir la imagen en grilla
            ImageLoader loader = ImageLoader.getInstance();
            // Must run before placeTiles, which reads puzzleSlices to draw the revealed cells.
            game.puzzleSlices = loader.splitBitmap(bitmap, gridRows, gridCols);

            // Preparar el layout de juego
            game.controller.letterBox.removeAllViews();

            // One transition object is shared by the outer column and by every row.
            LayoutTransition transition = new LayoutTransition();
            int index = 0;

            LinearLayout rowLayout = new LinearLayout(game.activity);
            rowLayout.setOrientation(LinearLayout.VERTICAL);
            rowLayout.setLayoutTransition(transition);

            for (int r = 0; r < gridRows; r++) {
                LinearLayout cols = new LinearLayout(game.activity);
                cols.setLayoutTransition(transition);
                cols.setOrientation(LinearLayout.HORIZONTAL);

                for (int c = 0; c < gridCols; c++) {
                    Bitmap slice = game.puzzleSlices[r][c];
                    ImageView cell = new ImageView(game.activity);

                    cell.setLayoutParams(new LinearLayout.LayoutParams(
                            slice.getWidth(), slice.getHeight()));
                    cell.setImageDrawable(game.placeholder);
                    cell.setTag(slice);
                    // The post-increment gives the first cell 0 and counts row-major. In a 3x3
                    // grid, cell (1,2) gets 5, matching getGridPoint(5).
                    cell.setTag(game.tagKey, index++);

                    ViewHelper.addViewQuietly(cols, cell);
                    cell.setOnClickListener(new ClickHandler4(game, cell, 0));
                }

                ViewHelper.addViewQuietly(rowLayout, cols);
            }

            ViewHelper.addViewQuietly(game.controller.letterBox, rowLayout);

            // Colocar las piezas actuales
            int[] order = game.currentOrder();
            // currentOrder puts i at each revealed position and -1 elsewhere, so only hint pieces
            // show real slices.
            game.placeTiles(game.controller.letterBox, order);
        }
    }

    /**
     * Slides the avatar overlay in from the left edge of the screen to a point just left of the
     * mini video player. It runs only when the gift animator's activity is a
     * LiveVideoBroadcastActivity. The overlay is added first; if the video container is missing,
     * no animation starts. Any exception is logged.
     */
    public static void flyToPlace(PuzzleGame owner, Stack queue, PuzzleEntry entry, RelativeLayout overlay, int[] puzzleOrder) {
        LiveGiftAnimator renderer = owner.activity.screen.giftAnimator;
        ActionCallback callback = new ActionCallback(owner, puzzleOrder, 16);
        StackCallback stackCallback = new StackCallback(owner, queue, entry);
        AppCompatActivity curActivity = renderer.activity;

        try {
            if (curActivity instanceof LiveVideoBroadcastActivity) {
                // Inserted at index 0, so the overlay sits beneath views already in the animation
                // layer.
                ViewHelper.addViewAt(0, overlay, (RelativeLayout) curActivity.findViewById(R.id.ui_animation_overlay));

                View videoView = curActivity.findViewById(R.id.live_video_player_container);
                if (videoView != null) {
                    Point videoPos = AppUtils.getViewLocation(videoView);

                    Point overlayPos = new Point();
                    int margin = AppUtils.dpToPx(curActivity, 24);

                    // Desde la izquierda de la pantalla
                    ChartData avatar = (ChartData) overlay.getChildAt(0);
                    int size = avatar.getSize();
                    // The start is one avatar width off-screen, and the vertical center matches
                    // the video's center. For example, with video top 300, height 400 and size
                    // 120: y = 300 + 200 - 60 = 440.
                    overlayPos.x = -size;
                    overlayPos.y = videoPos.y + videoView.getMeasuredHeight() / 2 - size / 2;

                    // Posición al lado izquierdo del mini video
                    Point target = new Point();
                    // Leaves a 24 dp gap between the avatar and the video. With video x 600, size
                    // 120 and a 72 px margin, target.x is 408.
                    target.x = videoPos.x - size - margin;
                    target.y = overlayPos.y;

                    ActionCallback endCallback = new ActionCallback(avatar, 11, callback);

                    // Duration is 2000 ms; stackCallback and endCallback receive the animator's
                    // callbacks.
                    renderer.animateTo(overlay, overlayPos, target, stackCallback, 2000L, true, 0.75F, 200.0F, endCallback, null);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds and shows the interactive puzzle dialog. It creates a board of empty cells and a tray
     * holding one tile per slice, with both sides tagged with the same index. It wires the drag,
     * hint, zoom, refresh, back and send controls, shuffles the tray and applies the current slots
     * through refreshTiles. The board, tray and done-button fields must be assigned before
     * refreshTiles runs, because it reads all three.
     */
    public static void showDialog(PuzzleGame owner, Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) owner.activity, BACKGROUND);
        CustomMaxHeightScrollView view = (CustomMaxHeightScrollView) owner.activity.getViewFromLayout(R.layout.puzzle_pieces_fragment, null);
        owner.boardLayout = view.findViewById(R.id.puzzle_drop_grid);
        owner.doneButton = view.findViewById(R.id.puzzle_send_btn);
        owner.trayLayout = view.findViewById(R.id.puzzle_flex_layout);

        // Limitar la altura máxima al 96% de la pantalla
        int maxHeight = Math.round(AppUtils.getScreenSize().y * 0.96f);
        view.setMaxHeight(maxHeight);

        // Result text view registered with the controller under key 1 only after the first round.
        if (owner.controller.round.index > 0) {
            TextView resultCard = view.findViewById(R.id.puzzle_sent_text);
            owner.controller.waitViews.put(1, resultCard);
        }

        // Dividir la imagen en grilla
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap[][] slices = loader.splitBitmap(bitmap, gridRows, gridCols);

        LinearLayout column = new LinearLayout(owner.activity);
        column.setOrientation(LinearLayout.VERTICAL);

        Drawable placeholder = owner.activity.getDrawable(R.drawable.not_answered);
        int margin = AppUtils.dpToPx(owner.activity, HINT_MARGIN);
        int index = 0;
        // This is an alias of owner.tiles, not a copy, so the shuffle below reorders owner.tiles
        // itself. zoom and loadPuzzle(true) clear the list before a rebuild.
        ArrayList list = owner.tiles;

        for (int r = 0; r < gridRows; r++) {
            LinearLayout cols = new LinearLayout(owner.activity);
            cols.setOrientation(LinearLayout.HORIZONTAL);

            for (int c = 0; c < gridCols; c++) {
                Bitmap slice = slices[r][c];
                ImageView cell = new ImageView(owner.activity);

                cell.setLayoutParams(new LinearLayout.LayoutParams(
                        slice.getWidth(), slice.getHeight()));
                cell.setImageDrawable(placeholder);
                cell.setTag(slice);
                // The board cell and the tray tile get the same index. index is incremented only
                // after the tray tile is tagged.
                cell.setTag(owner.tagKey, index);

                ViewHelper.addViewQuietly(cols, cell);

                // Preparar la pieza de la bandeja
                ImageView tray = new ImageView(owner.activity);
                LinearLayout.LayoutParams trayParams = new LinearLayout.LayoutParams(
                        slice.getWidth(), slice.getHeight());
                trayParams.setMargins(margin, margin, margin, margin);
                tray.setLayoutParams(trayParams);
                tray.setImageBitmap(slice);
                tray.setTag(owner.tagKey, index);
                list.add(tray);
                tray.setOnTouchListener(new TouchHandler(owner, 0));
                index++;
            }

            ViewHelper.addViewQuietly(column, cols);
        }

        ViewHelper.addViewQuietly(owner.boardLayout, column);
        ((ViewGroup) owner.boardLayout.getParent()).setOnDragListener(new ImageDragListener(owner));
        view.findViewById(R.id.puzzle_arrow_back).setOnClickListener(new ActionClickListener(owner, 0));

        ImageView hintBtn = view.findViewById(R.id.puzzle_hint_btn);

        // Shows the finger-above or finger-right icon from the stored preference without a
        // snackbar.
        owner.setTouchPointIcon(hintBtn, false);
        hintBtn.setOnClickListener(new ClickHandler4(owner, hintBtn, 1));

        ImageView zoomOut = view.findViewById(R.id.puzzle_zoom_out);
        ImageView zoomIn = view.findViewById(R.id.puzzle_zoom_in);

        zoomOut.setOnClickListener(new ActionClickListener(owner, 1));
        zoomIn.setOnClickListener(new ActionClickListener(owner, 2));

        view.findViewById(R.id.puzzle_refresh_btn).setOnClickListener(new ConfirmDialogListener(owner));
        owner.doneButton.setOnClickListener(new ActionClickListener(owner, 3));

        // Barajar y agregar las piezas a la bandeja
        Collections.shuffle(list);

        for (Object item : list) {
            ImageView piece = (ImageView) item;
            ViewHelper.addViewQuietly(owner.trayLayout, piece);
        }

        // Fills the board from slots, colors the tile borders and shows the done button only when
        // no slot is empty.
        owner.refreshTiles();
        view.setOnTouchListener(new DragTouchListener(owner, view, maxHeight));

        builder.setView(view);
        owner.dialog = builder.create();

        // Anchors the dialog at the bottom center and clears the background dim so the video stays
        // visible.
        WindowManager.LayoutParams params = owner.dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        owner.dialog.getWindow().setAttributes(params);
        owner.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        owner.dialog.getWindow().getAttributes().windowAnimations = 2132017470;

        // Posted so that it runs after the view has been laid out.
        view.post(new ActionRunnable(owner, view, 19));
        owner.dialog.show();

        UiUtils.showSnackBar(owner.trayLayout, AppUtils.getString(R.string.alert_open_drawer), Position.TOP);
    }

    /**
     * Draws a miniature of an arrangement as the left compound drawable of a text view. pieces is
     * a comma list where part i names the tile at position i. Empty or unknown positions become
     * transparent squares. forDrawer chooses which slice cache is used and skips the margin
     * change.
     */
    public static void setTileIcon(PuzzleGame owner, TextView target, String pieces, boolean forDrawer, Bitmap bitmap) {
        target.setText(null);
        target.setMaxWidth(Integer.MAX_VALUE);

        if (!forDrawer) {
            int margin = AppUtils.dpToPx(owner.activity, HINT_MARGIN);

            if (target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) target.getLayoutParams()).setMargins(margin, margin, margin, margin);
            } else if (target.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) target.getLayoutParams()).setMargins(margin, margin, margin, margin);
            }

            target.setLayoutParams(target.getLayoutParams());
        }

        // Each cache is built only while null, so a later call with a different bitmap reuses the
        // older slices.
        if (owner.normalSlices == null && !forDrawer) {
            ImageLoader loader = ImageLoader.getInstance();
            owner.normalSlices = loader.splitBitmap(bitmap, gridRows, gridCols);
        }

        if (owner.hintSlices == null && forDrawer) {
            ImageLoader loader = ImageLoader.getInstance();
            owner.hintSlices = loader.splitBitmap(bitmap, gridRows, gridCols);
        }

        Bitmap[][] slices = forDrawer ? owner.hintSlices : owner.normalSlices;
        // Only the width of the first slice is used, for both dimensions, so square slices are
        // assumed.
        int sliceSize = slices[0][0].getWidth();
        Bitmap[][] pieceSlices = new Bitmap[gridRows][gridCols];
        // In a 3x3 grid with 40 px slices, the merged preview is 120 x 120 px.
        int pieceWidth = gridRows * sliceSize;
        int pieceHeight = gridCols * sliceSize;
        int index = 0;

        for (int r = 0; r < pieceSlices.length; r++) {
            for (int c = 0; c < pieceSlices[0].length; c++) {
                Bitmap slice = findBitmapAt(slices, pieces, index);

                if (slice == null) {
                    // A new ARGB_8888 bitmap starts fully transparent and leaves a visible gap for
                    // empty positions.
                    slice = Bitmap.createBitmap(sliceSize, sliceSize, Bitmap.Config.ARGB_8888);
                }

                pieceSlices[r][c] = slice;
                index++;
            }
        }

        ImageLoader loader = ImageLoader.getInstance();
        Bitmap merged = loader.mergeTiles(pieceSlices, pieceWidth, pieceHeight);

        target.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(merged), null, null, null);
    }


    /**
     * Scales text and photos by 10% of their current value and rebuilds the dialog. The steps are
     * multiplicative, so zooming in and then out does not return to the start: 1.0 becomes 1.1,
     * then 0.99.
     */
    public static void zoom(PuzzleGame owner, boolean zoomIn) {
        try {
            if (zoomIn) {
                owner.textScale = owner.textScale + owner.textScale * 0.1f;
                owner.imageScale = owner.imageScale + owner.imageScale * 0.1f;
            } else {
                owner.textScale = owner.textScale - owner.textScale * 0.1f;
                owner.imageScale = owner.imageScale - owner.imageScale * 0.1f;
            }

            if (owner.dialog != null && owner.dialog.isShowing()) {
                owner.dialog.dismiss();
            }

            // Nulling the dialog stops loadPuzzle from reopening the old one. Clearing tiles stops
            // showDialog from appending a second set. loadPuzzle(false) keeps slots, so placed
            // pieces survive the zoom.
            owner.dialog = null;
            owner.tiles.clear();
            owner.loadPuzzle(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public static void startDrag(PuzzleGame owner, View tile) {
        try {
            // The same round-over or stale check guards submitResult and refreshTiles.
            if (owner.controller.isRoundOver() || owner.isStale()) {
                String message = AppUtils.getString(owner.controller.isRoundOver() ? R.string.alert_round_over : R.string.alert_new_word);
                UiUtils.showSnackBar(owner.trayLayout, message, Position.TOP);
                return;
            }

            // Tiles whose index appears in round.source were revealed as hints and cannot be
            // dragged.
            if (owner.isMarked((Integer) tile.getTag(owner.tagKey))) {
                UiUtils.showSnackBar(owner.trayLayout, AppUtils.getString(R.string.alert_hint_blocked), Position.TOP);
                return;
            }

            // The clip label is set only when the view's plain tag is text; otherwise it is null.
            CharSequence label = (tile.getTag() instanceof CharSequence) ? (CharSequence) tile.getTag() : null;
            ClipData.Item item = new ClipData.Item(label);

            ClipData data = new ClipData(label, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
            ImageDragShadowBuilder shadow = new ImageDragShadowBuilder(owner, tile);

            // The dragged view itself is passed as the local state, so the drop listener can read
            // it back from the DragEvent.
            tile.startDragAndDrop(data, shadow, tile, 0);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns the slice for the tile listed at the given position of pieces. The tile index is
     * resolved by walking the grid in row-major order. Null is returned when pieces is empty, the
     * position is beyond the list, the value is negative, or the value is past the last cell. In a
     * 3x3 grid with "2,-1,0", position 0 gives bitmaps[0][2] and position 1 gives null.
     */
    public static Bitmap findBitmapAt(Bitmap[][] bitmaps, String pieces, int position) {
        if (!AppUtils.isEmpty(pieces)) {
            String[] parts = pieces.split(",");

            if (parts != null && parts.length > 0) {
                for (int i = 0; i < parts.length; i++) {
                    if (position == i) {
                        // A non-numeric part throws NumberFormatException here; this method does
                        // not catch it.
                        int tempIndex = Integer.parseInt(parts[position]);

                        if (tempIndex >= 0) {
                            int index = 0;

                            for (int r = 0; r < bitmaps.length; r++) {
                                for (int c = 0; c < bitmaps[0].length; c++) {
                                    if (index == tempIndex) {
                                        return bitmaps[r][c];
                                    }

                                    index++;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Converts a row-major index into a grid point with x as the row and y as the column, using
     * gridRows as the row width. This equals (index / gridRows, index % gridRows). In a 3x3 grid,
     * index 5 gives 6, then x = 2, y = 0, so y becomes 3; after decrementing, the result is (1,2).
     */
    public static Point getGridPoint(int index) {
        int imgCenterRow = index + 1;
        int quadrantX = imgCenterRow / gridRows;
        int quadrantY = imgCenterRow - (quadrantX * gridRows);

        if (quadrantY != 0) {
            quadrantX = quadrantX + 1;
        } else {
            quadrantY = gridRows;
        }

        if (quadrantX > 0) {
            quadrantX = quadrantX - 1;
        }

        if (quadrantY > 0) {
            quadrantY = quadrantY - 1;
        }

        Point point = new Point();
        point.x = quadrantX;
        point.y = quadrantY;

        return point;
    }


    /**
     * Returns the percentage of parts equal to their own index. The division is integer before
     * Math.round, so 2 correct out of 3 gives 66. Empty input returns 0.
     */
    public static int percentCorrect(String pieces) {
        int correctPieces = 0;

        if (!AppUtils.isEmpty(pieces)) {
            String[] parts = pieces.split(",");

            if (parts != null && parts.length > 0) {
                for (int i = 0; i < parts.length; i++) {
                    if (String.valueOf(i).equals(parts[i])) {
                        correctPieces++;
                    }
                }

                int totalPieces = parts.length;
                int pieceSize = 0;

                if (totalPieces == pieceSize) {
                    return 0;
                }

                return Math.round(correctPieces * 100 / totalPieces);
            }
        }

        return 0;
    }

    /**
     * Solved only when every part is textually equal to its index. "0,1,2" passes, while "0,01,2"
     * fails because the comparison is on strings.
     */
    public static boolean isSolved(String pieces) {
        if (!AppUtils.isEmpty(pieces)) {
            String[] parts = pieces.split(",");

            if (parts != null && parts.length > 0) {
                for (int i = 0; i < parts.length; i++) {
                    if (!String.valueOf(i).equals(parts[i])) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Loads a participant's circular thumbnail. The URL is UiUtils.getSessionToken() followed by
     * an image path built from the member's fields, with only the city value URI-encoded. The
     * TaskHandler context must be a MainActivity, or the cast throws.
     */
    public static void loadAvatar(ImageView avatar, Member participant) {
        String url = UiUtils.getSessionToken() + "/image?fileId=" + participant.getUpdatedAt()
                + "&avatarId=" + participant.getPoints()
                + "&personId=" + participant.getJoinedAt()
                + "&sex=" + android.net.Uri.encode(participant.getCity())
                + "&smallImage=true&circle=true";

        MainActivity app = (MainActivity) TaskHandler.getInstance().context;
        ((app.storage.ImageLoader) app.appState.imageLoader).loadImage(url, avatar, "circle");
    }

    public final void submitResult(boolean sendToOwner) {
        try {
            // Nothing is sent when the round has ended or the local state belongs to an older
            // puzzle; a message is shown instead.
            if (this.controller.isRoundOver() || isStale()) {
                String message = AppUtils.getString(this.controller.isRoundOver() ? R.string.alert_round_over : R.string.alert_new_word);
                UiUtils.showSnackBar(this.trayLayout, message, Position.TOP);
                return;
            }

            if (sendToOwner) {
                this.dialog.dismiss();
            }

            String source = "";
            // Starts as 1 (solved) and drops to 0 as soon as any slot holds a tile other than its
            // own index.
            int percent = 1;

            for (int i = 0; i < this.slots.length; i++) {
                if (i != this.slots[i]) {
                    percent = 0;
                }

                // Empty slots are written as -1. For slots {0,2,-1}, the result after trimming is
                // "0,2,-1" and the solved flag is false.
                source = source + this.slots[i] + ",";
            }

            if (source.endsWith(",")) {
                source = source.substring(0, source.length() - 1);
            }

            // The reply type depends on sendToOwner, and the third argument tells the controller
            // whether the board is solved.
            this.controller.sendReply(source, sendToOwner ? "RC" : "RU", 1 == percent);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Uploads the locally stored puzzle image for currentPhoto with a small XML payload holding
     * the photo id and an approved flag. The result goes through GameCallbacks to the given modal.
     * A null currentPhoto or a missing file ends in the catch block, where it is logged.
     */
    public final void uploadResult(CallbackHandler modal) {
        CharRecord mediaPhoto = this.currentPhoto;

        try {
            File fileToSend = this.store.getPuzzleFile(String.valueOf(mediaPhoto.getFirstId()));

            // approved is true only when getThirdId() is set and still later than the current time
            // in milliseconds.
            boolean approved = mediaPhoto.getThirdId() != null
                    && mediaPhoto.getThirdId() - DateUtils.currentTimeMillis() > 0L;

            String metadata = "";
            // Produces "<photoId>ID</photoId><approved>true|false</approved>" with no enclosing
            // root element.
            String photoXml = metadata + "<photoId>" + mediaPhoto.getFirstId() + "</photoId>";
            String metadataXml = photoXml + "<approved>" + approved + "</approved>";

            MediaDownloader mediaDownloader = new MediaDownloader();
            GameCallbacks callbacks = new GameCallbacks(modal, 23);
            Long profileId = AppSession.instance.currentUser.getUserId();
            Long messageId = DateUtils.generateId();

            mediaDownloader.sendMediaRequest(callbacks, profileId, fileToSend.getAbsolutePath(), "BGP", messageId, null, metadataXml);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets the grid size from the round level and reallocates slots when needed. A new array
     * starts filled with zeros, and lastPuzzleCode and lastLevel are reset so that isStale reports
     * true. Callers therefore need loadPuzzle(true) afterwards, to fill the slots with -1 and take
     * a fresh snapshot.
     */
    public final void initGrid() {
        if (this.controller.round.count == 0) {
            gridRows = gridCols = 3;
        } else if (this.controller.round.count == 1) {
            gridRows = gridCols = 4;
        } else if (this.controller.round.count == 2) {
            gridRows = gridCols = 5;
        } else if (this.controller.round.count == 3) {
            gridRows = gridCols = 6;
        }

        // Reallocation also happens when the level changed the grid size. For example, moving from
        // 3x3 to 4x4 needs 16 slots instead of 9.
        if (this.slots == null || isStale() || this.slots.length != gridRows * gridCols) {
            this.slots = new int[gridRows * gridCols];
            this.lastPuzzleCode = null;
            this.lastLevel = -1;
        }
    }

    public final void loadPuzzle(boolean reset) {
        try {
            String hint = this.controller.round.hint;

            // A photo round returns early while no photo is cached; no download is started from
            // here.
            if ("P".equals(hint) && this.photo == null) {
                return;
            }

            // A null serial always counts as a new round, so the cached dialog is rebuilt rather
            // than reopened.
            boolean newRound = this.controller.round.serial == null || !this.controller.round.serial.equals(this.lastPuzzleId);
            this.lastPuzzleId = this.controller.round.serial;

            // For the same round with a dialog already built, only the board and tray are
            // refreshed and the dialog is shown again.
            if (!newRound && this.dialog != null) {
                this.refreshTiles();
                this.dialog.show();
                return;
            }

            int target = 0;

            if (reset) {
                // A reset empties every slot and takes the snapshot that isStale compares against.
                for (int i = 0; i < this.slots.length; i++) {
                    this.slots[i] = -1;
                }

                this.tiles.clear();
                this.placedTiles.clear();
                this.lastPuzzleCode = this.controller.round.label;
                this.lastLevel = this.controller.round.count;
            }

            if ("E".equals(this.controller.round.hint)) {
                // Text size is 120 dp times textScale, capped on older Android versions. A scale
                // of 1.1 asks for 132 dp.
                target = Math.round(this.textScale * 120.0f);
                target = this.toPixelsCapped(target);
            } else if ("P".equals(this.controller.round.hint)) {
                // Photo size is 144 dp times imageScale. Any other hint leaves the target at 0.
                target = Math.round(this.imageScale * 144.0f);
                target = AppUtils.dpToPx(this.activity, target);
            }

            this.loadBitmap(target, new BitmapLoadCallback(this, 0));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Syncs the dialog with the current state. It forces hint-revealed pieces into their own
     * slots, redraws every board cell, recolors the tray borders and regroups the tray. It then
     * shows the done button only when the board has no empty slot. boardLayout, trayLayout and
     * doneButton must already be set by showDialog.
     */
    public final void refreshTiles() {
        if (this.controller.isRoundOver() || this.isStale()) {
            String message = AppUtils.getString(this.controller.isRoundOver() ? R.string.alert_round_over : R.string.alert_new_word);
            UiUtils.showSnackBar(this.trayLayout, message, Position.TOP);
            // The done button is hidden so that a stale board cannot be submitted.
            this.doneButton.setVisibility(View.INVISIBLE);
            return;
        }

        if (this.controller.round.source != null) {
            String[] sourceSlots = this.controller.round.source.split(",");

            for (String slot : sourceSlots) {
                int positionIndex = Integer.parseInt(slot);
                // A revealed position p gets tile p. A number in source outside the slots range
                // throws here; this method does not catch it.
                this.slots[positionIndex] = positionIndex;
            }
        }

        LinearLayout rowLayout = (LinearLayout) this.boardLayout.getChildAt(0);

        for (int r = 0; r < gridRows; r++) {
            LinearLayout row = (LinearLayout) rowLayout.getChildAt(r);

            for (int c = 0; c < gridCols; c++) {
                ImageView cell = (ImageView) row.getChildAt(c);

                if (cell != null) {
                    // Clears the stun_id flag that clearTouchListeners checks on cells.
                    cell.setTag(R.id.stun_id, null);
                    int position = (Integer) cell.getTag(this.tagKey);

                    // For a filled position, the drawable comes from the tray tile whose index
                    // matches the slot value.
                    if (this.slots[position] != -1) {
                        for (Object slotRef : this.tiles) {
                            ImageView tile = (ImageView) slotRef;
                            int tilePosition = (Integer) tile.getTag(this.tagKey);

                            if (tilePosition == this.slots[position]) {
                                cell.setImageDrawable(tile.getDrawable());
                            }
                        }
                    } else {
                        cell.setImageDrawable(this.placeholder);
                    }
                }
            }
        }

        for (Object slotRef : this.tiles) {
            ImageView tile = (ImageView) slotRef;
            int position = (Integer) tile.getTag(this.tagKey);

            // Border colors: light blue for placed hint pieces, green for placed pieces, gray for
            // pieces still free.
            if (this.isPlaced(position)) {
                if (this.isMarked(position)) {
                    tile.setBackground(this.activity.getDrawable(R.drawable.solid_light_blue_border));
                } else {
                    tile.setBackground(this.activity.getDrawable(R.drawable.green_border));
                }
            } else {
                tile.setBackground(this.activity.getDrawable(R.drawable.gray_border));
            }
        }

        if (this.trayLayout != null) {
            // The tray is rebuilt in three passes: hint pieces first, then other placed pieces,
            // then unplaced ones. Shuffled order is kept within each group. After the slot step
            // above every hint piece is placed, so the last pass catches only pieces the player
            // has not used.
            ArrayList<ImageView> resetTiles = new ArrayList<>();

            for (int i = 0; i < this.trayLayout.getChildCount(); i++) {
                ImageView tile = (ImageView) this.trayLayout.getChildAt(i);
                int position = (Integer) tile.getTag(this.tagKey);

                if (this.isMarked(position)) {
                    resetTiles.add(tile);
                }
            }

            for (int i = 0; i < this.trayLayout.getChildCount(); i++) {
                ImageView tile = (ImageView) this.trayLayout.getChildAt(i);
                int position = (Integer) tile.getTag(this.tagKey);

                if (this.isPlaced(position) && !this.isMarked(position)) {
                    resetTiles.add(tile);
                }
            }

            for (int i = 0; i < this.trayLayout.getChildCount(); i++) {
                ImageView tile = (ImageView) this.trayLayout.getChildAt(i);
                int position = (Integer) tile.getTag(this.tagKey);

                if (!this.isPlaced(position) && !this.isMarked(position)) {
                    resetTiles.add(tile);
                }
            }

            this.trayLayout.removeAllViews();

            for (ImageView tileRef : resetTiles) {
                ViewHelper.addViewQuietly(this.trayLayout, tileRef);
            }
        }

        boolean allPlaced = true;

        // Any -1 slot keeps the done button hidden.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == -1) {
                allPlaced = false;
                break;
            }
        }

        if (allPlaced) {
            this.doneButton.setVisibility(View.VISIBLE);
        } else {
            this.doneButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the podium beside the host board with the first three entries of the ranking.
     * Nothing is shown until the scoreboard has more than two rows. It sizes the podium to the
     * free space on one side of the letterBox and places three circular avatars at different
     * heights.
     */
    public final void updateLeaderboard() {
        LiveVideoBroadcastActivity host = this.activity;

        try {
            View boardView = this.controller.rootLayout;

            if (boardView != null) {
                RelativeLayout podium = (RelativeLayout) boardView.findViewById(R.id.puzzle_host_hint);
                LinearLayout rowContainer = (LinearLayout) this.controller.rootLayout.findViewById(R.id.puzzle_scoreboard);

                if (rowContainer.getChildCount() > 2) {
                    HashMap<PuzzleEntry, Integer> ranking = new HashMap<>();

                    for (int i = 0; i < rowContainer.getChildCount(); i++) {
                        LinearLayout row = (LinearLayout) rowContainer.getChildAt(i);

                        if (row.getTag() != null) {
                            PuzzleEntry entry = (PuzzleEntry) row.getTag();
                            int correctValue = 0;

                            // A row can carry a ready-made score under the puzzle_scoreboard tag.
                            // Otherwise the score is counted as the number of positions holding
                            // their own tile.
                            if (row.getTag(R.id.puzzle_scoreboard) == null) {
                                int[] order = parseIntList(entry.text);

                                for (int j = 0; j < order.length; j++) {
                                    if (order[j] == j) {
                                        correctValue++;
                                    }
                                }
                            } else {
                                correctValue = (Integer) row.getTag(R.id.puzzle_scoreboard);
                            }

                            // The map is keyed by entry, so rows whose entries are equal keys
                            // collapse into one ranking item.
                            ranking.put(entry, correctValue);
                        }
                    }

                    List<Map.Entry<PuzzleEntry, Integer>> sorted = new ArrayList<>(ranking.entrySet());
                    // Ranking order comes entirely from SortComparator, and gold, silver and
                    // bronze are simply its first three results.
                    Collections.sort(sorted, new SortComparator(7));

                    PuzzleEntry gold = sorted.size() > 0 ? sorted.get(0).getKey() : null;
                    PuzzleEntry silver = sorted.size() > 1 ? sorted.get(1).getKey() : null;
                    PuzzleEntry bronze = sorted.size() > 2 ? sorted.get(2).getKey() : null;

                    View letterBox = this.controller.letterBox;

                    // Half of the space left beside the board, minus 15 dp. With a parent 1080 px
                    // wide, a letterBox 720 px wide and 45 px for 15 dp, this gives 135 px.
                    int maxInfoWidth = Math.round((((View) letterBox.getParent()).getMeasuredWidth() - letterBox.getMeasuredWidth()) / 2)
                            - AppUtils.dpToPx(host, 15);
                    // Uses the letterBox width as the height, making the podium as tall as the
                    // square board.
                    int rowHeight = letterBox.getMeasuredWidth();

                    podium.getLayoutParams().width = maxInfoWidth;
                    podium.getLayoutParams().height = rowHeight;

                    ImageView goldView = (ImageView) this.controller.rootLayout.findViewById(2131363133);
                    ImageView silverView = (ImageView) this.controller.rootLayout.findViewById(2131363134);
                    ImageView bronzeView = (ImageView) this.controller.rootLayout.findViewById(2131363135);
                    RelativeLayout.LayoutParams goldParams = (RelativeLayout.LayoutParams) goldView.getLayoutParams();
                    RelativeLayout.LayoutParams silverParams = (RelativeLayout.LayoutParams) silverView.getLayoutParams();
                    RelativeLayout.LayoutParams bronzeParams = (RelativeLayout.LayoutParams) bronzeView.getLayoutParams();

                    if (gold != null) {
                        loadAvatar(goldView, gold.model);
                        goldView.setVisibility(View.VISIBLE);
                    } else {
                        goldView.setVisibility(View.GONE);
                    }

                    if (silver != null) {
                        loadAvatar(silverView, silver.model);
                        silverView.setVisibility(View.VISIBLE);
                    } else {
                        silverView.setVisibility(View.GONE);
                    }

                    if (bronze != null) {
                        loadAvatar(bronzeView, bronze.model);
                        bronzeView.setVisibility(View.VISIBLE);
                    } else {
                        bronzeView.setVisibility(View.GONE);
                    }

                    ImageView base = (ImageView) this.controller.rootLayout.findViewById(2131363100);
                    base.getLayoutParams().width = maxInfoWidth;
                    base.getLayoutParams().height = rowHeight / 2;
                    ((RelativeLayout.LayoutParams) base.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // Each avatar is a third of the podium width. Avatars are raised so their
                    // bottom meets the half-height base; with width 135 and height 720, the size
                    // is 45 and the offset is 315.
                    int avatarSize = maxInfoWidth / 3;
                    int verticalOffset = rowHeight / 2 - avatarSize;

                    // Gold gets the smallest top margin, so it sits highest. Silver and bronze
                    // drop by 10 dp and 15 dp.
                    goldParams.topMargin = AppUtils.dpToPx(host, 2) + verticalOffset;
                    silverParams.topMargin = AppUtils.dpToPx(host, 10) + verticalOffset;
                    bronzeParams.topMargin = verticalOffset + AppUtils.dpToPx(host, 15);
                    // Left margins place silver at the left, gold in the middle and bronze on the
                    // right. With width 135, these are 0, 45 and 90.
                    goldParams.leftMargin = maxInfoWidth / 3;
                    silverParams.leftMargin = 0;
                    bronzeParams.leftMargin = maxInfoWidth * 2 / 3;
                    goldParams.width = avatarSize;
                    goldParams.height = avatarSize;
                    silverParams.width = avatarSize;
                    silverParams.height = avatarSize;
                    bronzeParams.width = avatarSize;
                    bronzeParams.height = avatarSize;
                    podium.setVisibility(View.VISIBLE);
                } else {
                    podium.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Requests a small bitmap (50 dp for text, capped, or 60 dp for photos) and hands it to
     * ResultCallback to draw the preview for pieces. The return value is computed at once by
     * isSolved and does not wait for the bitmap.
     */
    public final boolean setHintText(TextView view, String pieces, boolean forDrawer) {

            int target = 0;
            if ("E".equals(this.controller.round.hint)) {
                target = 50;
                target = this.toPixelsCapped(target);
            } else if ("P".equals(this.controller.round.hint)) {
                target = 60;
                target = AppUtils.dpToPx(this.activity, target);
            }

            this.loadBitmap(target, new ResultCallback(1, this, view, pieces, forDrawer));

            return isSolved(pieces);
    }

    public final void showAnswer(String pieces, boolean showSolution) {
        String source = pieces;

        try {
            // Construir el orden correcto "0,1,...,n-1"
            if (showSolution) {
                // Builds the solved order. In a 3x3 grid this is "0,1,2,3,4,5,6,7,8".
                int total = gridRows * gridCols;
                String solved = "";

                for (int i = 0; i < total; i++) {
                    solved = solved + i + ",";
                }

                if (solved.endsWith(",")) {
                    source = solved.substring(0, solved.length() - 1);
                } else {
                    source = solved;
                }
            }

            int targetSize = 0;
            boolean useBlur = false;

            // Text rounds use a capped 200 dp bitmap with the blur flag set. Photo rounds use 200
            // dp with the flag cleared.
            if ("E".equals(this.controller.round.hint)) {
                targetSize = 200;
                targetSize = this.toPixelsCapped(targetSize);
                useBlur = true;
            } else if ("P".equals(this.controller.round.hint)) {
                targetSize = 200;
                targetSize = AppUtils.dpToPx(this.activity, targetSize);
            }

            this.loadBitmap(targetSize, new BlurDialogCallback(this, source, useBlur));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }



    /**
     * Adds or replaces a participant's row at the top of the scoreboard, builds its small chart
     * avatar and refreshes the podium. Untagged rows are removed. So are rows whose entry has the
     * same getJoinedAt() value, which is the value used as personId in avatar URLs. This keeps at
     * most one row per participant, newest first.
     */
    public final void addPlayerRow(PuzzleEntry entry) {

        LiveVideoBroadcastActivity host = this.activity;

        try {
            if (this.controller.isRoundOver() || this.controller.rootLayout == null) {
                return;
            }

            LinearLayout list = (LinearLayout) this.controller.rootLayout.findViewById(R.id.puzzle_scoreboard);
            View tailRow = (View) list.getParent();
            // The scoreboard's parent is made visible even when the new row later fails to build.
            tailRow.setVisibility(View.VISIBLE);

            if (list.getChildCount() > 0) {
                ArrayList<View> rowsToRemove = new ArrayList<>();

                for (int i = 0; i < list.getChildCount(); i++) {
                    LinearLayout row = (LinearLayout) list.getChildAt(i);
                    if (row.getTag() == null || (entry != null && ((PuzzleEntry) row.getTag()).model.getJoinedAt().equals(entry.model.getJoinedAt()))) {
                        rowsToRemove.add(row);
                    }
                }

                if (rowsToRemove.size() > 0) {
                    for (View row : rowsToRemove) {
                        list.removeView(row);
                    }
                }
            }

            LinearLayout row = new LinearLayout(host);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            row.setTag(entry);

            // The row is inserted at index 0 before its content exists; LayoutCallback receives
            // the built item.
            ViewHelper.addViewAt(0, row, list);
            this.buildScoreItem(entry, true, false, new LayoutCallback(row, 1));

            this.updateLeaderboard();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Draws the arrangement in slots onto a board built by buildBoard, using puzzleSlices for the
     * pictures. It returns false when any slot is -1. It returns true without drawing when the
     * layout lacks the expected row container, and stops at the first error with the value reached
     * so far.
     */
    public final boolean placeTiles(ViewGroup layout, int[] slots) {
        boolean allPlaced = true;

        try {
            if (layout == null || layout.getChildCount() <= 0 || !(layout.getChildAt(0) instanceof LinearLayout)) {
                return allPlaced;
            }

            LinearLayout rowContainer = (LinearLayout) layout.getChildAt(0);

            for (int i = 0; i < slots.length; i++) {
                // Position i is mapped to a cell. Positions whose row or column is missing from
                // the layout are skipped.
                Point point = getGridPoint(i);
                int row = point.x;
                int column = point.y;

                if (row < rowContainer.getChildCount()) {
                    LinearLayout rowLayout = (LinearLayout) rowContainer.getChildAt(row);

                    if (column < rowLayout.getChildCount()) {
                        ImageView cell = (ImageView) rowLayout.getChildAt(column);
                        int tileIndex = slots[i];

                        if (tileIndex == -1) {
                            cell.setImageDrawable(this.placeholder);
                            allPlaced = false;
                        } else {
                            // The tile's own index picks the slice. In a 3x3 grid, slots[4] = 7
                            // shows slice (2,1) in cell (1,1).
                            Point tilePoint = getGridPoint(tileIndex);
                            int tileRow = tilePoint.x;
                            int tileColumn = tilePoint.y;
                            Bitmap tileBitmap = this.puzzleSlices[tileRow][tileColumn];

                            cell.setImageBitmap(tileBitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return allPlaced;
    }

    /**
     * Builds an avatar frame with a pie chart ring, a percent badge and the participant's photo,
     * then passes it to callback through ImageChangeHandler when the photo changes. smallMode
     * chooses 40 dp or 60 dp avatars. showResultChart chooses between scoring correctness and
     * scoring progress.
     */
    public final void buildScoreItem(PuzzleEntry entry, boolean smallMode, boolean showResultChart, LoadCallback callback) {
        LiveVideoBroadcastActivity host = this.activity;

        try {
            int avatarSize;
            int avatarInset;

            if (smallMode) {
                avatarSize = 40;
                avatarInset = 8;
            } else {
                avatarSize = 60;
                avatarInset = 10;
            }

            int avatarPx = AppUtils.dpToPx(host, avatarSize);
            int strokePx = AppUtils.dpToPx(host, smallMode ? 12 : 10);
            // The frame side is the avatar plus the stroke, for example 40 dp + 12 dp = 52 dp in
            // small mode.
            int haloSizePx = strokePx + avatarPx;

            RelativeLayout frame = new RelativeLayout(host);
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(haloSizePx, haloSizePx);

            frame.setLayoutParams(frameParams);
            frame.setTag(2131558634, "wordgame");
            // The frame starts invisible while the photo loads.
            frame.setVisibility(View.INVISIBLE);

            int[] list = parseIntList(entry.text);
            int options = list.length;
            int selected = 0;
            int correct = 0;

            // For "0,2,-1,3" there are 4 options, 3 selected and 2 correct (positions 0 and 3),
            // which leaves 1 wrong and 1 remaining.
            for (int i = 0; i < list.length; i++) {
                int item = list[i];

                if (item != -1) {
                    selected++;
                }

                if (item == i) {
                    correct++;
                }
            }

            ChartData avatar = new ChartData(host);
            ViewHelper.addViewQuietly(frame, avatar);
            avatar.setSize(avatarPx);

            RelativeLayout.LayoutParams haloParams = new RelativeLayout.LayoutParams(avatarPx, avatarPx);

            avatar.setLayoutParams(haloParams);
            avatar.entries.clear();
            avatar.totalValue = 0f;

            int wrong = selected - correct;
            int remaining = options - selected;

            // Red always shows the unused positions. Yellow shows wrong picks in result mode, or
            // all picks otherwise. Green appears only in result mode.
            avatar.addEntry(Color.RED, "ALL", remaining);

            if (showResultChart) {
                avatar.addEntry(Color.YELLOW, "COMPLETED", wrong);
                avatar.addEntry(Color.GREEN, "CORRECT", correct);
            } else {
                avatar.addEntry(Color.YELLOW, "COMPLETED", selected);
            }

            int selectedSection = 0;

            // In small mode the highlighted section depends on whether the chosen measure exceeds
            // half the options. Large mode always uses the selection count and does not call
            // setCurrentItem.
            if (smallMode) {
                if (showResultChart) {
                    if (correct > options / 2) {
                        selectedSection = 0;
                    } else {
                        selectedSection = 2;
                    }
                } else if (selected > options / 2) {
                    selectedSection = 0;
                } else {
                    selectedSection = 1;
                }

                avatar.setCurrentItem(selectedSection);
            } else {
                if (selected > options / 2) {
                    selectedSection = 0;
                } else {
                    selectedSection = 1;
                }
            }

            avatar.setSelectedIndex(selectedSection);

            ImageViewObserver img = new ImageViewObserver(host);
            ViewHelper.addViewQuietly(frame, img);

            TextView pctText = new TextView(host);
            int statusDrawable = showResultChart ? R.drawable.correct_text_backgr : R.drawable.incorrect_text_back;

            pctText.setBackground(host.getDrawable(statusDrawable));

            int pad = AppUtils.dpToPx(host, smallMode ? 3 : 4);

            pctText.setPadding(pad, pad * 2, pad, pad * 2);

            int score = showResultChart ? correct : selected;
            // Integer division truncates. 3 of 4 gives 75, and 2 of 3 gives 66. Zero options
            // throw, and the error is logged.
            int pct = Math.round(score * 100 / options);

            pctText.setText(String.valueOf(pct));

            RelativeLayout.LayoutParams pctParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            pctParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pctParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pctText.setLayoutParams(pctParams);

            float textSize;

            // A full 100 gets text one size smaller to fit three digits.
            if (pct != 100) {
                if (smallMode) {
                    textSize = 9f;
                } else {
                    textSize = 10f;
                }
            } else if (smallMode) {
                textSize = 8f;
            } else {
                textSize = 9f;
            }

            pctText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            pctText.setTextColor(host.getResources().getColor(R.color.md_theme_onSurfaceVariant));
            ViewHelper.addViewQuietly(frame, pctText);

            int avatarImgPx = AppUtils.dpToPx(host, avatarSize);
            // The photo is inset inside the ring. In small mode it is 40 dp - 8 dp = 32 dp,
            // centered, where -1 equals RelativeLayout.TRUE.
            int avatarOffsetPx = avatarImgPx - AppUtils.dpToPx(host, avatarInset);
            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(avatarOffsetPx, avatarOffsetPx);
            avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            img.setLayoutParams(avatarParams);

            String photoUrl = UiUtils.getSessionToken() + "/image?fileId=" + entry.model.getUpdatedAt()
                    + "&avatarId=" + entry.model.getPoints()
                    + "&personId=" + entry.model.getJoinedAt()
                    + "&sex=" + android.net.Uri.encode(entry.model.getCity())
                    + "&smallImage=true&circle=true";

            RelativeLayout.LayoutParams scaledParams = new RelativeLayout.LayoutParams(avatarPx, avatarPx);
            scaledParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            // These centered params replace the ones set on the chart earlier.
            avatar.setLayoutParams(scaledParams);

            img.setImageChangeListener(new ImageChangeHandler(callback, frame, 2));
            frame.setOnClickListener(new ClickHandler(this, entry, 25));

            MainActivity app = (MainActivity) TaskHandler.getInstance().context;
            ((app.storage.ImageLoader) app.appState.imageLoader).loadImage(photoUrl, img, "circle");
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Produces the puzzle bitmap at targetSize pixels and passes it to callback. Text rounds
     * render synchronously. Photo rounds use the cached or stored photo when available, and
     * otherwise download it through an off-screen ImageViewObserver. Other hints do nothing, so
     * callback is never called.
     */
    public final void loadBitmap(int targetSize, LoadCallback callback) {
        LiveVideoBroadcastActivity host = this.activity;

        try {
            if ("E".equals(this.controller.round.hint)) {
                ImageLoader.getInstance();
                // The first round entry is the text to draw.
                String text = (String) this.controller.round.entries.get(0);

                // Dibujar el texto en rojo sobre un bitmap del tamaño justo
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(targetSize);
                paint.setColor(Color.RED);
                paint.setTextAlign(Paint.Align.LEFT);
                float baseline = -paint.ascent();
                // The width is the measured text width rounded. The height is descent minus
                // ascent; with ascent -40 and descent 10, the bitmap is 50 px tall and the
                // baseline is at y = 40.
                Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text) + 0.5F),
                        (int) (paint.descent() + baseline + 0.5F), Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawText(text, 0.0F, baseline, paint);

                callback.onSuccesfull(new Object[]{bitmap});
                return;
            }

            if ("P".equals(this.controller.round.hint)) {
                // The stored file is decoded only while photo is null, so later calls reuse the
                // decoded bitmap.
                if (this.currentPhoto != null) {
                    if (this.photo == null) {
                        File imageFile = this.store.getPuzzleFile(String.valueOf(this.currentPhoto.getFirstId()));

                        this.photo = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    }

                    this.sendSlice(targetSize, callback);
                    return;
                }

                if (this.photo != null) {
                    this.sendSlice(targetSize, callback);
                    return;
                }

                String token = AppSession.instance.userProfile.getServerUrl();
                String photoId = this.controller.round.label;
                // The URL asks for the round's label as the file, for the broadcaster, with
                // game=true.
                String url = token + "/image?fileId=" + photoId + "&personId=" + host.screen.room.getBroadcasterId() + "&game=true";

                ImageViewObserver imgView = new ImageViewObserver(host);
                int sizePx = AppUtils.dpToPx(host, 200);

                imgView.setLayoutParams(new ViewGroup.LayoutParams(sizePx, sizePx));
                // The presenter receives this game, the size and the callback, and reacts to image
                // changes on the observer view.
                ContactStripPresenter observer = new ContactStripPresenter(0);

                observer.owner = this;
                observer.targetSize = targetSize;
                observer.callback = callback;
                imgView.setImageChangeListener(observer);

                MainActivity app = (MainActivity) TaskHandler.getInstance().context;

                ((app.storage.ImageLoader) app.appState.imageLoader).loadImage(url, imgView, "loadAsBitmap");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns the board with only hint-revealed pieces placed. In a 3x3 grid, source "0,4" gives
     * {0,-1,-1,-1,4,-1,-1,-1,-1}. Listed numbers outside the board are ignored, and a non-numeric
     * entry throws.
     */
    public final int[] currentOrder() {
        int total = this.slots.length;
        int[] order = new int[total];
        ArrayList<Integer> solved = new ArrayList<>();

        if (!AppUtils.isEmpty(this.controller.round.source)) {
            String[] tokens = this.controller.round.source.split(",");

            for (String token : tokens) {
                solved.add(Integer.parseInt(token));
            }
        }

        for (int i = 0; i < total; i++) {
            if (solved.contains(i)) {
                order[i] = i;
            } else {
                order[i] = -1;
            }
        }

        return order;
    }

    /**
     * Converts dp to pixels and caps the result at 255 px on Android 10 and earlier. For example,
     * 120 dp at 3x density gives 360 px, which becomes 255 on those versions.
     */
    public final int toPixelsCapped(int dp) {
        int px = AppUtils.dpToPx(this.activity, dp);
        return android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && px > 255 ? 255 : px;
    }

    /**
     * Finds the board cell under a drop. It adds half the dragged view's size to the event point
     * and subtracts dragOffsetY vertically. Each cell accepts centers in a cell-sized window
     * shifted half a cell right and down. For a cell at x 100 and width 80, centerX must lie in
     * [140, 220]. When windows overlap at a boundary, the last cell in row-major order wins; null
     * means no cell matched.
     */
    public final ImageView findTileAt(ImageView dragged, DragEvent event) {
        ImageView target = null;
        LinearLayout rowLayout = (LinearLayout) this.boardLayout.getChildAt(0);
        Point boardPosition = AppUtils.getViewLocation((ViewGroup) this.boardLayout.getParent());
        Point eventPosition = new Point();

        eventPosition.x = (int) event.getX();
        eventPosition.y = (int) event.getY();

        int centerX = (eventPosition.x + (dragged.getWidth() / 2));
        int centerY = (eventPosition.y + (dragged.getHeight() / 2)) - this.dragOffsetY;

        for (int r = 0; r < gridRows; r++) {
            LinearLayout row = (LinearLayout) rowLayout.getChildAt(r);

            for (int c = 0; c < gridCols; c++) {
                ImageView cell = (ImageView) row.getChildAt(c);
                Point cellPosition = AppUtils.getViewLocation(cell);

                // Cell positions are made relative to the board's parent, matching the coordinates
                // of the drag event.
                cellPosition.x = cellPosition.x - boardPosition.x;
                cellPosition.y = cellPosition.y - boardPosition.y;

                if (centerX - cell.getWidth() / 2 >= cellPosition.x
                        && centerX <= cellPosition.x + cell.getWidth() + cell.getWidth() / 2
                        && centerY - cell.getHeight() / 2 >= cellPosition.y
                        && centerY <= cellPosition.y + cell.getHeight() + cell.getHeight() / 2) {
                    target = cell;
                }
            }
        }

        return target;
    }

    public final void setTouchPointIcon(ImageView imageView, boolean showSnackbar) {
        boolean touchPointAbove;

        try {
            MainActivity app = (MainActivity) TaskHandler.getInstance().context;

            // Only the exact stored string "true" selects the finger-above mode. If the preference
            // cannot be read, nothing changes.
            touchPointAbove = "true".equals(((app.storage.ImageLoader) app.appState.preferences).getPreference("PUZZLE_TOUCH_POINT_ABOVE"));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        Context context = this.activity;

        try {
            if (touchPointAbove) {
                this.touchPointAbove = true;
                imageView.setImageDrawable(context.getDrawable(R.drawable.v7_hint_finger_pointing_at));
            } else {
                this.touchPointAbove = false;
                imageView.setImageDrawable(context.getDrawable(R.drawable.v7_hint_finger_pointing_right));
            }

            if (showSnackbar) {
                String message = AppUtils.getString(touchPointAbove ? R.string.alert_finger_tip_above : R.string.alert_finger_tip_under);

                // The snackbar is shown for 4000 ms, with a style resource as the last argument.
                UiUtils.showDialog(this.trayLayout, message, Position.TOP, 4000, 2132018012);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds a large score item for one queued entry at a time. Stack.pop takes the most recently
     * pushed entry first. Nothing here clears busy, so later calls return without popping while it
     * stays set.
     */
    public final synchronized void processQueue(Stack queue) {
        try {
            if (!this.busy && !queue.isEmpty()) {
                this.busy = true;

                PuzzleEntry entry = (PuzzleEntry) queue.pop();
                PuzzleGame owner = this;
                LoadCallback callback = new StackCallback(owner, entry, queue);

                this.buildScoreItem(entry, false, false, callback);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final boolean isStale() {
        // && binds tighter than ||. The state is stale when the round has a label that differs
        // from the snapshot, or when the level differs. A null label alone never makes it stale.
        return this.controller.round.label != null && !this.controller.round.label.equals(this.lastPuzzleCode)
                || this.controller.round.count != this.lastLevel;
    }

    /**
     * True when the tile index appears in any slot. Passing -1 would report whether any slot is
     * empty.
     */
    public final boolean isPlaced(int position) {
        for (int slot : this.slots) {
            if (slot == position) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by text, so "04" in source does not mark position 4. A null source marks nothing.
     */
    public final boolean isMarked(int position) {
        if (this.controller.round.source != null) {
            String[] filledSlots = this.controller.round.source.split(",");
            String target = String.valueOf(position);

            for (String slot : filledSlots) {
                if (target.equals(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds a revealed position to round.source, keeping the existing order. For example, "1,5"
     * with position 3 becomes "1,5,3", and position 5 leaves it unchanged. A position of -1 picks
     * a random unlisted index from 0 to n-1, and adds nothing when every index is already listed.
     */
    public final void recordTile(int position) {
        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> potentialValues = new ArrayList<>();

        if (this.controller.round.source != null) {
            String[] sourceSlots = this.controller.round.source.split(",");

            if (sourceSlots != null) {
                for (String slot : sourceSlots) {
                    entries.add(slot);
                }
            }
        }

        if (position == -1) {
            int targetIndex = 0;

            for (int r = 0; r < gridRows; r++) {
                for (int c = 0; c < gridCols; c++) {
                    String targetValue = String.valueOf(targetIndex);

                    if (!entries.contains(targetValue)) {
                        potentialValues.add(targetValue);
                    }

                    targetIndex++;
                }
            }

            if (potentialValues.size() > 0) {
                int randomIndex = new Random().nextInt(potentialValues.size());
                String value = String.valueOf(potentialValues.get(randomIndex));

                entries.add(value);
            }
        } else {
            String targetValue = String.valueOf(position);

            if (!entries.contains(targetValue)) {
                entries.add(targetValue);
            }
        }

        // The list is written back as a comma list, and the trailing comma is trimmed below.
        this.controller.round.source = "";

        for (String entry : entries) {
            this.controller.round.source += entry + ",";
        }

        if (this.controller.round.source.endsWith(",")) {
            this.controller.round.source = this.controller.round.source.substring(0, this.controller.round.source.length() - 1);
        }
    }

    /**
     * Restores flagged cells and resets touch handling on the board. A cell whose stun_id tag is
     * "1" gets back the drawable saved under the puzzle_flex_layout tag, loses its background and
     * flag, and receives TouchHandler mode 1. Unflagged cells with no saved drawable lose their
     * touch listener; those with a saved drawable keep theirs.
     */
    public final void clearTouchListeners() {
        LinearLayout rowLayout = (LinearLayout) this.boardLayout.getChildAt(0);

        for (int r = 0; r < gridRows; r++) {
            LinearLayout row = (LinearLayout) rowLayout.getChildAt(r);

            for (int c = 0; c < gridCols; c++) {
                ImageView cell = (ImageView) row.getChildAt(c);

                if ("1".equals(cell.getTag(R.id.stun_id))) {
                    cell.setImageDrawable((Drawable) cell.getTag(R.id.puzzle_flex_layout));
                    cell.setBackgroundColor(Color.TRANSPARENT);
                    cell.setTag(R.id.stun_id, null);
                    cell.setOnTouchListener(new TouchHandler(this, 1));
                } else if (cell.getTag(R.id.puzzle_flex_layout) == null) {
                    cell.setOnTouchListener(null);
                }
            }
        }
    }

    /**
     * Scales the cached photo to a targetSize square and returns it through callback
     * synchronously; photo must already be set.
     */
    public final void sendSlice(int targetSize, LoadCallback callback) {
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap scaled = loader.scaleTo(this.photo, targetSize, targetSize, false);

        callback.onSuccesfull(new Object[]{scaled});
    }

}
