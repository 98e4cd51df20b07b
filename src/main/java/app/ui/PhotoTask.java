/*
 * Multi-purpose task whose untyped source, target and extra fields and int width and height are
 * read differently by each method, so callers must fill them with the types that method casts to.
 * collectResults counts photo bundle reports in width against height and, once they match, merges
 * liked posts with the bundle arrays for the target ListCallback. The File constructor records a
 * photo's size and EXIF data, which compressToFile uses to downsample, rotate and save a JPEG.
 * Other methods draw a cached bitmap, finish a 9x9 board animation and build sprite animations.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.MediaBundle;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TypedEvent;

import app.bubble.Renderer;
import app.bubble2.RenderTask;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.game2.TileData;
import app.levels.SelectionListener;
import app.levels.SurvivorEffect;
import app.live.overlay.ReactionOverlay;
import app.live.ui.LiveBroadcastController;
import app.ui3.AnimationEndCallback;
import app.ui3.AnimationEndCallback2;
import app.ui3.BoardState;
import app.ui3.CellState;
import app.ui3.JBlockView;
import app.ui4.AppSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PhotoTask implements AnimationEndCallback2, SelectionListener {
    public Object source;
    public Object target;
    public Object extra;
    /**
     * Counters in collectResults, pixel sizes in the file path, a flag and bitmap index in
     * onItemChanged, and flyToCell arguments in onAnimationEnd.
     */
    public int width;
    public int height;

    /**
     * Zero reports received, two expected before collectResults merges.
     */
    public PhotoTask() {
        width = 0;
        height = 2;
    }

    public PhotoTask(File source, File target) throws IOException {
        // EXIF is read only for paths containing jpeg or jpg in any case; otherwise extra stays
        // null and no rotation is applied later.
        if (source.getAbsolutePath().toLowerCase(Locale.ROOT).contains("jpeg") || source.getAbsolutePath().toLowerCase(Locale.ROOT).contains("jpg"))
            this.extra = new ExifInterface(source.getAbsolutePath());
        this.source = source;
        this.target = target;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode gives the source size without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        width = options.outWidth;
        height = options.outHeight;
    }

    public PhotoTask(int i) {
    }

    public static void collectResults(PhotoTask photoTask, MediaBundle bundle, int currentIndex) {
        // Locking keeps the increment and the count check together when bundles report
        // concurrently.
        synchronized (photoTask) {
            try {
                photoTask.width++;
                if (bundle != null) {
                    // Index 2 fills extra and index 0 fills source; other indices or a null bundle
                    // only count toward the total.
                    if (currentIndex == 2)
                        photoTask.extra = bundle.getPhotos();
                    else if (currentIndex == 0)
                        photoTask.source = bundle.getPhotos();
                }
                // merge only once every expected load has reported back
                if (photoTask.width == photoTask.height) {
                    ArrayList<Post> result_A = new ArrayList<Post>();
                    ItemList result_AA = SyncManager.getInstance().getLikes();
                    if (result_AA != null && !CollectionUtils.isEmpty(result_AA.getItems())) {
                        for (TypedEvent event : (List<TypedEvent>) result_AA.getItems()) {
                            // Likes of posts by the current or profile user are skipped; others
                            // take the match from extra, then source, then the event's own post,
                            // and rejected owners are dropped.
                            if (!AppSession.instance.currentUser.getUserId().equals(((Post) event.getType()).getOwner().getUserId()) && !((Post) event.getType()).getOwner().getUserId().equals(AppSession.instance.userProfile.getProfile().getUserId())) {
                                Post item_B = findMatch(event, (Post[]) photoTask.extra);
                                if (item_B == null) {
                                    item_B = findMatch(event, (Post[]) photoTask.source);
                                    if (item_B == null) {
                                        item_B = event.getType() == null ? null : ((Post) event.getType());
                                    }
                                }
                                if (item_B != null && !item_B.getOwner().isRejected()) {
                                    result_A.add((Post) item_B);
                                }
                            }
                        }
                    }
                    // Array posts for owners not yet listed follow the likes, extra before source;
                    // for example a like for owner A with extra holding A and B yields A from the
                    // like, then B.
                    addUnique(result_A, (Post[]) photoTask.extra);
                    addUnique(result_A, (Post[]) photoTask.source);

                    // Without a target, or after a logged exception, the merged list is not
                    // delivered.
                    if ((ListCallback) photoTask.target != null)
                        ((ListCallback) photoTask.target).onResults(result_A);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Appends each post whose owner is new to the list, skipping the current user, the profile
     * user and rejected owners; added posts join the scanned list, so repeats of an owner within
     * source_i are skipped too.
     */
    public static void addUnique(ArrayList<Post> result_i, Post[] source_i) {
        if (source_i != null) {
            for (Post item : source_i) {
                if (!AppSession.instance.currentUser.getUserId().equals(item.getOwner().getUserId())) {
                    boolean exists_i = false;
                    for (Post match_A : result_i) {
                        if (match_A.getOwner().getUserId().equals(item.getOwner().getUserId())) {
                            exists_i = true;
                        }
                    }
                    if (!exists_i && !item.getOwner().isRejected() && !item.getOwner().getUserId().equals(AppSession.instance.userProfile.getProfile().getUserId())) {
                        result_i.add(item);
                    }
                }
            }
        }
    }

    // returns the entry for the event's owner, preferring the event's own item when it is newer
    public static Post findMatch(TypedEvent event, Post[] source_i) {
        if (source_i != null) {
            for (Post item : source_i) {
                // The first post with a matching owner decides; an event owner with a null id
                // matches nothing.
                if (event.getType().getOwner().getUserId() != null && event.getType().getOwner().getUserId().equals(item.getOwner().getUserId())) {
                    // A null date on either side, or equal dates, returns the array post.
                    if (event.getUpdatedAt() != null && item.getCreatedAt() != null && event.getUpdatedAt().compareTo(item.getCreatedAt()) > 0) {
                        return event.getType();
                    }
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemChanged(Renderer renderer_i, boolean imperial_i) {
        if (imperial_i)
            return;
        try {
            boolean hasCells = ((TileData) extra).cells != null && !((TileData) extra).cells.isEmpty();
            // Draws source[height] into the target rectangle unless width is 1 and extra has no
            // cells; a true imperial_i skips drawing entirely.
            if (width != 1 || hasCells)
                renderer_i.drawBitmap(((Bitmap[]) source)[height], (RectF) this.target, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Random point near extra shifted toward the middle: height/2 is the midpoint on both axes,
     * and width scales the shift, up to 4 widths on x and 1 to 2 widths on y.
     */
    public Point computeOffset() {
        Point self_i = new Point();

        int b_j = height / 2;

        int i = width;
        int currentX = UiUtils.randomInRange(0, Math.round(i * 4));
        int currentY = UiUtils.randomInRange(width, Math.round(width * 2));

        // The four tests cover every point, with points on a midpoint taking the first match; with
        // height 1000 and extra (700, 300), x decreases and y increases.
        if (((Point) this.extra).x >= b_j && ((Point) this.extra).y <= b_j) {
            self_i.x = ((Point) this.extra).x - currentX;
            self_i.y = ((Point) this.extra).y + currentY;
        } else if (((Point) this.extra).x >= b_j && ((Point) this.extra).y >= b_j) {
            self_i.x = ((Point) this.extra).x - currentX;
            self_i.y = ((Point) this.extra).y - currentY;
        } else if (((Point) this.extra).x <= b_j && ((Point) this.extra).y <= b_j) {
            self_i.x = ((Point) this.extra).x + currentX;
            self_i.y = ((Point) this.extra).y + currentY;
        } else if (((Point) this.extra).x <= b_j && ((Point) this.extra).y >= b_j) {
            self_i.x = ((Point) this.extra).x + currentX;
            self_i.y = ((Point) this.extra).y - currentY;
        }

        return self_i;
    }

    public File compressToFile() throws IOException {
        int nx;
        int ny;
        BitmapFactory.Options o = new BitmapFactory.Options();

        // Odd sizes round up to even, then width becomes the short edge and height the long one,
        // overwriting the constructor's values, so the ratio below is at most 1.
        width = (width % 2 == 1 ? width + 1 : width);
        height = (height % 2 == 1 ? height + 1 : height);

        nx = width;
        ny = height;

        width = (nx < ny ? nx : ny);
        height = (nx < ny ? ny : nx);

        double desiredScale = (double) width / height;
        int divisor;

        // sample size depends on the aspect ratio and the long edge
        if (desiredScale <= 1 && desiredScale > 0.5625) {
            // Ratios above 0.5625 use long-edge tiers: under 1664 gives 1, under 4990 gives 2,
            // under 10240 gives 4, else long/1280; 3000x4000 has ratio 0.75 and long edge 4000, so
            // 2.
            if (height < 1664) {
                divisor = 1;
            } else if (height >= 1664 && height < 4990) {
                divisor = 2;
            } else if (height >= 4990 && height < 10240) {
                divisor = 4;
            } else {
                divisor = height / 1280;
                if (divisor == 0)
                    divisor = 1;
            }
        } else if (!(desiredScale <= 0.5625) || !(desiredScale > 0.5)) {
            // Reached for ratios of 0.5 or less; this equals ceil(short edge / 1280), so 1000x3000
            // gives ceil(0.78) = 1.
            divisor = (int) Math.ceil(height / (1280.0 / desiredScale));
        } else {
            // Ratios above 0.5 up to 0.5625 divide the long edge by 1280, never below 1; 1080x2000
            // gives 1.
            divisor = height / 1280;
            if (divisor == 0)
                divisor = 1;
        }

        o.inSampleSize = divisor;

        Bitmap result_A = BitmapFactory.decodeFile(((File) this.source).getAbsolutePath(), o);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (this.extra != null) {
            Matrix mat = new Matrix();
            // Only the three rotation tags change the matrix; other values, mirrored ones
            // included, leave the image unrotated.
            switch (((ExifInterface) this.extra).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    mat.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mat.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    mat.postRotate(270);
                    break;
                default:
                    break;
            }
            result_A = Bitmap.createBitmap(result_A, 0, 0, result_A.getWidth(), result_A.getHeight(), mat, true);
        }

        // Compressed at quality 50 into memory and recycled before the target file is overwritten;
        // the file stream closes even if the write fails.
        result_A.compress(Bitmap.CompressFormat.JPEG, 50, out);

        result_A.recycle();

        FileOutputStream fo = new FileOutputStream((File) this.target);
        try {
            fo.write(out.toByteArray());
            fo.flush();
        } finally {
            fo.close();
        }

        out.close();

        return (File) this.target;
    }

    @Override
    public void onAnimationEnd() {
        // extra must be a board of 81 cells stored row by row, target the JBlockView and source
        // the BoardState.
        FlexboxLayout board_B = (FlexboxLayout) extra;
        JBlockView logic_B = (JBlockView) target;
        try {
            logic_B.context.renderPlayers(logic_B.board.getPlayerId(), board_B);
            for (int j = 0; j < 9; j++) {
                for (int i = 0; i < 9; i++) {
                    ImageView cell_i = (ImageView) board_B.getChildAt(j * 9 + i);
                    CellState state_A = (CellState) cell_i.getTag();
                    // Cells in state 1 move to 2 and their back image becomes the front one shown.
                    if (state_A.width == 1) {
                        state_A.width = 2;
                        cell_i.setImageDrawable(state_A.frontImage = state_A.backImage);
                    }
                }
            }
            // Clear info from the updated board feeds the tile view and the next animation, whose
            // end callback gets this task and that info.
            PhotoTask model_i = logic_B.context.computeClearInfo(board_B);
            logic_B.context.prepareTileView(board_B, JBlockView.buildPlayerItem(logic_B, (BoardState) source), model_i);
            logic_B.context.flyToCell(width, height, new AnimationEndCallback(this, model_i));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds 20 items sharing one offset from computeOffset and one frame set; item i starts at
     * gameTimeBase + i with the constant 50 and the Long in target, and items built before an
     * exception are still returned.
     */
    public ArrayList buildAnimations(long gameTimeBase) {
        ReactionOverlay handles_i = (ReactionOverlay) source;
        ArrayList animations_i = new ArrayList();
        try {
            Point pos_i = computeOffset();

            Bitmap[] sprites_i = ((LiveBroadcastController) handles_i.state).audioMixer.getEffectFrames(SurvivorEffect.SPLIT15_2x3);

            for (int i = 0; i < 20; i++) {
                RenderTask draw_A = new RenderTask(this, i, pos_i, sprites_i, 2);
                animations_i.add(handles_i.createItem(draw_A, null, gameTimeBase + i, 50L, ((Long) this.target)));
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return animations_i;
    }
}
