/*
 * Keeps the wallpaper list and the chat background in step with two string settings.
 * WALL_PAPER_ITEMS_PREFIX_ac holds comma-terminated entries, each a file path prefixed rs_ for
 * images saved after loadWallpapers or ls_ for files added with addLocalWallpaper.
 * DEFAULT_WALL_PAPER_PREFIX_ac names the entry that applyBackground draws. loadWallpapers clears
 * old rs_ entries, resets count and starts one image load per notice. Its MediaCallbacks listeners
 * write the files, append entries and advance count until the activity is refreshed. decodeScaled
 * turns a file into a screen-sized bitmap, and the request hooks build and answer request type 83.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.dispatch.TaskDispatcher;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.activity.WallpaperCallbacks;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Notice;

import java.io.IOException;

public final class WallpaperManager implements ResultListener {

    /**
     * Single shared manager. Its activity is captured once from TaskHandler's context during class
     * initialization, so that context must already be a MainActivity, and nothing in this class
     * refreshes it later.
     */
    public static final WallpaperManager instance;

    static {
        WallpaperManager manager = new WallpaperManager();
        manager.activity = (MainActivity) TaskHandler.getInstance().context;
        manager.count = 0;
        instance = manager;
    }

    /**
     * Cached chat background built for currentPath, reused while the setting still names the same
     * file.
     */
    public BitmapDrawable background;
    /**
     * Number of downloaded wallpapers saved in the current batch; loadWallpapers resets it and
     * MediaCallbacks.onBitmapReady increments it.
     */
    public int count;
    public String currentPath;
    public WallpaperCallbacks listener;
    public MainActivity activity;
    public WallpaperActivity wallpaperActivity;

    /**
     * Decodes in two passes, first bounds only and then pixels with a power-of-two sample size. It
     * then applies EXIF rotation and scales to targetSize, where 0 means the larger screen
     * dimension. A file that cannot be decoded yields null.
     */
    public final Bitmap decodeScaled(String path, BitmapFactory.Options options, int targetSize, boolean forceLoad) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // inSampleSize must be a power of 2
        int inSampleSize = 1;

        MainActivity activity = this.activity;
        // With 0, targetSize becomes the larger of the screen width and height.
        if (targetSize == 0) {
            Point screenSize = AppUtils.getScreenSize(activity);
            targetSize = screenSize.x > targetSize ? screenSize.x : targetSize;
            if (targetSize < screenSize.y) targetSize = screenSize.y;
        }

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        // The factor doubles while both halved sides, divided by the current factor, stay at or
        // above the target. Example: 4000 by 3000 with target 1000 gives halves 2000 and 1500;
        // factor 1 passes, factor 2 gives 750 for height, so inSampleSize ends at 2 and the decode
        // is 2000 by 1500.
        if (srcWidth > targetSize || srcHeight > targetSize) {
            int halfWidth = srcWidth / 2;
            int halfHeight = srcHeight / 2;

            while (halfHeight / inSampleSize >= targetSize && halfWidth / inSampleSize >= targetSize) inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // A null decode result skips rotation and scaling and is returned as is.
        if (bitmap != null) {
            ExifInterface exif = null;
            try {
                // An unreadable EXIF block leaves exif null, so orientation stays 0 and no
                // rotation is applied.
                exif = new ExifInterface(path);
            } catch (IOException ioe) {
                // Ignore
            }
            int orientation = 0;
            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            }

            // Any positive orientation tag gets its matrix from exifRotationMatrix and a filtered,
            // transformed copy of the bitmap.
            if (orientation > 0) {
                Matrix matrix = app.json.AppUtils.exifRotationMatrix(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            if (targetSize == 0) {
                Point screenSize = AppUtils.getScreenSize(activity);
                targetSize = screenSize.x > targetSize ? screenSize.x : targetSize;
                if (targetSize < screenSize.y) targetSize = screenSize.y;
            }

            // Scale to specified size
            bitmap = app.callback.ImageLoader.getInstance().scaleToFit(bitmap, targetSize, true, forceLoad);
        }

        return bitmap;
    }

    /**
     * Removes every occurrence of filePath followed by a comma, so the argument has to include its
     * rs_ or ls_ prefix to match a stored entry. A missing setting leaves storage untouched.
     */
    public final void removeLocalWallpaper(String filePath) {
        String existing = ((ImageLoader) MainActivity.appState.settingsManager).getSetting("WALL_PAPER_ITEMS_PREFIX_ac");

        if (existing != null) {
            existing = existing.replace(filePath + ",", "");
            ((ImageLoader) MainActivity.appState.settingsManager).putSetting("WALL_PAPER_ITEMS_PREFIX_ac", existing);
        }
    }

    /**
     * Sets chatActivity's window background from the default wallpaper setting. It falls back to
     * bp_bg_general when there is no activity or settings manager, the value lacks an rs_ or ls_
     * prefix, or no background could be built.
     */
    public final void applyBackground(ChatActivity chatActivity) {
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            ImageLoader loader = (ImageLoader) MainActivity.appState.settingsManager;
            if (loader != null) {
                String currentWallpaper = loader.getSetting("DEFAULT_WALL_PAPER_PREFIX_ac");

                if (currentWallpaper != null &&
                        (currentWallpaper.startsWith("rs_") || currentWallpaper.startsWith("ls_"))) {
                    // currentPath is updated before decoding, so the same value is not decoded
                    // again on later calls even if this decode fails.
                    if (this.currentPath == null || !this.currentPath.equals(currentWallpaper)) {
                        this.currentPath = currentWallpaper;
                        // substring(3) drops the three-character rs_ or ls_ prefix to get the file
                        // path.
                        Bitmap bitmap = BitmapFactory.decodeFile(currentWallpaper.substring(3));
                        if (bitmap != null) {
                            Point screenSize = AppUtils.getDisplaySize(mainActivity);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            // Images wider than the display are cropped from the top-left, not
                            // scaled: width becomes the display width and height the proportional
                            // height, capped at the display height. Example: a 2000 by 3000 image
                            // on a 1000 by 2000 display keeps a 1000 by 1500 region.
                            if (imgWidth > screenSize.x) {
                                int scaledHeight = (imgHeight * screenSize.x) / imgWidth;
                                if (scaledHeight > screenSize.y) {
                                    scaledHeight = screenSize.y;
                                }
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenSize.x, scaledHeight);
                            }
                            app.callback.ImageLoader imageLoader =
                                    app.callback.ImageLoader.getInstance();
                            int px40 = AppUtils.dpToPx(mainActivity, 40);
                            int px80 = AppUtils.dpToPx(mainActivity, 80);
                            // With the draw below, a black band of this height fills the top of
                            // the output and the same height of the image's bottom is clipped off.
                            int top = px80;

                            // Draw the image shifted down by the top offset on a black canvas
                            Rect srcRect = new Rect(0, top, bitmap.getWidth(), bitmap.getHeight() + top);
                            RectF dstRect = new RectF(srcRect);
                            Bitmap output = Bitmap.createBitmap(
                                    bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888
                            );
                            Canvas canvas = new Canvas(output);
                            int topColor = Color.BLACK;
                            canvas.drawColor(topColor);
                            canvas.drawBitmap(bitmap, null, dstRect, null);
                            this.background = new BitmapDrawable(chatActivity.getResources(), output);
                        }
                    }

                    // Also reached when the path is unchanged, reusing the cached drawable.
                    if (this.background != null) {
                        chatActivity.getWindow().setBackgroundDrawable(this.background);
                        return;
                    }
                }
            }
        }

        chatActivity.getWindow().setBackgroundDrawable(
                chatActivity.getDrawable(R.drawable.bp_bg_general)
        );
    }

    /**
     * Puts the new ls_ entry first, then re-appends the existing entries. Example: existing
     * rs_/a,ls_/b, with /c gives ls_/c,rs_/a,ls_/b,. String.split drops trailing empty strings, so
     * the list's final comma adds no empty entry.
     */
    public final void addLocalWallpaper(String filePath) {
        String existing = ((ImageLoader) MainActivity.appState.settingsManager).getSetting("WALL_PAPER_ITEMS_PREFIX_ac");
        StringBuilder updated = new StringBuilder();
        updated.append("ls_" + filePath + ",");

        if (existing != null) {
            String[] split = existing.split(",");
            int len = split.length;

            for (int i = 0; i < len; i++) {
                updated.append(split[i] + ",");
            }
        }

        ((ImageLoader) MainActivity.appState.settingsManager).putSetting("WALL_PAPER_ITEMS_PREFIX_ac", updated.toString());
    }

    /**
     * Starts a new download batch: count is reset before any callback can fire, stored rs_ entries
     * are dropped while others keep their order, and each notice gets its own image view and
     * MediaCallbacks listener with notices.length as the target.
     */
    public final void loadWallpapers(Notice[] notices) {
        this.count = 0;
        String existing = ((ImageLoader) MainActivity.appState.settingsManager).getSetting("WALL_PAPER_ITEMS_PREFIX_ac");
        StringBuilder updated = new StringBuilder();

        // Drop previously downloaded remote wallpapers, keep local ones
        if (existing != null) {
            String[] parts = existing.split(",");
            int length = parts.length;

            for (int i = 0; i < length; ++i) {
                String pathData = parts[i];
                if (!pathData.startsWith("rs_")) {
                    updated.append(pathData + ",");
                }
            }
        }

        ((ImageLoader) MainActivity.appState.settingsManager).putSetting("WALL_PAPER_ITEMS_PREFIX_ac", updated.toString());

        // A null array only clears the rs_ entries; no load starts and count stays 0.
        if (notices != null) {
            String imagePath;
            for (int i = 0, length = notices.length; i < length; ++i) {
                Notice notice = notices[i];
                int count = notices.length;
                imagePath = notice.getContent();
                try {
                    // The image URL is the session token, then /img, then the notice content.
                    String imageUrl = UiUtils.getSessionToken() + "/img" + imagePath;
                    ImageViewObserver imgWallPaper = new ImageViewObserver(this.wallpaperActivity);
                    Point screenSize = AppUtils.getDisplaySize(this.wallpaperActivity);
                    // The view is 70 percent of display width by half its height; a 1080 by 1920
                    // display gives 756 by 960.
                    int width = (int) Math.round(screenSize.x * 0.7);
                    int height = (int) Math.round(screenSize.y * 0.5);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    imgWallPaper.setLayoutParams(params);
                    // Mode 0, with count set to the batch size that onBitmapReady compares this
                    // manager's count against.
                    MediaCallbacks wallLoader = new MediaCallbacks(this, count, 0);
                    imgWallPaper.setImageChangeListener(wallLoader);
                    app.callback.ImageLoader.getInstance()
                            .loadWithOptions(imageUrl, imgWallPaper, "loadAsBitmap");
                } catch (Throwable t) {
                    // A failing notice is logged and the loop moves on to the next one.
                    CrashReporter.instance.logError(t, true);
                }
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestType, Object... args) {
        // Only request type 83 builds a URL, from the formatted bp_path_bit_coder_bg path with a
        // groupCode query taken from args[0]; other types return null.
        if (requestType == 83) {
            StringBuilder url = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.bp_path_bit_coder_bg, new Object[0], url, "?groupCode=");
            url.append(args[0]);
            return url.toString();
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ItemPayload payload) {
        // A null, failed or other-type result is ignored. A successful 83 shows the top activity's
        // progress bar and hands the payload to a TaskDispatcher run on that activity's UI thread.
        if (payload != null && payload.isSuccess() && requestType == 83) {
            BaseActivity current = ActivityTracker.getTopActivity();
            current.showProgressBar();
            current.runOnUiThread(new TaskDispatcher((Object) this, (Object) payload, 18));
        }
    }

}
