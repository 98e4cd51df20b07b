package com.mobile.eris;

import android.widget.GridView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsListView;

/**
 * The tests' shadow of GridView (robolectric.properties): a smooth scroll to a position is recorded, as
 * Robolectric's own list shadow records it, and not animated. The framework's position scroller waits a frame at
 * a time for a row that a list shorter than its height never shows (the chats' scroll to the end:
 * MessageListController.scrollToBottomIfLast, ChatOverlayPanel.scrollToBottom), and Robolectric runs those frames
 * back to back inside one idle(), which then never returns.
 */
@Implements(GridView.class)
public class ShadowGridScroll extends ShadowAbsListView {

    @Implementation
    protected void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }
}
