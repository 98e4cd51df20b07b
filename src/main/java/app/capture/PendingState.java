/*
 * Mutable record holding an anchor item holder, a count, an index and items.
 */
package app.capture;

import R.ListItemHolder;

import java.util.ArrayList;

public final class PendingState {
    public ListItemHolder anchor;
    public int count;
    public int index;
    public ArrayList items;
}
