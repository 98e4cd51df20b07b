/*
 * Collects one author's stories and derives from them the group's latest time and whether every
 * story counts as viewed. The list is a CopyOnWriteArrayList, so the loops here iterate a snapshot
 * and are not disturbed by adds or removes made meanwhile.
 */
package app.ui2;

import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.OrderSummary;

import java.sql.Timestamp;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryGroup {
    public boolean allSeen;
    public OrderSummary author;
    public CopyOnWriteArrayList<ItemRecord> stories;

    // get most recent story time
    public final Timestamp latestTime() {
        Timestamp result = null;
        if (this.stories != null) {
            for (final ItemRecord item : this.stories) {
                // The end time is preferred and the start time is the fallback. For stories ending
                // at 10:00 and 12:00 the result is 12:00, and a null or empty list returns null.
                Timestamp current = item.getEndedAt();
                if (current == null) {
                    current = item.getStartedAt();
                }
                if (result == null || result.compareTo(current) < 0)
                    { result = current; }
            }
        }
        return result;
    }

    // true when every story in the group is published
    public final boolean isFullyViewed() {
        final int size = this.stories != null ? this.stories.size() : 0;
        int count = 0;
        if (this.stories != null) {
            for (final ItemRecord item : this.stories) {
                if (item.isPublished()) { count++; }
            }
        }
        // A null or empty list gives 0 == 0, so such a group counts as fully viewed.
        return size == count;
    }

}
