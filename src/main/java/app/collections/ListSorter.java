/*
 * Sorts a list in natural order, skipping lists with zero or one element.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ListSorter extends ChatState {

    public static void sort(ArrayList list) {
        if (list.size() > 1) {
            Collections.sort(list);
        }
    }
}
