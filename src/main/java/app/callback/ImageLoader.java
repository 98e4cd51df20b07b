/*
 * Loads remote and local images into Android views through Glide, and provides bitmap helpers for
 * scaling, cropping, tiling, masking, circular and rounded shapes, number badges and raw camera
 * frame conversion. Most remote loads end in loadImage(String, ImageView, BaseTarget), which picks
 * one of the prebuilt RequestOptions, falls back to the main activity when the view's context is
 * gone, and rewrites gallery URLs through resolveUrl. It then sends the request to the view or to
 * a custom target. loadWithOptions, loadUrl, loadSized, loadGif and loadWithTransform choose that
 * target from option strings or the URL's type (GIF, Lottie, .svga, zip). The shared instance from
 * getInstance keeps decoded number-font assets in bitmapCache and creates its paints lazily. A
 * second constructor reuses the same Object fields to carry gift-sender view arguments until
 * onDrawableReady forwards them.
 */
package app.callback;

import app.gifts.GifImageLoader;
import app.gifts.PurchaseCallback;

import app.ui.MessageAdapter;
import app.ui.WallpaperManager;

import app.capture.LiveGiftAnimator;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import app.storage.CallbackWrapper;

import app.streaming.mux.TaskHandler;

import app.util2.StringMathUtils;

import app.ui3.CallbackHandler;

import blur.BlurTransformation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.airbnb.lottie.LottieCompositionFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CacheKeyGlideUrl;
import com.mobile.eris.model.AppSettings;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.MediaItem;
import com.mobile.eris.model.Member;
import com.mobile.eris.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import pl.droidsonroids.gif.GifImageView;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static android.graphics.Bitmap.createBitmap;
import static android.graphics.Bitmap.createScaledBitmap;

/**
 * Implements DrawableCallback so that an instance built with the long constructor can be handed
 * out as a callback whose onDrawableReady shows the gift sender view.
 */
public class ImageLoader implements DrawableCallback {
    /**
     * Created on the first getInstance call with the no-argument constructor, so its fields hold
     * the Glide option sets and the asset cache.
     */
    public static ImageLoader instance;
    /**
     * In the shared instance this is a HashMap from asset path to decoded bitmap, filled by
     * buildNumberBitmap and checked by drawBadge. Under the long constructor it holds the first
     * RelativeLayout instead. All these fields are typed Object so both constructors can use them,
     * and each use casts the field back to what its constructor stored.
     */
    public final Object bitmapCache;
    /**
     * A NoopLoadListener attached to every Glide request in loadImage and loadGif, or the
     * LiveGiftAnimator under the long constructor.
     */
    public final Object loadListener;
    /**
     * Created on the first centerCrop call with bitmap filtering on; holds the TextView under the
     * long constructor.
     */
    public Object imagePaint;
    /**
     * Created by getPaint with dithering and filtering off; holds the second RelativeLayout under
     * the long constructor.
     */
    public Object defaultPaint;
    /**
     * A Point with the screen size, read on the first loadImage call that has a view, and then
     * used to spot views as wide as the screen.
     */
    public Object screenSize;
    /**
     * Devices below this API level take the custom SSL branch of configureSsl; the shared instance
     * uses 24.
     */
    public final int minSdk;
    /**
     * The default load options: automatic disk caching, centerInside, and an error drawable
     * resource.
     */
    public final Object baseOptions;
    /**
     * Used for URLs that do not start with "http": no disk or memory cache, centerInside, and the
     * same error drawable as baseOptions.
     */
    public final Object errorOptions;
    /**
     * Used by load2 for local paths, with no caching at all.
     */
    public final Object noCacheOptions;
    /**
     * Stores the source data on disk, skips the memory cache and fits inside the view; used for
     * full-width or MATCH_PARENT/WRAP_CONTENT views and for bitmap-mode GIF loads.
     */
    public final Object fitOptions;
    /**
     * Automatic disk caching without a transform; used by load2 for remote URLs.
     */
    public final Object autoCacheOptions;

    /**
     * Builds the option sets once, so each load reuses one of these objects instead of making new
     * ones.
     */
    public ImageLoader() {
        this.bitmapCache = new HashMap<>();
        this.minSdk = 24;
        this.screenSize = null;
        this.imagePaint = null;

        this.noCacheOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true);

        this.fitOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .centerInside();

