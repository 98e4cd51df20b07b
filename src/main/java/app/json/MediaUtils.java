package app.json;

import app.deviceinfo.SyncManager;
import app.lazy.Lazy;
import app.ui4.AppSession;
import callbacks.Invoker0;

import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.CharRecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * Media helpers. createLazy wraps an initializer so that it runs once, on the first getValue, under
 * a lock; app.version.FeatureRegistry builds its slots with it. The recent media of a type are kept
 * by SyncManager under the type itself and under the user's name for it (buildSuffixedName).
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    public static Lazy createLazy(Invoker0 initializer) {
        return new SynchronizedLazy(initializer);
    }

    /** The key of the signed-in user's recent items of this media type. */
    public static String buildSuffixedName(String type) {
        return type + "_" + AppSession.instance.currentUser.getUserId();
    }

    /**
     * Removes the records whose first id is in ids from the recent items under both keys, and
     * returns what is left under suffixedName (null when nothing is stored there).
     */
    public static CharRecord[] deleteMediaItems(String type, String suffixedName, List ids) {
        SyncManager syncManager = SyncManager.getInstance();
        CharRecord[] remaining = null;
        for (String key : new String[]{type, suffixedName}) {
            CharRecordList list = syncManager.getRecentItems(key);
            if (list == null || list.getRecords() == null) {
                continue;
            }
            ArrayList kept = new ArrayList();
            for (Object record : list.getRecords()) {
                if (!ids.contains(((CharRecord) record).getFirstId())) {
                    kept.add(record);
                }
            }
            list.setRecords(kept);
            syncManager.saveRecentItems(key, list);
            if (key.equals(suffixedName)) {
                remaining = (CharRecord[]) kept.toArray(new CharRecord[0]);
            }
        }
        return remaining;
    }

    private static final class SynchronizedLazy implements Lazy {
        private static final Object UNSET = new Object();
        private Invoker0 initializer;
        private volatile Object value = UNSET;

        SynchronizedLazy(Invoker0 initializer) {
            this.initializer = initializer;
        }

        @Override
        public Object getValue() {
            Object current = value;
            if (current != UNSET) {
                return current;
            }
            synchronized (this) {
                if (value == UNSET) {
                    value = initializer.invoke();
                    // The initializer is dropped once run, so what it holds can be collected.
                    initializer = null;
                }
                return value;
            }
        }

        @Override
        public boolean isInitialized() {
            return value != UNSET;
        }
    }
}
