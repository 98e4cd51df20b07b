/*
 * Handles popup menu clicks for one feed entry, with the adapter, entry and slot fixed at
 * construction. Only the two ids in the switch act; any other id does nothing.
 */
package app.ui2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.storage.ImageLoader;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ArticleRecord;
import com.mobile.eris.model.SlotRecord;

import java.util.ArrayList;

/**
 * Popup actions for one feed entry. editMenuItem sends request 128 with the slot, and openAppItem
 * submits a profile report for the entry. Each action logs its own errors.
 */
public final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {
  public final FeedAdapter owner;
  public final ArticleRecord entry;
  public final SlotRecord option;


  public MenuItemHandler(final FeedAdapter v, final ArticleRecord b, final SlotRecord c) {
    owner = v;
    entry = b;
    option = c;
  }


  @Override
  public final boolean onMenuItemClick(MenuItem i) {
    try {
      int id = i.getItemId();
      switch (id) {
        case R.id.editMenuItem:
          try {
            // The request runs for the adapter's parent loader, with the slot as its single
            // argument.
            StoryFeedLoader parent = owner.parent;
            Object[] args = {option};
            ((ImageLoader) MainActivity.appState.loader).execute(parent, 128, false, args);
          } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
          }
          break;
        case R.id.openAppItem:
          try {
            // The report takes a list, so the single entry is wrapped in one.
            ArrayList<ArticleRecord> records = new ArrayList<>();
            records.add(entry);
            SceneController scene = new SceneController(owner.context, records, false, null);
            scene.submitProfileReport();
          } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
          }
          break;
      }
    } catch (final Exception e) {
      // Catches failures outside the inner blocks, such as reading the item id.
      CrashReporter.instance.logError(e, true);
    }
    return false;
  }
}
