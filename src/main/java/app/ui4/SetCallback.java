/*
 * Receives a changed Set of items through one method and a reset, with no arguments, through the
 * other.
 */
package app.ui4;

import java.util.Set;

public interface SetCallback {
  void onItemsChanged(Set items);
  void onReset();
}
