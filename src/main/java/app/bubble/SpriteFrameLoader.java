/*
 * Turns image assets into FrameInfo regions of the shared TextureAtlas, slicing sprite sheets,
 * rotating, masking and scaling them, and keeps the resulting arrays in a static map keyed by
 * string that every instance shares. loadImage is the base step: look up an atlas region by asset
 * path, or load the asset and add it. Scaled sizes follow the cellSize of config.sessionHolder, so
 * that value must be set before frames are built. clearCache releases the atlas and empties the
 * map together, so cached arrays never outlive their regions.
 */
package app.bubble;

import app.broadcast.ui.BroadcastController;
import app.callback.ImageLoader;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.CrashReporter;
import app.effects.GameConstants;
import app.game.BubbleType;
import app.group.FrameInfo;
import app.json.AppUtils2;
import app.util2.StringMathUtils;
import texture.TextureAtlas;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.HashMap;

public final class SpriteFrameLoader {
    /**
     * Static, so loaders on every instance serialize their atlas writes on one monitor.
     */
    public static final Object lock = new Object();
    public BroadcastController config;
    /**
     * Maps a string key to a FrameInfo array; single images live only in the atlas.
     */
    public static final HashMap cache = new HashMap();

    /**
     * Holds both the class monitor and lock while clearing.
     */
    public static synchronized void clearCache() {
        synchronized (lock) {
            TextureAtlas.getInstance().release();
            cache.clear();
        }
    }

    /**
     * Makes frameCount rotated copies at steps of 360/frameCount degrees, so 18 frames step by 20
     * from 0 to 340; a frameCount of 0 throws ArithmeticException here. Results are cached under
     * key and added to the atlas as key-rotated-index.
     */
    public static FrameInfo[] loadRotatedFrames(FrameInfo frame, int frameCount, String key) {
        synchronized (lock) {
        FrameInfo[] frames = (FrameInfo[]) cache.get(key);
        if (frames == null) {
            int angleStep = 360 / frameCount;
            Bitmap[] rotated = new Bitmap[frameCount];

            Bitmap bitmap = frame.toBitmap();
            for (int index = 0; index < frameCount; index++) {
                ImageLoader.getInstance().getClass();
                rotated[index] = ImageLoader.rotateBitmap(bitmap, angleStep * index, false);
                // Compares pixel areas; a rotation that grew the bitmap gets cropped back to the
                // source size.
                if (bitmap.getWidth() * bitmap.getHeight() != rotated[index].getWidth() * rotated[index].getHeight()) {
                    Bitmap oldRot = rotated[index];
                    ImageLoader loader = ImageLoader.getInstance();
                    Bitmap expectedRot = rotated[index];
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    loader.getClass();
                    int newW = w;
                    int newH = h;
                    // Centers the crop: a 100x100 source rotated into 142x142 gives offsets
                    // (142-100)/2 = 21 on each axis; negative offsets clamp to 0.
                    int xOff = (expectedRot.getWidth() - newW) / 2;
                    int yOff = (expectedRot.getHeight() - newH) / 2;
                    if (xOff < 0) {
                        xOff = 0;
                    }

                    if (yOff < 0) {
                        yOff = 0;
                    }

                    rotated[index] = Bitmap.createBitmap(expectedRot, xOff, yOff, newW, newH);
                    // The uncropped rotation is recycled once its cropped copy exists.
                    oldRot.recycle();
                }
            }

            frames = new FrameInfo[frameCount];
            for (int index = 0; index < frameCount; index++) {
                StringBuilder sb = new StringBuilder();
                sb.append(key);
                sb.append("-rotated-");
                sb.append(index);
                String keyName = sb.toString();
                frames[index] = TextureAtlas.getInstance().addBitmap(keyName, rotated[index]);
            }

            cache.put(key, frames);
        }
        return frames;
        }
    }

