/*
 * Plain holder for the views of one list row. It has no behaviour; callers fill and read every
 * field.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
  public ImageView flag;
  public TextView title;
  public View root;
  public ImageView badge;
  public ViewGroup container;
  public ViewGroup extraContainer;
  public ImageView icon;
  public TextView subtitle;
}
