package cache;

import app.deviceinfo.SceneController;

import java.io.File;

/**
 * One key of a FileCache: its values are the files "key.i" in the cache's directory, written
 * first as "key.i.tmp" by the entry's current editor.
 */
public final class CacheEntry {
    public final FileCache cache;
    public final String key;
    /** True once an edit of this entry has been completed successfully. */
    public boolean readable;
    public SceneController currentEditor;

    public CacheEntry(FileCache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    public File getReadFile(int index) {
        return new File(cache.directory, key + "." + index);
    }

    public File getWriteFile(int index) {
        return new File(cache.directory, key + "." + index + ".tmp");
    }
}
