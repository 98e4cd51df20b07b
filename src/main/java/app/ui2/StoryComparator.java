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

    public StoryComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        int i = this.kind;
        if (i == 0) {
            StoryGroup storyGroup = (StoryGroup) first;
            Timestamp latestTime = ((StoryGroup) second).latestTime();
            // second is compared against first, which gives newest first. When only second has no
            // time, first sorts after it.
            return latestTime != null ? (storyGroup.latestTime() != null ? latestTime.compareTo(storyGroup.latestTime()) : -1) : (storyGroup.latestTime() != null ? 1 : 0);
        } else if (i == 1) {
            StoryGroup storyGroup = (StoryGroup) first;
            Timestamp latestTime = ((StoryGroup) second).latestTime();
            return latestTime != null ? (storyGroup.latestTime() != null ? latestTime.compareTo(storyGroup.latestTime()) : -1) : (storyGroup.latestTime() != null ? 1 : 0);
        } else {
            ItemRecord firstRecord = (ItemRecord) first;
            ItemRecord secondRecord = (ItemRecord) second;
            // A story without an end time sorts after one that has an end time.
            return firstRecord.getEndedAt() != null ? (secondRecord.getEndedAt() != null ? firstRecord.getEndedAt().compareTo(secondRecord.getEndedAt()) : -1) : (secondRecord.getEndedAt() != null ? 1 : 0);
        }
    }
}
