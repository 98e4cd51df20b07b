package diskcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A disk cache of text values: one file a key in its directory. size is the bytes it holds.
 * Keys must be valid file names (CacheManager hashes them).
 */
public final class CacheDatabase {
    public final File directory;
    public long size;

    public CacheDatabase(File directory) {
        this.directory = directory;
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
    }

    /** The value stored under the key, or null when there is none or it cannot be read. */
    public synchronized CacheEntry get(String key) {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return new CacheEntry(key, new String(data, 0, offset, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, String value) throws IOException {
        // made again after a wipe (LocationCache.initCache deletes the folder of an old build's cache)
        directory.mkdirs();
        File file = new File(directory, key);
        long before = file.isFile() ? file.length() : 0;
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        size += data.length - before;
    }

    public synchronized boolean remove(String key) {
        File file = new File(directory, key);
        long before = file.isFile() ? file.length() : 0;
        if (file.delete()) {
            size -= before;
            return true;
        }
        return false;
    }

    public synchronized void close() {
    }
}
