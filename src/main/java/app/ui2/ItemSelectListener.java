/*
 * Callback handed the Post model of a chosen item.
 */
package app.ui2;

import com.mobile.eris.model.Post;

public interface ItemSelectListener {
  void onItemSelected(Post model);
}