    /**
     * Splits a sheet into cols by rows pieces indexed [col][row] and flattens them column by
     * column, so every row of column 0 comes first. Each side is capped at twice cellSize: with
     * cellSize 100 a 250x180 piece is fitted to 200x180. Returns cols*rows bitmaps.
     */
    public Bitmap[] splitGrid(Bitmap bitmap, int cols, int rows) {
        ImageLoader.getInstance().getClass();
        Bitmap[][] pieces = ImageLoader.splitBitmapTransposed(bitmap, cols, rows);
        Bitmap[] framesList = new Bitmap[cols * rows];
        Bitmap piece = null;

        int max = this.config.sessionHolder.cellSize * 2;
        int count = 0;
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                piece = pieces[col][row];
                int pieceW = piece.getWidth();
                int pieceH = piece.getHeight();
                if (pieceW > max || pieceH > max) {
                    if (pieceW > max) {
                        pieceW = max;
                    }

                    if (pieceH > max) {
                        pieceH = max;
                    }
                    ImageLoader.getInstance().getClass();
                    piece = ImageLoader.fitBitmap(piece, pieceW, pieceH);
                }

                framesList[count++] = piece;
            }
        }

        return framesList;
    }

    public FrameInfo[] loadSkullParticles(FrameInfo frame) {
        BubbleType standard = BubbleType.STANDARD;
        StringBuilder sb = new StringBuilder();
        // Yields the key skull-particles.
        sb.append("SKULL".toLowerCase(AccountHelper.locale));
        sb.append("-particles");
        String key = sb.toString();
        FrameInfo[] frames = (FrameInfo[]) cache.get(key);
        if (frames == null) {
            // A 4x4 grid, so 16 frames.
            Bitmap[] bitmaps = splitGrid(frame.toBitmap(), 4, 4);
            frames = new FrameInfo[bitmaps.length];
            for (int index = 0; index < bitmaps.length; index++) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(key);
                sb2.append("-frames-");
                sb2.append(index);
                String keyNameSkullFrames = sb2.toString();
                frames[index] = TextureAtlas.getInstance().addBitmap(keyNameSkullFrames, bitmaps[index]);
            }
            cache.put(key, frames);
        }
        return frames;
    }

    /**
     * Loads 24 frames effects/bomb/frame_0 to frame_23 and scales each to a square of three cells,
     * 300x300 when cellSize is 100. The map is checked before lock is taken.
     */
    public FrameInfo[] loadCandyBombFrames() {
        FrameInfo[] frames = (FrameInfo[]) cache.get("candy_bomb_frames");
        if (frames == null) {
            synchronized (lock) {
                frames = new FrameInfo[24];
                int frameSize = this.config.sessionHolder.cellSize * 3;
                for (int index = 0; index < 24; index++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("effects/bomb/frame_");
                    sb.append(index);
                    Bitmap bitmap = AppUtils2.loadCandyBitmap(config.activity, sb.toString());
                    ImageLoader.getInstance().getClass();
                    bitmap = ImageLoader.scaleTo(bitmap, frameSize, frameSize, true);

                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("candy_bomb_frames-frame-");
                    sb2.append(index);
                    frames[index] = TextureAtlas.getInstance().addBitmap(sb2.toString(), bitmap);
                }

                cache.put("candy_bomb_frames", frames);
            }
        }
        return frames;
    }

    /**
     * Loads 21 key frames at their own size; nothing here rescales them.
     */
    public FrameInfo[] loadCandySuccessKeyFrames() {
        FrameInfo[] frames = (FrameInfo[]) cache.get("candy_success_key");
        if (frames == null) {
            synchronized (lock) {
                int sizes = GameConstants.KEY_FRAME_SCALE;
                frames = new FrameInfo[21];
                for (int index = 0; index < 21; index++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("effects/key/frame_");
                    sb.append(index);
                    Bitmap bitmap = AppUtils2.loadCandyBitmap(config.activity, sb.toString());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("candy_success_key-frame-");
                    sb2.append(index);
                    frames[index] = TextureAtlas.getInstance().addBitmap(sb2.toString(), bitmap);
                }

                cache.put("candy_success_key", frames);
            }
        }
        return frames;
    }

    /**
     * Looks in the atlas by asset path, not in the map; a miss loads the word image and scales it
     * to 1.1 cells tall, keeping aspect: cellSize 100 and a 300x150 image give 220x110. Since the
     * scaled bitmap is stored under the plain asset path, a later loadImage on that path returns
     * the scaled version.
     */
    public FrameInfo loadCandyWordFrame(String word) {
        FrameInfo frame;
        String assetKey = StringMathUtils.joinThreeStrings("game/candy/effects/word/", word, ".png");
        TextureAtlas.getInstance().getClass();
        frame = (FrameInfo) TextureAtlas.regions.get(assetKey);
        if (frame == null) {
            synchronized (lock) {
                LiveVideoBroadcastActivity activity = this.config.activity;
                ImageLoader.getInstance().getClass();
                Bitmap bitmap = ImageLoader.loadAsset(activity, assetKey);
                int unit = config.sessionHolder.cellSize;
                int heightTarget = Math.round(unit * 1.1f);
                int widthTarget = Math.round((float) bitmap.getWidth() * heightTarget / bitmap.getHeight());

                ImageLoader.getInstance().getClass();
                Bitmap bitmap2 = ImageLoader.scaleTo(bitmap, widthTarget, heightTarget, true);
                frame = TextureAtlas.getInstance().addBitmap(assetKey, bitmap2);
            }
        }
        return frame;
    }


    /**
     * Cached under the enum name. A sheet's grid comes from its name: SPLIT10_5x6 splits on the
     * underscore to 5x6, so 5 columns and 6 rows give 30 frames named SPLIT10_5x6-frames-0 onward.
     * A non-sheet becomes a one-element array of the loaded image.
     */
    public FrameInfo[] loadEffectFrames(EffectAsset effect) {
        String key = effect.name();
        synchronized (lock) {
        FrameInfo[] frames = (FrameInfo[]) cache.get(key);
        if (frames == null) {
            FrameInfo frame = loadImage(effect.assetPath);
            if (effect.isSpriteSheet) {
                int cols, rows;
                String cname = effect.name().split("_")[1];
                cols = Integer.parseInt(cname.split("x")[0]);
                rows = Integer.parseInt(cname.split("x")[1]);
                Bitmap[] bitmaps = splitGrid(frame.toBitmap(), cols, rows);
                frames = new FrameInfo[bitmaps.length];
                for (int index = 0; index < bitmaps.length; index++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(key);
                    sb.append("-frames-");
                    sb.append(index);
                    String keyName = sb.toString();
                    frames[index] = TextureAtlas.getInstance().addBitmap(keyName, bitmaps[index]);
                }
            } else {
                frames = new FrameInfo[]{frame};
            }

            cache.put(key, frames);
        }
        return frames;
        }
    }

    /**
     * Cached under the lowercased type name plus the shadow flag, such as mine_true. MINE and
     * LIGHTNING_ORB get an 18-frame pulse built from two images; the other types are cut from a
     * split.png sheet. Any exception is logged and null returned, with nothing cached.
     */
    public FrameInfo[] loadBubbleFrames(BubbleType type, boolean shadow) {
        try {
            FrameInfo[] frames;
            StringBuilder sb = new StringBuilder();
            sb.append(type.name().toLowerCase(AccountHelper.locale));
            sb.append("_");
            sb.append(shadow);
            String key = sb.toString();
            FrameInfo[] frames2 = (FrameInfo[]) cache.get(key);
            if (frames2 != null) {
                return frames2;
            }
            synchronized (lock) {
                BubbleType bubbleType = BubbleType.MINE;
                // Sheet grids: TOKEN_BUBBLE 6x8 gives 48 frames, KEY_BUBBLE 8x8, STAR_BUBBLE 6x4
                // gives 24; any other type gets a 0x0 grid and so no frames.
                if (type != bubbleType && type != BubbleType.LIGHTNING_ORB) {
                    BubbleType tokenBubble = BubbleType.TOKEN_BUBBLE;
                    int cols = 6;
                    int rows = 8;
                    if (type != tokenBubble) {
                        if (type == BubbleType.KEY_BUBBLE) {
                            cols = 8;
                        } else if (type == BubbleType.STAR_BUBBLE) {
                            rows = 4;
                        } else {
                            cols = 0;
                            rows = 0;
                        }
                    }

                    StringBuilder path = new StringBuilder();
                    path.append("game/bubble/img/frames/");
                    path.append(type.name().toLowerCase(AccountHelper.locale));
                    path.append("/split.png");

                    FrameInfo spriteSheetFrameInfo = loadImage(path.toString());

                    ImageLoader loader = ImageLoader.getInstance();
                    Bitmap framesBitmap = spriteSheetFrameInfo.toBitmap();

                    loader.getClass();
                    Bitmap[][] pieces = ImageLoader.splitBitmapTransposed(framesBitmap, cols, rows);
                    int frameCount = cols * rows;
                    // the key sheet has four unused cells at its end
                    if (type == BubbleType.KEY_BUBBLE) {
                        // 64 cells minus 4 leaves 60 frames for KEY_BUBBLE.
                        frameCount -= 4;
                    }
                    frames = new FrameInfo[frameCount];

                    FrameInfo emptyBubble = null;
                    if (shadow) {
                        emptyBubble = loadImage("game/bubble/img/marbles/icons/empty_bubble.png");
                    }
                    int count = 0;
                    for (int col = 0; col < cols; col++) {
                        for (int row = 0; row < rows; row++) {
                            Bitmap piece = pieces[col][row];
                            if (emptyBubble != null) {
                                // Since right equals scaleX times the piece width, the rect is
                                // just the empty bubble inset by margin: a 100x100 bubble with gap
                                // .1 gives 10,10 to 90,90. KEY_BUBBLE uses a 1 pixel margin but a
                                // top of 20.
                                float scaleX = (float) emptyBubble.width / piece.getWidth();
                                float scaleY = (float) emptyBubble.height / piece.getHeight();
                                float gap;

                                if (type == BubbleType.STAR_BUBBLE) {
                                    gap = .2f;
                                } else if (type == BubbleType.KEY_BUBBLE) {
                                    gap = .01f;
                                } else if (type == BubbleType.TOKEN_BUBBLE) {
                                    gap = .15f;
                                } else {
                                    gap = .1f;
                                }
                                float margin = emptyBubble.width * gap;
                                float right = scaleX * piece.getWidth() - margin;
                                float bottom = scaleY * piece.getHeight() - margin;
                                float topOffset = margin;
                                if (type == BubbleType.KEY_BUBBLE) {
                                    topOffset = emptyBubble.width * 2 * .1f;
                                }
                                RectF rect = new RectF(margin, topOffset, right, bottom);
                                // Combines the piece into that rect of the empty bubble image
                                // through maskBitmap.
                                piece = ImageLoader.getInstance().maskBitmap(emptyBubble.toBitmap(), piece, rect);
                            }
                            int frameNumber = count + 1;
                            // These frame names are 1-based, unlike the 0-based names used
                            // elsewhere in this class.
                            frames[count] = TextureAtlas.getInstance().addBitmap(key + "-frames-" + frameNumber, piece);
                            count = frameNumber;
                            // Ends only the inner loop; for KEY_BUBBLE the 60th frame falls at
                            // column 7, row 3, the last column, so rows 4 to 7 of that column are
                            // skipped.
                            if (frameNumber == frameCount) {
                                break;
                            }
                        }
                    }

                } else {
                    FrameInfo frame2;
                    StringBuilder p1 = new StringBuilder();
                    p1.append("game/bubble/img/frames/");
                    p1.append(type.name().toLowerCase(AccountHelper.locale));
                    p1.append("/1.png");
                    FrameInfo frame1 = loadImage(p1.toString());

                    StringBuilder p2 = new StringBuilder();
                    p2.append("game/bubble/img/frames/");
                    p2.append(type.name().toLowerCase(AccountHelper.locale));
                    p2.append("/2.png");
                    frame2 = loadImage(p2.toString());
                    int n = 18;
                    frames = new FrameInfo[n];

                    for (int i = 0; i < n; i++) {
                        // Pulse scale rises as (i+1)/9 and, once past 0.9, falls as (15-i)/9,
                        // floored at 0.2: i=7 gives 0.889, i=8 gives 0.778, i=14 onward gives 0.2.
                        // LIGHTNING_ORB multiplies by 1.6 with a floor of 1, so 0.889 becomes
                        // 1.42.
                        float scale = (float) (i + 1) / (n / 2.f);
                        if (scale > 0.9f) {
                            scale = (float) (n - 3 - i) / (n / 2.f);
                        }
                        if (scale < 0.2f) {
                            scale = 0.2f;
                        }
                        if (type == BubbleType.LIGHTNING_ORB) {
                            scale = scale * 1.6f;
                            if (scale < 1) {
                                scale = 1;
                            }
                        }
                        float scaledWidth = frame1.width * scale;
                        float scaledHeight = frame1.height * scale;

                        RectF cropRect = new RectF();
                        // The crop rect is centered in the first image and sized by the scale.
                        cropRect.left = (frame1.width - scaledWidth) / 2.f;
                        cropRect.top = (frame1.height - scaledHeight) / 2.f;
                        cropRect.right = cropRect.left + scaledWidth;
                        cropRect.bottom = cropRect.top + scaledHeight;

                        Bitmap croppedMask = ImageLoader.getInstance().maskBitmap(frame1.toBitmap(), frame2.toBitmap(), cropRect);
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(type.name().toLowerCase(AccountHelper.locale));
                        sb2.append("-frame-");
                        sb2.append(i);
                        // These atlas names leave out the shadow flag, so both variants register
                        // under the same names.
                        frames[i] = TextureAtlas.getInstance().addBitmap(sb2.toString(), croppedMask);
                    }
                }

                cache.put(key, frames);
            }
            return frames;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return null;
        }
    }

    /**
     * Resolves to game/bubble/img/background followed by the index and .jpg.
     */
    public FrameInfo loadBackground(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("background");
        sb.append(index);
        sb.append(".jpg");
        return loadBubbleImage(sb.toString());
    }

    /**
     * Returns the atlas region for the path, or loads the asset under lock and returns what
     * addBitmap creates for it.
     */
    public FrameInfo loadImage(String assetPath) {
        FrameInfo info = null;
        TextureAtlas.getInstance().getClass();
        info = (FrameInfo) TextureAtlas.regions.get(assetPath);
        if (info == null) {
            synchronized (lock) {
                Bitmap bitmap = null;
                LiveVideoBroadcastActivity activity = this.config.activity;
                ImageLoader.getInstance().getClass();
                bitmap = ImageLoader.loadAsset(activity, assetPath);
                return TextureAtlas.getInstance().addBitmap(assetPath, bitmap);
            }
        }
        return info;
    }

    /**
     * Five special types ignore level and reuse the shadowed bubble frames. Other types load an
     * icon whose name gains a color key from mapLevelToColorKey when level is nonzero; multi-frame
     * types then get 18 rotations, 20 degrees apart, cached under the icon path.
     */
    public FrameInfo[] loadIconFrames(BubbleType type, int level) {
        FrameInfo[] frames;
        String iconPath;
        if (type == BubbleType.MINE || type == BubbleType.KEY_BUBBLE || type == BubbleType.STAR_BUBBLE || type == BubbleType.LIGHTNING_ORB || type == BubbleType.TOKEN_BUBBLE) {
            frames = loadBubbleFrames(type, true);
            return frames;
        }
        if (level != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("game/bubble/img/marbles/icons/");
            sb.append(type.name().toLowerCase(AccountHelper.locale));
            sb.append("_");
            sb.append(StringMathUtils.mapLevelToColorKey(level));
            sb.append(".png");
            iconPath = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("game/bubble/img/marbles/icons/");
            sb2.append(type.name().toLowerCase(AccountHelper.locale));
            sb2.append(".png");
            iconPath = sb2.toString();
        }
        FrameInfo framesInfo = loadImage(iconPath);
        return !type.multiFrame ? new FrameInfo[]{framesInfo} : (!type.multiFrame ? null : loadRotatedFrames(framesInfo, 18, iconPath));
    }

    public FrameInfo loadFireParticle(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("fire_particle");
        sb.append(index);
        sb.append(".png");
        return loadBubbleImage(sb.toString());
    }

    /**
     * Prefixes game/bubble/img/ and goes through loadImage, so the atlas key is the full path.
     */
    public final FrameInfo loadBubbleImage(String imageName) {
        StringBuilder sb = new StringBuilder();
        sb.append("game/bubble/img/");
        sb.append(imageName);
        return loadImage(sb.toString());
    }
}
