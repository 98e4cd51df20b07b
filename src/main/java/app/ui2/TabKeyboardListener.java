/*
 * Reloads the reactions list when the user picks another tab, then hides the soft keyboard and
 * takes focus off the search field.
 */
package app.ui2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.deviceinfo.CrashReporter;

import com.google.android.material.tabs.TabLayout;

public final class TabKeyboardListener implements TabLayout.OnTabSelectedListener {
    public final StoryFeedLoader feed;
    public final EditText input;
    public final View rootView;

    public TabKeyboardListener(StoryFeedLoader storyFeedLoader, View rootView, EditText editText) {
        this.feed = storyFeedLoader;
        this.rootView = rootView;
        this.input = editText;
    }

    /**
     * Re-tapping the current tab does nothing, so it causes no reload.
     */
    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabSelected(TabLayout.Tab selectedTab) {
        EditText searchInput = this.input;
        StoryFeedLoader loader = this.feed;
        try {
            // Maps the tab to a reaction type and requests page 0. The keyboard is then hidden
            // with the field's window token ("input_method" is the input method service name), and
            // focus is cleared.
            loader.applyTabSelection(this.rootView, selectedTab);
            ((InputMethodManager) loader.activity.getSystemService("input_method")).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.clearFocus();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Leaving a tab needs no work, because the next onTabSelected does the reload.
     */
    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
