package app.storage;

import android.content.Context;

import com.google.gson.Gson;

import diskcache.CacheDatabase;
import diskcache.CacheEntry;

import java.io.File;
import java.io.IOException;

/**
 * The app's JSON disk cache (server config, user config, lists): values are written with gson
 * under hashed keys in the "reservoir" folder of the cache dir. init must run first.
 */
public final class CacheManager {

    public static CacheManager store;
    public static Gson gson;
    public static File cacheDir;

    /** The CacheDatabase that holds the values. */
    public final Object database;

    private CacheManager(CacheDatabase database) {
        this.database = database;
    }

    public static synchronized void init(Context context, Gson gson) {
        CacheManager.gson = gson;
        cacheDir = new File(context.getCacheDir(), "reservoir");
        store = new CacheManager(new CacheDatabase(cacheDir));
    }

    /** Throws IllegalStateException when init has not run. */
    public static void ensureInit() {
        if (store == null) {
            throw new IllegalStateException("CacheManager.init has not been called");
        }
    }

    /** The entry stored under the key; IOException when there is none. */
    public CacheEntry getEntry(String key) throws IOException {
        CacheEntry entry = ((CacheDatabase) database).get(ImageLoader.toKey(key));
        if (entry == null) {
            throw new IOException("no cache entry for " + key);
        }
        return entry;
    }

    public CacheEntry read(String key) throws IOException {
        return getEntry(key);
    }

    public void write(String key, String value) throws IOException {
        ((CacheDatabase) database).put(ImageLoader.toKey(key), value);
    }

    /**
     * Deletes the oldest files of dir until what is left is no larger than maxBytes.
     */
    public static void trim(File dir, long maxBytes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= maxBytes) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }
}
