package cache;

import app.deviceinfo.SceneController;

import java.io.File;
import java.io.OutputStream;

/**
 * A disk cache of entries that each hold valueCount files in directory. An entry's values are
 * written by its editor (a SceneController in mode 6) to temporary files, which completeEdit makes
 * the entry's readable files on success and drops otherwise.
 */
public final class FileCache {

    /** Takes the writes of an edit whose file could not be opened, and discards them. */
    public static final OutputStream nullOutputStream = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    public final File directory;
    public final int valueCount;

    public FileCache(File directory, int valueCount) {
        this.directory = directory;
        this.valueCount = valueCount;
    }

    /**
     * Ends editor's edit of its entry. With success, each written temporary file replaces the
     * entry's value file, and a new entry must have written every value or the edit fails. Without
     * it the temporary files are deleted, and a new entry stays unreadable.
     */
    public static void completeEdit(FileCache cache, SceneController editor, boolean success) {
        synchronized (cache) {
            CacheEntry entry = (CacheEntry) editor.context;
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            if (success && !entry.readable) {
                boolean[] written = (boolean[]) editor.container;
                for (int i = 0; i < cache.valueCount; i++) {
                    if (!written[i] || !entry.getWriteFile(i).exists()) {
                        success = false;
                        break;
                    }
                }
            }
            for (int i = 0; i < cache.valueCount; i++) {
                File dirty = entry.getWriteFile(i);
                if (success) {
                    if (dirty.exists()) {
                        File clean = entry.getReadFile(i);
                        clean.delete();
                        dirty.renameTo(clean);
                    }
                } else {
                    dirty.delete();
                }
            }
            entry.currentEditor = null;
            if (success) {
                entry.readable = true;
            }
        }
    }

    /** Deletes the value files stored under key. */
    public synchronized boolean remove(String key) {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File file = new File(directory, key + "." + i);
            removed |= file.delete();
        }
        return removed;
    }
}
