package diskcache;

import java.io.File;

public final class CacheUtils {

    private CacheUtils() {
    }

    /** Deletes the folder with everything in it; a missing folder is left alone. */
    public static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    delete(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }
}
