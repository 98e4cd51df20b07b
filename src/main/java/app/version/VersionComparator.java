/*
 * Comparator that ranks ApiValues by where their VersionInfo object sits in a list of VersionEntry
 * records, finding each side with its own linear scan.
 */
package app.version;

import app.json.AppUtils;
import app.lazy.VersionEntry;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class VersionComparator implements Comparator {

    public final List versions;

    public VersionComparator(List list) {
        super();
        this.versions = list;
    }

    // Orders values by the position of their version info in the list; unknown ones get -1
    @Override
    public final int compare(Object leftObj, Object rightObj) {
        ApiValue left = (ApiValue) leftObj;
        List list = this.versions;
        Iterator itr = list.iterator();
        Integer leftIndex;
        int i = 0;

        while (true) {
            if (!itr.hasNext()) {
                leftIndex = Integer.valueOf(-1);
                break;
            } else if (((VersionEntry) itr.next()).version == left.info()) {
                leftIndex = Integer.valueOf(i);
                break;
            } else {
                i++;
            }
        }

        ApiValue right = (ApiValue) rightObj;
        int j = 0;
        itr = list.iterator();

        Integer rightIndex;
        while (true) {
            if (!itr.hasNext()) {
                rightIndex = -1;
                break;
            } else if (((VersionEntry) itr.next()).version == right.info()) {
                rightIndex = Integer.valueOf(j);
                break;
            } else {
                j++;
            }
        }

        // With entries [A, B] and a value whose info is B, the index passed here is 1; ordering
        // the two indexes, including -1, is left to compareNullable.
        return AppUtils.compareNullable(leftIndex, rightIndex);
    }

}
