/*
 * Loads game bitmaps from assets on first request and keeps them in two process-wide maps: one
 * keyed by asset path for single images, one keyed by a name for frame arrays. The path-building
 * getters all go through getBitmap, and the sword, gun and effect frame getters fill their arrays
 * through getBitmap too, so one bitmap object can sit in both maps. Loading reads assets through
 * context.activity and frame sizes from context.recorder.spacing, so context must be set first.
 * recycleAll frees everything and empties both maps, and later calls simply load again.
 */
package app.levels;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.CrashReporter;
import app.callback.ImageLoader;
import app.json.AppUtils2;
import app.game2.HealingItem;
import app.game2.WeaponType;
import app.live.ui.LiveBroadcastController;

import android.graphics.Bitmap;

import com.mobile.eris.R;

import java.util.HashMap;

public final class BitmapCache {

    /**
     * Maps an asset path, or the key "life-bitmap", to its Bitmap. It is static, so every instance
     * shares it.
     */
    public final static HashMap cache = new HashMap();
    /**
     * Holds frame arrays keyed by an enum constant name. Sword, gun and bomb frames use the weapon
     * name and effect frames use the effect name, and each getter returns whatever array is
     * already stored under its key.
     */
    public final static HashMap arrayCache = new HashMap();
    public final static Object lock = new Object();
    public LiveBroadcastController context;

    public final Bitmap getWeaponPositionBitmap(WeaponType weapon, String part) {
        return getBitmap("game/survivor/weapons/position/" + weapon.name().toLowerCase(AccountHelper.locale) + "_" + part.toLowerCase(AccountHelper.locale) + ".png");
    }

    /**
     * Only reads the map and never loads from assets, so it returns null until that key has been
     * stored. Tag and index are used exactly as given, without lowercasing.
     */
    public static Bitmap getPositionBitmap(int index, String tag) {
        String key = "game/survivor/weapons/position/" + tag + "_" + index + ".png";
        return (Bitmap) cache.get(key);
    }

    /**
     * Stores under the same path shape that getBitmap looks up, so a later getBitmap for that path
     * returns this bitmap instead of reading the asset.
     */
    public static void putPositionBitmap(String tag, int index, Bitmap bitmap) {
        String key = "game/survivor/weapons/position/" + tag + "_" + index + ".png";
        cache.put(key, bitmap);
    }