        this.autoCacheOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);

        this.baseOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .centerInside()
                .error(2131231271);

        this.errorOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerInside()
                .error(2131231271);

        this.loadListener = new NoopLoadListener();
    }

    /**
     * Stores the arguments of LiveGiftAnimator.showGiftSenderView in the general fields, matched
     * by position and not by field name: for example the TextView goes into imagePaint and the
     * Long into baseOptions. onDrawableReady casts them back in the same order. Methods that cast
     * these fields to RequestOptions, HashMap or Paint would throw ClassCastException on an
     * instance built this way.
     */
    public ImageLoader(int minSdk, LiveGiftAnimator giftAnimator, ImageView imageView1, ImageView imageView2, RelativeLayout relativeLayout1, RelativeLayout relativeLayout2, TextView textView, Member member, Integer integer, Long aLong, GifImageView gifImageView) {
        this.loadListener = giftAnimator;
        this.bitmapCache = relativeLayout1;
        this.defaultPaint = relativeLayout2;
        this.imagePaint = textView;
        this.screenSize = imageView1;
        this.noCacheOptions = gifImageView;
        this.fitOptions = imageView2;
        this.autoCacheOptions = member;
        this.baseOptions = aLong;
        this.errorOptions = integer;
        this.minSdk = minSdk;
    }

    /**
     * Renders the view into a new width x height ARGB bitmap, drawing the background first and
     * then the view on top. The view must already be measured and laid out, or draw produces an
     * empty image. Note that the view is the middle argument, between width and height.
     */
    public static Bitmap viewToBitmap(int width, View view, int height) {
        Bitmap bitmap = createBitmap(width, height, ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getBackground() != null) {
            view.getBackground().draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the source onto a new, same-size transparent bitmap through a paint with reduced
     * alpha, which gives a faded copy. The source is neither changed nor recycled.
     */
    public static Bitmap dimmedCopy(Bitmap source) {
        Bitmap dimmed = createBitmap(
                source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(dimmed);
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAlpha(140); // ~55% opaque

        canvas.drawBitmap(source, 0, 0, paint);
        return dimmed;
    }

    /**
     * Reverses splitBitmap: tile [row][col] is drawn at (col * tile width, row * tile height) on a
     * width x height canvas. For example, in a grid of 40x30 tiles, tile [1][2] lands at (80, 30).
     * Each tile's own size sets its offset, so all tiles should share one size. The column count
     * comes from the first row, and every tile must be non-null.
     */
    public static Bitmap mergeTiles(Bitmap[][] tiles, int width, int height) {
        Bitmap result = createBitmap(width, height, ARGB_8888);
        Canvas canvas = new Canvas(result);

        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[0].length; col++) {
                Bitmap tile = tiles[row][col];
                canvas.drawBitmap(
                        tile,
                        col * tile.getWidth(),
                        row * tile.getHeight(),
                        null
                );
            }
        }

        return result;
    }

    public static BitmapDrawable scaleDrawable(Context context, int size, Drawable drawable) {
        // The cast means any drawable that is not a BitmapDrawable throws ClassCastException. The
        // result is a size x size square without filtering, so the aspect ratio is not kept.
        Bitmap bitmap = createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size, size, false);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Center-crops the source to exactly width x height. When the sizes already match, the same
     * object is returned. Otherwise the source is recycled after drawing, so callers must not use
     * it again.
     */
    public static Bitmap fitBitmap(Bitmap source, int width, int height) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        if (srcWidth == width && srcHeight == height) return source;

        // The scale is the larger of the width and height ratios, so the result covers
        // the target and the overflow is cropped evenly. Example: a 200x100 source into 50x80
        // gives scale 0.8, drawn at 160x80 with left -55.
        float scale = Math.max((float) width / srcWidth, (float) height / srcHeight);

        Bitmap.Config config = source.getConfig();
        // getConfig can return null for some decoded formats, so ARGB_8888 is used instead to give
        // createBitmap a valid config.
        if (config == null) config = ARGB_8888;

        Bitmap scaledCroppedBitmap = Bitmap.createBitmap(width, height, config);

        int scaledWidth = Math.round(scale * source.getWidth());
        int scaledHeight = Math.round(scale * source.getHeight());

        // Because the scaled size covers the target, both offsets are zero or negative, which
        // splits the overflow equally on both sides.
        float left = (width - scaledWidth) / 2.0F;
        float top = (height - scaledHeight) / 2.0F;

        Canvas canvas = new Canvas(scaledCroppedBitmap);
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        // Filtering and dithering smooth the result when scaling up or down.
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        source.recycle();

        return scaledCroppedBitmap;
    }

    /**
     * Rotates by the given degrees, then optionally mirrors horizontally. createBitmap sizes the
     * result to the transformed bounds and moves them back to the origin, so the scale's pivot
     * point does not shift the output. For example, a 90-degree turn of a 100x50 bitmap gives
     * 50x100. Filtering is on, so angles that are not right angles are smoothed.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean flipHorizontally) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        if (flipHorizontally) {
            matrix.postScale(
                    -1, 1,
                    bitmap.getWidth(),
                    bitmap.getHeight()
            );
        }

        return Bitmap.createBitmap(
                bitmap,
                0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true
        );
    }

    /**
     * Scales to the given height while keeping the aspect ratio, without filtering. When position
     * is 0 and type is set (the leading plus or multiply sign in buildNumberBitmap), the height is
     * halved first. Example: a 30x60 glyph at height 40 gives a ratio of 0.667 and a size of
     * 20x40; as the sign glyph it gives a ratio of 0.333 and a size of 10x20.
     */
    public static Bitmap scaleToHeight(Bitmap src, int position, String type, int height) {
        if (position == 0 && type != null) height = height / 2;

        double ratio = height / (double) src.getHeight();
        return createScaledBitmap(
                src,
                (int) Math.round(src.getWidth() * ratio),
                height,
                false
        );
    }

    /**
     * Both counts must be positive. A count larger than the side length gives a tile size of 0,
     * and createBitmap then throws. Example: 100x61 split into 2 rows and 3 columns gives six
     * 33x30 tiles; the last pixel column and the last pixel row are not used.
     */
    public static Bitmap[][] splitBitmap(Bitmap source, int rowCount, int columnCount) {
        Bitmap[][] tiles = new Bitmap[rowCount][columnCount];

        // Tile width divides by columnCount and tile height by rowCount. Integer division drops
        // leftover edge pixels.
        int tileWidth = source.getWidth() / columnCount;
        int tileHeight = source.getHeight() / rowCount;

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                // Create each tile
                tiles[row][col] = createBitmap(
                        source,
                        col * tileWidth,
                        row * tileHeight,
                        tileWidth,
                        tileHeight
                );
            }
        }

        return tiles;
    }

    /**
     * Produces exactly what splitBitmap produces for the same arguments: tile [r][c] starts at
     * column c times the tile width and row r times the tile height.
     */
    public static Bitmap[][] splitBitmapTransposed(Bitmap source, int rows, int cols) {
        Bitmap[][] tiles = new Bitmap[rows][cols];

        int tileWidth = source.getWidth() / cols;
        int tileHeight = source.getHeight() / rows;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                tiles[r][c] = createBitmap(
                        source,
                        c * tileWidth,               // column * width
                        r * tileHeight,               // row * height
                        tileWidth,
                        tileHeight
                );
            }
        }

        return tiles;
    }

    // The games' sprite frames: a drawable resource as an ARGB bitmap, or null when it cannot be
    // decoded.
    public Bitmap decodeResource(android.content.res.Resources res, int id) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeResource(res, id, o);
        } catch (Exception e) {
            // Any decode error is logged and the caller gets null.
            CrashReporter.instance.logError(e, false);
        }
        return null;
    }

    /**
     * Returns null for a missing file, an unreadable one or content that does not decode.
     * try-with-resources closes the stream before the bitmap is returned.
     */
    public static Bitmap decodeFile(File file) {
        try {
            if (file.exists()) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try (FileInputStream in = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(in, null, o);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return null;
    }

    /**
     * Paints a circle of radius width/2, centred in a bitmap of the same size and filled from the
     * source through a clamped shader. Only a square source gives a full circle: for a taller
     * source, the strips above and below the circle stay transparent. On failure the unchanged
     * source is returned, not null.
     */
    public static Bitmap toCircle(Bitmap src) {
        try {
            Bitmap output = createBitmap(src.getWidth(), src.getHeight(), ARGB_8888);
            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            Canvas c = new Canvas(output);
            c.drawCircle(src.getWidth() / 2, src.getHeight() / 2, src.getWidth() / 2, paint);
            return output;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return src;
    }

    /**
     * PNG is lossless, so the quality value does not change the output. Errors are logged and not
     * passed to the caller.
     */
    public static void savePng(Bitmap bitmap, File file) {
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Composites three layers at the source's size. The source must be drawn after the first
     * resource layer, because SRC_IN keeps source pixels only where that layer is already opaque.
     * So the frame's shape decides where the photo shows, and the second resource is then drawn
     * over everything. Both resources are decoded and scaled again on every call.
     */
    public static Bitmap framedAvatar(Context ctx, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap output = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint color = new Paint();
        color.setAntiAlias(true);

        // clear canvas
        canvas.drawARGB(0, 0, 0, 0);
        color.setColor(0xff424242);

        // create a rectangle that fits the view
        RectF rect = new RectF(0, 0, width, height);

        // draw grey border
        canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(), 2131231260), width, height, true), 0, 0, null);

        // keep only the parts of the image that overlap the border
        color.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw the circular image
        canvas.drawBitmap(src, 0, 0, color);

        // draw overlay
        canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(), 2131231259), width, height, true), 0, 0, null);

        return output;
    }

    /**
     * setCircular clips the drawable to a circle based on its shorter side.
     */
    public static RoundedBitmapDrawable circularDrawable(Context ctx, Bitmap bitmap) {
        RoundedBitmapDrawable out = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
        out.setCircular(true);
        return out;
    }

    public static RoundedBitmapDrawable roundedDrawable(Context context, Bitmap bitmap, float radius) {
        RoundedBitmapDrawable out = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        out.setCornerRadius(radius);
        return out;
    }

    /**
     * Chooses the result from the option array. Four options with "profilePage" or "wallpaper"
     * second crop the bitmap with cropToFit, using options[2] and options[3] as the target size,
     * and set it on the view. "loadAsBitmap" sets the bitmap as it is. Both of those return null
     * because the view is already updated. Any other option returns a RoundedBitmapDrawable for
     * the caller to display. Parse errors and a null view in that last branch are logged and give
     * null.
     */
    public static RoundedBitmapDrawable applyTransform(ImageLoader loader, Bitmap bitmap, ImageView view, String[] options) {
        // Dereferences loader, so a null loader throws here and is not caught.
        loader.getClass();
        try {
            if (options.length == 4 && ("profilePage".equals(options[1]) || "wallpaper".equals(options[1]))) {
                Bitmap b = cropToFit(bitmap, Integer.parseInt(options[2]), Integer.parseInt(options[3]));
                if (view != null) view.setImageBitmap(b);
            } else if ("loadAsBitmap".equals(options[0])) {
                if (view != null) view.setImageBitmap(bitmap);
            } else {
                RoundedBitmapDrawable resource = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);

                if ("circle".equals(options[0])) {
                    resource.setCircular(true);
                    return resource;
                }

                // "rounded" keeps 55 px, "roundedSoft" uses 12 dp, and "radius" takes its pixel
                // value from options[1] (for example {"radius", "18"} gives 18). Any other first
                // option gets 25 px.
                float rounded = 55f;
                if ("roundedSoft".equals(options[0])) rounded = AppUtils.dpToPx(view.getContext(), 12);
                else if (!"rounded".equals(options[0])) rounded = 25f;

                resource.setCornerRadius("radius".equals(options[0]) ? Float.parseFloat(options[1]) : rounded);
                return resource;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Wraps the drawable in a two-layer TransitionDrawable that fades from transparent to the
     * image. The transition starts at once and lasts 300 ms when src contains "mobileApp", or 150
     * ms otherwise. Cross-fading makes the transparent layer fade out while the image fades in.
     */
    public static TransitionDrawable crossFade(ImageLoader loader, Drawable drawable, String src) {
        loader.getClass();
        try {
            Drawable[] drawables = new Drawable[2];
            drawables[0] = new ColorDrawable(Color.TRANSPARENT);
            drawables[1] = drawable;
            TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(src.contains("mobileApp") ? 300 : 150);
            return transitionDrawable;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return null;
    }

    /**
     * Works out display bounds for a chat image or sticker and applies them through
     * setBoundsAndNotify. A non-null imgDim is used as the maximum height. Otherwise chat images
     * are capped at MessageAdapter.maxImageSize, stickers under /img/stickers/ get 128 in chat and
     * 58 elsewhere, and items whose URL or text contains stickerPathPrefix get 48 in chat or 24
     * elsewhere (always 24 when editable is set). The prefix rule is checked last, so it overrides
     * the others.
     */
    public static void sizeView(ImageLoader loader, ChatImageDrawable chatImageDrawable, Integer imgDim) {
        loader.getClass();
        int drawW, drawH;
        drawW = chatImageDrawable.drawable.getIntrinsicWidth();
        drawH = chatImageDrawable.drawable.getIntrinsicHeight();

        boolean inChat = ActivityTracker.getTopActivity() instanceof ChatActivity;

        //max height
        int mhPx = -1;

        if (imgDim != null) {
            mhPx = imgDim;
        } else {
            if (chatImageDrawable.isChatImage())
                mhPx = MessageAdapter.maxImageSize;

            String editable = chatImageDrawable.stickerPathPrefix;
            String url = chatImageDrawable.url;

            if (url != null && url.contains("/img/stickers/") && !url.contains(editable)) {
                int h = 128;
                int maximum = MessageAdapter.maxImageSize;
                mhPx = !inChat ? (int) Math.round(h * 0.45) : h;
            }

            if ((url != null && url.contains(editable)) || (chatImageDrawable.text != null && chatImageDrawable.text.contains(editable))) {
                int h;
                int maximum = MessageAdapter.maxImageSize;
                if (chatImageDrawable.editable != null) {
                    h = 48;
                    mhPx = (int) Math.round(h * 0.5);
                } else {
                    h = 48;
                    mhPx = inChat ? h :
                            (int) Math.round(h * 0.5);
                }

            }
        }

        // After the swap to the blurred placeholder, drawW and drawH are still 1x1. The height
        // step below scales a chat image to mhPx x mhPx, so a flagged image ends up as a square.
        if (chatImageDrawable.isChatImage() && drawW == 1 && drawH == 1) {
            /* image illegal  */
            chatImageDrawable.setBlurredDrawable(chatImageDrawable.view.getContext().getDrawable(2131231655));
            chatImageDrawable.blurred = true;
        }

        int realWidth;
        android.view.View v = chatImageDrawable.view;
        // Without a view, the main activity's context held by TaskHandler is used to read the
        // screen size and orientation.
        Context ctx = v != null ? v.getContext() : ((MainActivity) TaskHandler.getInstance().context);
        Point screenSize = AppUtils.getScreenSize(ctx);
        // Uses the shorter screen side, so the 70% cap below does not depend on how the screen
        // size is reported.
        realWidth = Math.min(screenSize.x, screenSize.y);
        boolean isPortrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;


        // Scales down to the maximum height while keeping the aspect ratio. Chat images are set to
        // exactly mhPx even when they are smaller, so they can also grow. Example: 400x300 with
        // mhPx 150 gives 200x150.
        if (mhPx > 0 && drawH > 0) {
            if (drawH > mhPx || chatImageDrawable.isChatImage()) {
                drawW = drawW * mhPx / drawH;
                drawH = mhPx;
            }
        }

        // set paddings
        int left = AppUtils.dpToPx(ctx, 0);
        int t = AppUtils.dpToPx(ctx, 0);

        // scale bound
        int scaledW, scaledH;
        // The sizes worked out so far are treated as dp and converted to pixels here; both
        // paddings above are 0, so the bounds start at the origin.
        scaledW = AppUtils.dpToPx(ctx, drawW);
        scaledH = AppUtils.dpToPx(ctx, drawH);

        // in portrait, fit into 70% of the shorter screen side
        int maxWidth = (int) Math.round(realWidth * 0.7);
        // In portrait, a width above 70% of the shorter screen side is capped at that value, and
        // the height is replaced using maxWidth and the old width and height.
        if (isPortrait && scaledW > maxWidth) {
            scaledH = androidx.constraintlayout.motion.widget.a_2.a(maxWidth, scaledW, scaledH);
            scaledW = maxWidth;
        }

        chatImageDrawable.setBoundsAndNotify(left, t, scaledW + left, scaledH + t);
    }

    /**
     * Clips the source to a circle centred at (width/2, width/2) with radius width/2 -
     * borderWidth, then strokes a ring of borderWidth on that same circle. A stroke is centred on
     * its path, so half the ring lies inside the clipped image and half outside. Both centre
     * coordinates come from the width, so the source is expected to be square.
     */
    public static Bitmap circleBorder(Bitmap src, int borderWidth, int borderColor) {
        int circleCenter = src.getWidth() / 2;
        // square bitmap
        Bitmap squared = createBitmap(src.getWidth(), src.getHeight(), ARGB_8888);
        Canvas canvas = new Canvas(squared);

        Paint colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(borderColor);

        // draw filled circle used as mask
        canvas.drawCircle(circleCenter, circleCenter, circleCenter - borderWidth, colorPaint);

        // draw inner circle bitmap
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, colorPaint);

        // draw circle border
        Paint border = new Paint();
        border.setAntiAlias(true);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);
        border.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(circleCenter, circleCenter, circleCenter - borderWidth, border);

        return squared;
    }

    /**
     * Compresses to PNG in memory first and then writes the bytes. PNG ignores the quality value
     * of 0, so the output is still lossless. Unlike savePng, errors are printed as a stack trace
     * and not sent to CrashReporter.
     */
    public static void writePng(Bitmap bitmap, File f) {
        try {
            //create a file to write bitmap data
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
            byte[] data = os.toByteArray();
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // usage: Bitmap cropResult = ImageLoader.cropToFit(resource, width, height);
    public static Bitmap cropToFit(Bitmap bitmap, final int width, final int height) {
        // Keeps the full width and cuts the height from the top so the result has the target's
        // width-to-height ratio; a null bitmap or a non-positive size returns the input unchanged.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        try {
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();

            // Converts the target pixels to dp using the main activity's density; this mostly
            // cancels out in the ratio, apart from rounding. Example: a 1080x1920 bitmap for a
            // 360x200 target at density 2 gives w 180 and h 100, then h = 100 * 1080 / 180 = 600,
            // so the top 1080x600 is kept. If a width rounds to 0 dp, the division throws; the
            // error is logged and the bitmap is returned as it was.
            int w = Math.round(width / ((MainActivity) TaskHandler.getInstance().context).getResources().getDisplayMetrics().density);
            int h = Math.round(height / ((MainActivity) TaskHandler.getInstance().context).getResources().getDisplayMetrics().density);
            h = Long.valueOf(Math.round(h * bitWidth / w)).intValue();

            // avoid larger than original cropResult
            if (bitHeight > h) {
                bitHeight = h;
            }

            if (bitWidth > 0 && bitHeight > 0) {
                bitmap = createBitmap(bitmap, 0, 0, bitWidth, bitHeight);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return bitmap;
    }

    /**
     * Returns the drawable's own bitmap when it has one, so recycling the result also affects the
     * drawable. Otherwise it renders into a new bitmap at the drawable's intrinsic size, or at 1x1
     * when that size is missing (a ColorDrawable reports -1). Drawing resets the drawable's bounds
     * to the new canvas size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        } else {
            bitmap = createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the shared instance with the no-argument constructor on first use; later calls
     * return the same object.
     */
    public static ImageLoader getInstance() {
        if (ImageLoader.instance == null) ImageLoader.instance = new ImageLoader();
        return ImageLoader.instance;
    }

    public static String assetUrl(String path) {
        return StringMathUtils.concatTwo("file:///android_asset/", path);
    }

    /**
     * Decodes an asset path such as font/number_style1_5.png from buildNumberBitmap. A missing or
     * unreadable asset is logged and gives null.
     */
    public static Bitmap loadAsset(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    /**
     * A story or post whose screenshots are not allowed (ItemRecord.isRestricted), as the story
     * player reads it before setting the secure flag; a new story (none yet) is not.
     */
    public final boolean isRestricted(ItemRecord item) {
        return item != null && item.isRestricted();
    }

    /**
     * Whether the story is in the stored seen list (StorySettings.getStory, which StoryPlayer fills
     * as each story is shown); the grids mark an active story (width 1) that is not.
     */
    public final boolean isCached(ItemRecord item) {
        // Unlike isRestricted, this needs a non-null item because it reads item.getId() directly.
        return app.ui4.PrefsHolder.getInstance().storyParams.getStory(item.getId());
    }

    /** The feed's name for isCached. */
    public final boolean isPurchased(ItemRecord item) {
        return isCached(item);
    }

    /**
     * Hands decoding to WallpaperManager.instance.decodeScaled, asking for ARGB_8888 output for
     * the given cache type.
     */
    public static Bitmap loadCached(int cacheType, String url) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return WallpaperManager.instance.decodeScaled(url, o, cacheType, false);
    }

    /**
     * Fetches and decodes on the calling thread, so it must not run on the main thread, where
     * Android rejects network access. Any Throwable, including running out of memory, is logged
     * and gives null. The finally block disconnects whether or not decoding succeeds.
     */
    public static Bitmap downloadBitmap(String src) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(src).openConnection();
            try {
                con.setDoInput(true);
                con.connect();

                try (InputStream in = con.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                con.disconnect();
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    /**
     * Without a user profile, a string resource is added in front of the input as its base. With a
     * profile that has a share title, the part after the first '?' is rebuilt by
     * NetworkUtils.buildUrlQuery and appended to that title. With an empty title, the input comes
     * back unchanged. For a URL with no '?', indexOf gives -1, so the whole input is treated as
     * the query.
     */
    public static String resolveUrl(Context context, String input) {
        String url = input;
        try {
            AppSession session = AppSession.instance;
            AppSettings settings = session.userProfile;
            if (settings == null) {
                int requestCount = UiUtils.requestCounter;
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.getString(context, 2131953119));
                sb.append(input);
                return sb.toString();
            }

            if (!AppUtils.isEmpty(settings.getShareTitle())) {
                url = input.substring(input.indexOf('?') + 1);
                url = session.userProfile.getShareTitle() + NetworkUtils.buildUrlQuery(url);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return url;
    }

    public static Bitmap scaleToWidth(Bitmap srcBmp, int newWidth) {
        int currentWidth = srcBmp.getWidth();
        int currentHeight = srcBmp.getHeight();

        // The new height comes from a_2.a with the current height, the current width and newWidth.
        // The bitmap is then scaled by separate x and y factors without filtering.
        int scaledHeight = androidx.constraintlayout.motion.widget.a_2.a(currentHeight, currentWidth, (float) newWidth);

        float scaleWidth = newWidth / (float) currentWidth;
        float scaleHeight = scaledHeight / (float) currentHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return createBitmap(srcBmp, 0, 0, currentWidth, currentHeight, matrix, false);
    }

    /**
     * Stretches to exactly width x height without keeping the aspect ratio; for example, 200x100
     * to 100x100 uses factors 0.5 and 1. When the sizes already match, the source itself is
     * returned and never recycled. Otherwise it is recycled only when recycle is true.
     */
    public static Bitmap scaleTo(Bitmap srcBmp, int width, int height, boolean recycle) {
        int currentWidth = srcBmp.getWidth();
        int currentHeight = srcBmp.getHeight();

        if (currentWidth == width && currentHeight == height) {
            return srcBmp;
        }

        // Scale each axis independently to the requested size.
        float xScale = width / (float) currentWidth;
        float yScale = height / (float) currentHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);

        Bitmap finalBitmap = createBitmap(srcBmp, 0, 0, currentWidth, currentHeight,
                matrix, true);

        if (recycle) srcBmp.recycle();

        return finalBitmap;

    }

    /** A width x height RGBA byte frame (4 bytes a pixel, as the face filters pass it) as a bitmap. */
    public Bitmap toBitmap(byte[] rgba, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the first width*height*4 bytes are used. copyPixelsFromBuffer throws when the array
        // holds fewer bytes than the bitmap needs, and the bytes are copied unchanged into the
        // bitmap's pixel memory.
        bitmap.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(rgba, 0, width * height * 4));
        return bitmap;
    }

    /** A camera preview frame in NV21 (Y plane, then interleaved V/U at half resolution) as a bitmap. */
    public Bitmap frameToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows, so the row index is halved. i & ~1 picks the
            // even column, so one V/U pair serves two neighbouring pixels. Example: width 8,
            // height 4 (frameSize 32), pixel i=5, j=3 gives uvRow 40 and uvIndex 44, reading V
            // from byte 44 and U from byte 45.
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (nv21[j * width + i] & 0xFF) - 16);
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                int y1192 = 1192 * y;
                // Each channel is clamped to 0..262143 (18 bits). The shift and mask then take its
                // top 8 bits, which divides it by 1024: r << 6 moves bits 10 to 17 into the red
                // byte, g >> 2 into the green byte, and b >> 10 into the blue byte.
                int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
                int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
                int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
                argb[j * width + i] = 0xFF000000 | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    public static String buildMediaUrl(MediaItem item, String params) {
        String url = PurchaseCallback.buildImageUrl(item.getOwnerId(), item.getMediaId(), item.getAlbumId(), item.getFileName(), false, false);
        // The extra params are joined with '&' and left out when empty.
        return !AppUtils.isEmpty(params) ? url + "&" + params : url;
    }

    /**
     * Draws src at the origin, then the mask scaled into region on top. Both use getPaint's
     * unfiltered paint. The result has src's size, and neither input is changed.
     */
    public Bitmap maskBitmap(Bitmap src, Bitmap mask, RectF region) {
        Bitmap mutableBitmap = createBitmap(src.getWidth(), src.getHeight(), ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(src, 0, 0, getPaint());
        canvas.drawBitmap(mask, null, region, getPaint());
        return mutableBitmap;
    }

    @SuppressLint("CheckResult")
    public void loadImage(String url, ImageView image, BaseTarget castTarget) {
        try {
            if (url == null) return;
            BaseRequestOptions requestBuilder = (RequestOptions) this.baseOptions;
            Context context = null;
            if (image != null) {
                context = image.getContext();
                // The live_assistant view uses the application context, so its target request is
                // not tied to its activity's lifecycle; the plain view path below still uses the
                // view's own context.
                if (image.getId() == R.id.live_assistant)
                    context = context.getApplicationContext();

                if (this.screenSize == null)
                    this.screenSize = AppUtils.getScreenSize(image.getContext());

                // A view as wide as the screen, or with a MATCH_PARENT or WRAP_CONTENT width
                // (negative values), switches to fitOptions.
                if (image.getLayoutParams() != null && (image.getLayoutParams().width == ((Point) this.screenSize).x || image.getLayoutParams().width < 0))
                    requestBuilder = (RequestOptions) this.fitOptions;
            } else {
                context = ActivityTracker.getTopActivity();
            }

            // A destroyed or finishing context falls back to the main activity's context. If that
            // one is also gone, the load is dropped without any callback.
            if (!isContextAlive(context)) {
                context = ((MainActivity) TaskHandler.getInstance().context);
                if (!isContextAlive(context)) return;
            }

            // Local paths and other non-http sources use errorOptions, with no caching; this
            // overrides the fitOptions choice made above.
            if (!url.startsWith("http")) {
                requestBuilder = (RequestOptions) this.errorOptions;
            }

            // Runs before Glide connects because it can change the process-wide default HTTPS
            // socket factory; an IOException from it is caught below.
            this.configureSsl(url);

            boolean isGalleryImage = url.indexOf("/image?") != -1;
            boolean isAdult = url.indexOf("adult=true") != -1;
            // mark queried images as cacheable and resolve their host
            if (isGalleryImage) {
                // Example: ".../image?id=5&" becomes ".../image?id=5&cache=true", and
                // ".../image?id=5" gets "&cache=true" added.
                url = url.endsWith("&") ? url + "cache=true" : url + "&cache=true";
                url = ImageLoader.resolveUrl(context, url);
            }

            // The placeholder is set or cleared on every call. So a view tagged "mode-preview"
            // keeps showing its current drawable while the new image loads, and any other load
            // shows none.
            if (image != null && "mode-preview".equals(image.getTag())
                    && image.getDrawable() != null) {
                requestBuilder.placeholder(image.getDrawable());
            } else {
                requestBuilder.placeholder(null);
            }
            NoopLoadListener listener = (NoopLoadListener) this.loadListener;
            if (castTarget != null) {
                // Target loads of URLs marked adult=true get a blur transform and resource
                // caching, instead of the chosen options and their error drawable.
                if (isAdult) {
                    RequestOptions options = new RequestOptions()
                            .transform(new BlurTransformation()).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(context).load(url).listener(listener).apply(options).into(castTarget);
                } else {
                    Glide.with(context).load(url).listener(listener).apply(requestBuilder).into(castTarget);
                }
            } else if (image != null) {
                // Uses the view's own context, not the resolved one, so a view load is never
                // redirected to the main activity.
                Glide.with(image.getContext()).load(url).listener(listener).apply(requestBuilder).into(image);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            CrashReporter.instance.logError(illegalArgumentException, true);
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    // scale and keep aspect ratio
    public Bitmap scaleToFit(Bitmap src, int dst, boolean centerCrop, boolean cropTop) {
        if (centerCrop) {
            Point size = AppUtils.getRealScreenSize(((MainActivity) TaskHandler.getInstance().context));
            int w = Math.round((size.x * dst) / (float) size.y);
            src = this.centerCrop(src, dst, w, cropTop);
        }
        if (src.getWidth() <= dst && src.getHeight() <= dst) return src;
        float ratio = Math.min(
                (float) dst / src.getWidth(),
                (float) dst / src.getHeight());

        int width = Math.round(ratio * src.getWidth());
        int height = Math.round(ratio * src.getHeight());

        return Bitmap.createScaledBitmap(src, width, height, true);

    }

    /**
     * Below minSdk, and only for sources containing "media-host.example", a connection object is
     * opened without connecting, just to check whether it is HTTPS. For HTTPS, the platform
     * default factory is saved in NetworkUtils once, NetworkUtils.sslSocketFactory is built on
     * first need, and that factory is installed as the process-wide default. Errors inside that
     * branch are logged. Every other case calls NetworkUtils.ensureDefaultSslSocketFactory. A
     * malformed URL throws out of this method.
     */
    public void configureSsl(String source) throws IOException {
        if (Build.VERSION.SDK_INT < this.minSdk) {
            int requestCount = UiUtils.requestCounter;
            if (source.contains("media-host.example")) {
                URL url = new URL(source);
                URLConnection urlConnection = url.openConnection();
                try {
                    if (NetworkUtils.defaultSslSocketFactory == null) {
                        NetworkUtils.defaultSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                    }

                    if (urlConnection instanceof HttpsURLConnection) {
                        if (NetworkUtils.sslSocketFactory == null) {
                            NetworkUtils.initTrustManager();
                        }

                        if (urlConnection != null && urlConnection != null) {
                            HttpsURLConnection.setDefaultSSLSocketFactory(NetworkUtils.sslSocketFactory);
                        } else if (NetworkUtils.sslSocketFactory != null && !NetworkUtils.sslSocketFactory.equals(HttpsURLConnection.getDefaultSSLSocketFactory())) {
                            HttpsURLConnection.setDefaultSSLSocketFactory(NetworkUtils.sslSocketFactory);
                        }

                    } else {
                        // Should never happen if it's https
                        Log.e("Socket", "Unexpected urlConnection");
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                return;
            }
        }
        NetworkUtils.ensureDefaultSslSocketFactory();

    }

    /**
     * Forwards the values saved by the long constructor to showGiftSenderView in their stored
     * order; the drawable argument is not passed on. On the shared instance the casts fail,
     * because its fields hold option sets.
     */
    @Override
    public void onDrawableReady(Drawable drawable) {
        ((LiveGiftAnimator) loadListener).showGiftSenderView(((RelativeLayout) bitmapCache), ((RelativeLayout) defaultPaint), ((TextView) imagePaint), ((ImageView) screenSize), (GifImageView) noCacheOptions, ((ImageView) fitOptions), (Member) autoCacheOptions, (Long) baseOptions, ((Integer) errorOptions), minSdk);
    }

    /**
     * Zip URLs go through LottieLoader with the top activity and a kind-1 ImageCallback2. Other
     * URLs load through loadImage with no view into a DrawableCallbackTarget, which receives the
     * chat drawable and the size limit.
     */
    public void loadSized(String url, ChatImageDrawable chatImageDrawable, Integer imgDim) {
        if (AppUtils.isZipUrl(url)) {
            new LottieLoader().loadImage(
                    ActivityTracker.getTopActivity(),
                    url,
                    new ImageCallback2(this, chatImageDrawable, imgDim, 1)
            );
        } else {
            loadImage(url, null, new DrawableCallbackTarget(this, chatImageDrawable, imgDim));
        }
    }

    /**
     * null counts as not alive, and an Activity is not alive once it is destroyed or finishing.
     * Any other Context, such as the application context, counts as alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) return false;
        }
        return true;
    }

    public void load2(ImageView imageView, String url, String options, CallbackHandler listener) {
        if (!isContextAlive(imageView.getContext())) return;

        boolean isCloudUrl = !url.startsWith("/") && !url.startsWith("file://");

        RequestManager q = Glide.with(imageView.getContext());

        com.bumptech.glide.request.RequestListener requestListener = null;
        if (listener != null) {
            // The listener is attached to this request only.
            requestListener = new ImageLoadListener(1, listener);
        }

        if (isCloudUrl) {
            q.load(new CacheKeyGlideUrl(url, options))
                    .listener(requestListener)
                    .apply((RequestOptions) this.autoCacheOptions)
                    .into(imageView);
        } else {
            q.load(url)
                    .listener(requestListener)
                    .apply((RequestOptions) this.noCacheOptions)
                    .into(imageView);
        }

    }

    /**
     * A person's picture with several options (such as "loadAsBitmap", the page and its size), at
     * the address buildUrl gives.
     */
    public void loadImage(com.mobile.eris.model.Order person, String params, ImageView imageView, String... options) {
        loadWithOptions(buildUrl(person, params), imageView, options);
    }

    public void loadWithOptions(String url, ImageView imageView, String... options) {
        // Option arrays of length 4, or ones starting with a known shape keyword, go through a
        // TransitionImageTarget. The URL is stored in a view tag first, and a repeated request for
        // the same URL on the same view returns at once without reloading. Other options, or none,
        // load straight into the view.
        if (options.length > 0 && (options.length == 4 || "loadAsBitmap".equals(options[0])
                || "bitmap_transition".equals(options[0]) || "circle".equals(options[0]) || options[0].startsWith("rounded")
                || options[0].startsWith("roundedSoft") || options[0].startsWith("radius"))) {
            if (imageView != null) {
                if (url.equals(imageView.getTag(2131364290))) return;
                imageView.setTag(2131364290, url);
            }
            // clearOnDetach lets Glide clear the request when the view is detached from its
            // window.
            loadImage(url, imageView, new TransitionImageTarget(this, imageView, options, url, imageView).clearOnDetach());
        } else {
            loadImage(url, imageView, null);
        }
    }

    /**
     * "loadAsBitmap" decodes an ARGB bitmap with fitOptions into a kind-0 MediaTarget. Otherwise
     * Glide only downloads the file (downloadOnly) and a kind-1 MediaTarget receives it. A null
     * view uses the top activity's context. Empty URLs are ignored, and all exceptions are logged.
     */
    public void loadGif(String url, GifImageView imageView, DrawableCallback listener, String... options) {
        try {
            if (AppUtils.isEmpty(url)) return;

            Context context = null;
            if (imageView != null) {
                context = imageView.getContext();
            } else {
                context = ActivityTracker.getTopActivity();
            }

            boolean transitionBitmap = false;
            if (options != null && options.length > 0 && "loadAsBitmap".equals(options[0])) {
                transitionBitmap = true;
            }

            MediaTarget MediaTarget = transitionBitmap ? new MediaTarget(imageView, listener, 0) : new MediaTarget(imageView, listener, 1);

            this.configureSsl(url);
            NoopLoadListener listener1 = (NoopLoadListener) this.loadListener;

            if (transitionBitmap) {
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .listener(listener1)
                        .apply(((RequestOptions) this.fitOptions).format(DecodeFormat.PREFER_ARGB_8888))
                        .into(MediaTarget);
            } else {
                Glide.with(context)
                        .downloadOnly()
                        .load(url)
                        .listener(listener1)
                        .into(MediaTarget);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /** The three-argument form for a GIF view: loaded through loadGif, the listener gets the drawable. */
    public void loadUrl(String url, ImageView imageView, DrawableCallback listener) {
        loadGif(url, (GifImageView) imageView, listener);
    }

    /** The three-argument form without a view: the URL is handed on as the media's location (players take URLs). */
    public void loadUrl(String url, ImageView imageView, app.media2.FileCallback listener) {
        listener.onFileReady(url);
    }

    /**
     * Routes by URL type in this order: GIF, Lottie, .svga, then the chat drawable if there is
     * one, and otherwise a plain bitmap load into the view. An index of -2 asks for a static
     * result: a GIF is decoded as a bitmap, and a Lottie file goes through LottieLoader into the
     * view instead of a LottieResultListener.
     */
    public void loadUrl(String url, ImageView imageView, int index, ChatImageDrawable chatImageDrawable, Integer imgDim, ImageCallback2 listener) {
        if (AppUtils.isGifUrl(url)) {
            // A null listener stays null instead of being wrapped, so loadGif gets no callback.
            CallbackWrapper l = listener == null ? null : new CallbackWrapper(listener, 7);
            // When index is not -2, the single vararg is null, so options is {null}; loadGif
            // treats that like no option and downloads the GIF file.
            loadGif(
                    url, (GifImageView) imageView, l,
                    (index == -2) ? "loadAsBitmap" : null
            );
        } else if (AppUtils.isLottieUrl(url)) {
            BaseActivity topActivity = ActivityTracker.getTopActivity();
            if (index == -2) {
                new LottieLoader().loadImage(topActivity, url, new ImageViewCallback(imageView, 0));
            } else {
                LottieCompositionFactory.fromUrl(topActivity, url).addListener(
                        new LottieResultListener(listener, index, imageView, topActivity)
                );
            }
        } else if (!AppUtils.isEmpty(url) && url.endsWith(".svga")) {
            GifImageLoader.getInstance().loadImage(imageView, url);
        } else if (chatImageDrawable != null) {
            loadSized(url, chatImageDrawable, imgDim);
        } else {
            loadImage(url, imageView, new TransitionImageTarget(this, imageView, new String[]{"loadAsBitmap"}, url, imageView).clearOnDetach());
        }
    }

    /**
     * Loads only when the transforms match the same shape rules as loadWithOptions, without
     * "bitmap_transition". The request then goes, with no view and so with the top activity's
     * context, to a kind-2 MediaTarget that reports to loadCallback. If nothing matches, nothing
     * is loaded and the callback is never called.
     */
    public void loadWithTransform(String url, LoadCallback loadCallback, String... transforms) {
        ImageView imageView = null;
        if (transforms.length > 0 && (transforms.length == 4 ||
                "loadAsBitmap".equals(transforms[0]) || "circle".equals(transforms[0]) ||
                transforms[0].startsWith("rounded") || transforms[0].startsWith("radius")
        )) {
            loadImage(url, imageView, new MediaTarget(loadCallback, transforms, 2));
        }
    }

    /**
     * One lazily built paint with dithering and filtering off, shared by maskBitmap and
     * buildNumberBitmap so their pixels are drawn without smoothing.
     */
    public Paint getPaint() {
        if (((Paint) defaultPaint) == null) {
            defaultPaint = new Paint();
            ((Paint) defaultPaint).setDither(false);
            ((Paint) defaultPaint).setFilterBitmap(false);
        }

        return ((Paint) defaultPaint);
    }

    /**
     * Builds an image of the decimal number from per-character assets named
     * font/number_style<style>_<char>.png. When type is set, a plus sign ("P") or a multiply sign
     * (any other value) comes first. Each piece is scaled to maxHeight, the sign to half of it,
     * and the pieces are drawn left to right with 2 dp of padding for style 3. Example: 25 in
     * style 1 with no type reads number_style1_2.png and number_style1_5.png. A negative number
     * looks up a "-" asset.
     */
    public Bitmap buildNumberBitmap(int style, int number, int maxHeight, BaseActivity activity, String type) {
        char[] digits = String.valueOf(number).toCharArray();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        int totalWidth = 0;
        int index = 0;

        for (char ch : digits) {
            Bitmap bitmap;
            String path;
            if (index == 0 && type != null) {
                String imageType = "P".equals(type) ? "plus" : "multiply";
                StringBuilder sb = new StringBuilder();
                sb.append("font/number_style");
                sb.append(style);
                sb.append("_");
                sb.append(imageType);
                sb.append(".png");

                path = sb.toString();
                // Assets are cached by path across all styles and characters; entries stay for the
                // life of the instance, and nothing here removes them.
                if ((bitmap = (Bitmap) ((HashMap<String, Bitmap>) this.bitmapCache).get(path)) == null) {
                    bitmap = loadAsset(activity, path);
                    ((HashMap<String, Bitmap>) this.bitmapCache).put(path, bitmap);
                }

                bitmap = scaleToHeight(bitmap, 0, type, maxHeight);
                bitmaps.add(bitmap);
                totalWidth += bitmap.getWidth();
                // After the sign, index is 1, so the first digit is not halved by scaleToHeight.
                index++;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("font/number_style");
            sb.append(style);
            sb.append("_");
            sb.append(ch);
            sb.append(".png");
            path = sb.toString();
            if ((bitmap = (Bitmap) ((HashMap<String, Bitmap>) this.bitmapCache).get(path)) == null) {
                bitmap = loadAsset(activity, path);
                ((HashMap<String, Bitmap>) this.bitmapCache).put(path, bitmap);
            }

            bitmap = scaleToHeight(bitmap, index, type, maxHeight);
            bitmaps.add(bitmap);
            totalWidth += bitmap.getWidth();
            ++index;
        }

        if (bitmaps.size() > 1) {
            int padPx = 0;
            if (style == 3) padPx = AppUtils.dpToPx(activity, 2);
            // Padding is added once per piece, including after the last one, so for style 3 the
            // canvas is one padding wider than the drawn content.
            totalWidth += bitmaps.size() * padPx;

            synchronized (this) {
                Bitmap output = Bitmap.createBitmap(totalWidth, maxHeight, ARGB_8888);
                Canvas canvas = new Canvas(output);
                int x = 0;

                for (Bitmap b : bitmaps) {
                    int w = b.getWidth();
                    // Only the first piece is centred vertically, because a sign is half height
                    // while digits already fill maxHeight. For example, a 20-pixel sign in a
                    // 40-pixel row is drawn at top 10, and a first digit of full height gets 0.
                    canvas.drawBitmap(b, x, (x == 0 ? ((maxHeight - b.getHeight()) / 2) : 0), getPaint());
                    x += w + padPx;
                }

                return output;
            }
        } else {
            // A single piece is returned as it is. It can be the cached asset bitmap itself when
            // its size already matches, which is why drawBadge checks the cache before recycling.
            return bitmaps.get(0);
        }
    }

    /**
     * The drawable is stretched to outerWidth x outerHeight, and the number (style 1, at
     * badgeHeight) is centred over it. Example: an outer width of 100 and a 40-wide number give x
     * 30. The number bitmap is recycled after drawing unless it is a cached asset.
     */
    public Bitmap drawBadge(BaseActivity context, Drawable drawable, int status, int outerWidth, int outerHeight, int badgeHeight) {
        Bitmap hr = buildNumberBitmap(1, status, badgeHeight, context, null);

        Bitmap output = createBitmap(outerWidth, outerHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Rect dest = new Rect();
        dest.left = 0;
        dest.top = 0;
        dest.right = outerWidth;
        dest.bottom = outerHeight;

        // A null source rect draws the whole drawable's bitmap stretched into the outer bounds.
        canvas.drawBitmap(drawableToBitmap(drawable), (Rect) null, dest, null);
        canvas.drawBitmap(hr,
                (outerWidth - hr.getWidth()) / 2,
                (outerHeight - hr.getHeight()) / 2, null);

        if (!((HashMap<String, Bitmap>) this.bitmapCache).containsValue(hr)) hr.recycle();
        return output;
    }

    /**
     * cropTop chooses the fit mode. True scales to cover (the larger factor), cropping the
     * overflow evenly on both sides. False scales to fit inside (the smaller factor), with black
     * bars. The target is w2 x h2, with the height given first. Example: 400x300 into 200x200
     * covers at 0.667, giving 267x200 at left -33, or fits at 0.5, giving 200x150 at top 25. src
     * is not recycled, and a null src returns null.
     */
    public Bitmap centerCrop(Bitmap src, int h2, int w2, boolean cropTop) {
        if (src == null) return src;

        int w1 = src.getWidth();
        int h1 = src.getHeight();

        float scaleX = (float) w2 / w1;
        float scaleY = (float) h2 / h1;
        float maxScale = cropTop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);

        float scaledWidth = maxScale * w1;
        float scaledHeight = maxScale * h1;
        float left = (w2 - scaledWidth) / 2;
        float top = (h2 - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(w2, h2, src.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.BLACK);
        if (((Paint) imagePaint) == null)
            imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, null, targetRect, (Paint) imagePaint);
        return dest;
    }

    // ---- user pictures: a person's photo or avatar by its ids (the address as the dispatch builds it) ----

    /** The picture address of a user, with params such as "smallImage=true&circle=true". */
    public static String buildUrl(com.mobile.eris.model.Order user, String params) {
        // Delegates to the userImageUrl method of the app.storage class of the same simple name.
        return app.storage.ImageLoader.userImageUrl(user, params);
    }

    public static String buildImageUrl(com.mobile.eris.model.OrderSummary summary, String params) {
        // Turns the summary into an Order so it uses the same address rules as buildUrl.
        return buildUrl(summary.toOrder(), params);
    }

    /**
     * When exactly one option string is passed, Java picks this overload over the varargs one;
     * both end in loadWithOptions.
     */
    public void loadImage(com.mobile.eris.model.Order user, String params, ImageView imageView, String option) {
        loadWithOptions(buildUrl(user, params), imageView, option);
    }

    /**
     * Same as loadImage with one option; displayImage below does the same.
     */
    public void loadAvatar(com.mobile.eris.model.Order user, String params, ImageView imageView, String option) {
        loadImage(user, params, imageView, option);
    }

    public void displayImage(com.mobile.eris.model.Order user, String params, ImageView imageView, String option) {
        loadImage(user, params, imageView, option);
    }

    /**
     * Instance forms of the static roundedDrawable and circularDrawable helpers.
     */
    public RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, float radius) {
        return roundedDrawable(context, bitmap, radius);
    }

    public RoundedBitmapDrawable createCircularDrawable(Context context, Bitmap bitmap) {
        return circularDrawable(context, bitmap);
    }

    /** A gift's Lottie animation in view, through the shared LottieLoader. */
    public void loadAnimation(String url, com.airbnb.lottie.LottieAnimationView view, int repeatCount) {
        // Goes through the shared LottieLoader.instance, passing the repeat count on unchanged.
        app.ui4.LottieLoader.instance.load(url, view, repeatCount);
    }
}
