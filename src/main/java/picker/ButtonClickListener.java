/*
 * Handles clicks from the picker's tab, search and search-bar buttons, choosing the action from
 * the mode number fixed at construction. Tab modes reset paging on the shared GifPickerController,
 * start a request whose PickerCallback later calls showMedia, and highlight the tab. Search modes
 * swap the tab bar and the search bar. Every branch except the clear action catches exceptions and
 * reports them to CrashReporter.
 */
package picker;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.giphy.sdk.core.models.enums.MediaType;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Modes as wired by GifPickerController: 0 gifs, 1 stickers, 2 emoji, 3 text, 4 open search, 5
     * recent items on the trending tab, 6 search back; 7 and any other value clear the search
     * field.
     */
    public final int mode;
    public final GifPickerController controller;

    public ButtonClickListener(GifPickerController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Reached by mode 7, the clear button that openSearch wires; it only empties the
            // search field.
            default: {
                this.controller.searchInput.setText("");
                return;
            }
            // Back from search: restores the tab bar, empties the field and hides the soft
            // keyboard using the field's window token.
            case 6: {
                try {
                    this.controller.searchBar.setVisibility(View.GONE);
                    this.controller.tabBar.setVisibility(View.VISIBLE);
                    this.controller.searchInput.setText("");
                    if (this.controller.searchInput != null) {
                        ((InputMethodManager)this.controller.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.controller.searchInput.getWindowToken(), 0);
                    }
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 5: {
                try {
                    // Resetting offset to 0 and query to null makes showMedia replace the grid
                    // instead of appending, and stops loadMore from paging a search.
                    this.controller.offset = 0;
                    this.controller.query = null;
                    // Recent items come from stored data through loadRecent, which also sets
                    // mediaType to null, not from a trending request.
                    this.controller.loadRecent();
                    this.controller.selectTab(this.controller.trendingTab);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 4: {
                try {
                    this.controller.offset = 0;
                    this.controller.query = null;
                    // Only opens the search bar; no request is sent from this branch.
                    GifPickerController.openSearch(this.controller);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 3: {
                try {
                    this.controller.offset = 0;
                    this.controller.query = null;
                    this.controller.mediaType = MediaType.text;
                    // Callback mode 4 is the same one loadMore uses for text, and offset 0 asks
                    // for the first page of 100.
                    MediaClient.INSTANCE.fetchMedia(this.controller.mediaType, 0, new PickerCallback(this.controller, 4));
                    this.controller.selectTab(this.controller.textTab);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 2: {
                try {
                    this.controller.offset = 0;
                    this.controller.query = null;
                    this.controller.mediaType = MediaType.emoji;
                    MediaClient.INSTANCE.fetchMedia(this.controller.mediaType, 0, new PickerCallback(this.controller, 3));
                    this.controller.selectTab(this.controller.emojiTab);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 1: {
                try {
                    this.controller.offset = 0;
                    this.controller.query = null;
                    this.controller.mediaType = MediaType.sticker;
                    MediaClient.INSTANCE.fetchMedia(this.controller.mediaType, 0, new PickerCallback(this.controller, 2));
                    this.controller.selectTab(this.controller.stickerTab);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 0: {
                try {
                    this.controller.offset = 0;
                    this.controller.query = null;
                    // loadGifs sets mediaType to gif itself and requests from the offset of 0 set
                    // above.
                    this.controller.loadGifs();
                    this.controller.selectTab(this.controller.gifTab);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
    }
}
