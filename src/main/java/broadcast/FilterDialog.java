package broadcast;

import R.LiveRoomHolder;

/**
 * The broadcast's viewer filter dialog: holder is the room whose filter it edits.
 */
public final class FilterDialog {
    public LiveRoomHolder holder;
}
