/*
 * Holds one member row's name, detail, avatar and two button views, so BroadcastListAdapter can
 * reuse them from the row tag.
 */
package R;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder4 {
   public TextView detailView;
   public ImageView avatar;
   public TextView nameView;
   public Button secondaryButton;
   public Button primaryButton;
}