    /**
     * Each bitmap is recycled in its own try, so one failure is logged and the loop goes on. The
     * isRecycled check also skips bitmaps reached a second time, because frame arrays hold the
     * same objects as cache.
     */
    public static synchronized void recycleAll() {
        synchronized (lock) {
            if (!cache.isEmpty()) {
                for (Object value : cache.values()) {
                    Bitmap bitmap = (Bitmap) value;
                    if (bitmap != null) {
                        try {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                }
                cache.clear();
            }
            if (!arrayCache.isEmpty()) {
                for (Object value : arrayCache.values()) {
                    for (Bitmap b : (Bitmap[]) value) {
                        if (b != null) {
                            try {
                                if (!b.isRecycled()) {
                                    b.recycle();
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }
                    }
                }
                arrayCache.clear();
            }
        }
    }

    public final Bitmap getIcon(String id, boolean weapon) {
        return getBitmap("game/survivor/" + (weapon ? "weapons" : "medicines") + "/icons/" + id.toLowerCase(AccountHelper.locale) + ".png");
    }

    public final Bitmap getImage(String id) {
        return getBitmap("game/survivor/img/" + id + ".png");
    }

    public final Bitmap getWeaponIcon(WeaponType weapon) {
        return getBitmap("game/survivor/weapons/icons/" + weapon.name().toLowerCase(AccountHelper.locale) + ".png");
    }

    public final Bitmap getMedicineIcon(HealingItem medicine) {
        return getBitmap("game/survivor/medicines/icons/" + medicine.name().toLowerCase(AccountHelper.locale) + ".png");
    }

    /**
     * Converts the heart drawable once and keeps it in cache under "life-bitmap", so recycleAll
     * frees it along with the asset bitmaps.
     */
    public final Bitmap getLifeBitmap() {
        final Bitmap bitmap;
        synchronized (lock) {
            bitmap = (Bitmap) cache.get("life-bitmap");
            if (bitmap != null) {
                return bitmap;
            }
            Bitmap heart = ImageLoader.drawableToBitmap(context.activity.getDrawable(R.drawable.heart_eff));
            cache.put("life-bitmap", heart);
            return heart;
        }
    }

    /**
     * An index of -1 selects the selection tile. For example, 3 gives tile3.png and -1 gives
     * tile_selection.png.
     */
    public final Bitmap getTileBitmap(int i) {
        return getBitmap("game/survivor/img/tiles/tile" + (i == -1 ? "_selection" : String.valueOf(i)) + ".png");
    }

    /**
     * A null entry counts as a miss, so a path whose load returned null is tried again on every
     * call.
     */
    public final Bitmap getBitmap(String path) {
        synchronized (lock) {
            Bitmap bitmap = (Bitmap) cache.get(path);
            if (bitmap != null) {
                return bitmap;
            }

            bitmap = ImageLoader.getInstance().loadAsset(context.activity, path);
            cache.put(path, bitmap);
            return bitmap;
        }
    }

    /**
     * Fills six frames, sword/1.png to sword/6.png, through getBitmap and stores the array under
     * the weapon name. Later calls return that stored array.
     */
    public final Bitmap[] getSwordFrames(WeaponType weapon) {
        synchronized (lock) {
            Bitmap[] frames = (Bitmap[]) arrayCache.get(weapon.name());
            if (frames != null) {
                return frames;
            }
            frames = new Bitmap[6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = getBitmap("game/survivor/effect/frames/sword/" + (i + 1) + ".png");
            }
            arrayCache.put(weapon.name(), frames);
            return frames;
        }
    }

    public final Bitmap[] getGunFrames(WeaponType weapon) {
        synchronized (lock) {
            Bitmap[] frames = (Bitmap[]) arrayCache.get(weapon.name());
            if (frames != null) {
                return frames;
            }
            frames = new Bitmap[6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = getBitmap("game/survivor/effect/frames/gun/" + (i + 1) + ".png");
            }
            arrayCache.put(weapon.name(), frames);
            return frames;
        }
    }

    public final Bitmap[] getEffectFrames(SurvivorEffect effect) {
        synchronized (lock) {
            Bitmap[] frames = (Bitmap[]) arrayCache.get(effect.name());
            if (frames != null) {
                return frames;
            }
            Bitmap image = getBitmap(effect.path);
            if (effect.sliced) {
                // the grid is encoded in the name after the underscore, as <rows>x<columns>
                String[] split = effect.name().split("_");
                // Example: SPLIT10_5x6 splits into "SPLIT10" and "5x6", then into rows 5 and
                // columns 6, giving 30 frames.
                split = split[1].split("x");
                int rows = Integer.parseInt(split[0]);
                int columns = Integer.parseInt(split[1]);
                frames = splitBitmap(image, rows, columns);
            } else {
                frames = new Bitmap[1];
                frames[0] = image;
            }
            arrayCache.put(effect.name(), frames);
            return frames;
        }
    }

    /**
     * Frames are laid out row by row, so cell (i, k) lands at index i * columns + k. A cell larger
     * than twice recorder.spacing is fitted down only on its oversized side. With spacing 40 the
     * limit is 80, so a 120 by 60 cell becomes 80 by 60.
     */
    public final Bitmap[] splitBitmap(Bitmap image, int rows, int columns) {
        Bitmap[][] splits = ImageLoader.getInstance().splitBitmapTransposed(image, rows, columns);
        Bitmap[] frames = new Bitmap[rows * columns];
        int size = context.recorder.spacing * 2;
        int index = 0;
        for (int i = 0; i < rows; i++) {
            for (int k = 0; k < columns; k++) {
                Bitmap _bitmap = splits[i][k];
                int w = _bitmap.getWidth();
                int h = _bitmap.getHeight();
                if (w > size || h > size) {
                    _bitmap = ImageLoader.getInstance().fitBitmap(_bitmap, w > size ? size : w, h > size ? size : h);
                }
                frames[index++] = _bitmap;
            }
        }
        return frames;
    }

    /**
     * Loads frame_0 to frame_23 through AppUtils2.loadCandyBitmap rather than getBitmap, so of
     * this class's maps they sit only in arrayCache. Each frame is scaled to a square three
     * spacings wide, for example 120 by 120 at spacing 40.
     */
    public final Bitmap[] getBombFrames(WeaponType weapon) {
        synchronized (lock) {
            Bitmap[] frames = (Bitmap[]) arrayCache.get(weapon.name());
            if (frames != null) {
                return frames;
            }
            frames = new Bitmap[24];
            int size = context.recorder.spacing * 3;
            for (int i = 0; i < frames.length; i++) {
                Bitmap bitmap = AppUtils2.loadCandyBitmap(context.activity, "effects/bomb/frame_" + i);
                bitmap = ImageLoader.getInstance().scaleTo(bitmap, size, size, true);
                frames[i] = bitmap;
            }
            arrayCache.put(weapon.name(), frames);
            return frames;
        }
    }
}
