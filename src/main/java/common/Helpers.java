package common;

import java.util.ArrayList;
import java.util.List;

import app.deviceinfo.SyncManager;
import app.json.MediaUtils;
import app.live.overlay.ThreadPools;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.CharRecordList;

/**
 * Small helpers of the mux TaskHandler: running work on the shared background pool, and reading
 * records back from a picker's recent items.
 */
public final class Helpers {

    private Helpers() {
    }

    /** Runs task on the shared cached pool (ThreadPools), so several tasks run side by side. */
    public static void runAsync(Runnable task) {
        ThreadPools.executor.execute(task);
    }

    /**
     * Returns, in stored order, the recent records of the picker list of type (the list keyed by
     * MediaUtils.buildSuffixedName(type), as MediaPickerDialog keeps it) whose first id is in ids.
     * With nothing stored the array is empty.
     */
    public static CharRecord[] collectRecords(BaseActivity activity, String type, List ids) {
        ArrayList<CharRecord> found = new ArrayList<>();
        CharRecordList list = SyncManager.getInstance().getRecentItems(MediaUtils.buildSuffixedName(type));
        if (list != null && list.getRecords() != null) {
            for (Object record : list.getRecords()) {
                if (ids.contains(((CharRecord) record).getFirstId())) {
                    found.add((CharRecord) record);
                }
            }
        }
        return found.toArray(new CharRecord[0]);
    }
}
