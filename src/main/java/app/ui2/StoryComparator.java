package app.ui2;

import com.mobile.eris.model.ItemRecord;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * Kinds 0 and 1 order StoryGroups by latest time, newest first. Any other kind orders ItemRecords
 * by end time, oldest first.
 */
public final class StoryComparator implements Comparator {

    public final int kind;

    public StoryComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        if (i == 0) {
            StoryGroup storyGroup = (StoryGroup) obj;
            Timestamp latestTime = ((StoryGroup) obj2).latestTime();
            // obj2 is compared against obj, which gives newest first. When only obj2 has no time, obj
            // sorts after it.
            return latestTime != null ? (storyGroup.latestTime() != null ? latestTime.compareTo(storyGroup.latestTime()) : -1) : (storyGroup.latestTime() != null ? 1 : 0);
        } else if (i == 1) {
            StoryGroup storyGroup2 = (StoryGroup) obj;
            Timestamp latestTime2 = ((StoryGroup) obj2).latestTime();
            return latestTime2 != null ? (storyGroup2.latestTime() != null ? latestTime2.compareTo(storyGroup2.latestTime()) : -1) : (storyGroup2.latestTime() != null ? 1 : 0);
        } else {
            ItemRecord itemRecord = (ItemRecord) obj;
            ItemRecord itemRecord2 = (ItemRecord) obj2;
            // A story without an end time sorts after one that has an end time.
            return itemRecord.getEndedAt() != null ? (itemRecord2.getEndedAt() != null ? itemRecord.getEndedAt().compareTo(itemRecord2.getEndedAt()) : -1) : (itemRecord2.getEndedAt() != null ? 1 : 0);
        }
    }
}
