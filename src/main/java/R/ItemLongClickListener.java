/*
 * Long-press handler for the broadcast list. It opens the comment popup for the pressed row's item
 * and consumes the event. Position 0, rows without a holder tag, and failures return false, so
 * those presses are not consumed.
 */
package R;

import android.view.View;
import android.widget.AdapterView;

import app.deviceinfo.CrashReporter;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

   public final LiveBroadcastScreen host;

   public ItemLongClickListener(LiveBroadcastScreen host) {
      this.host = host;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      LiveBroadcastScreen k = this.host;
      try {
         if (position > 0 && view.getTag() != null) {
            RowHolder h = (RowHolder) view.getTag();
            (k.getCommentHelper()).showPopup(view, h.item, false, 48);
            return true;
         }
      } catch (Exception x) {
         CrashReporter.instance.logError(x, true);
      }
      return false;
   }
}
