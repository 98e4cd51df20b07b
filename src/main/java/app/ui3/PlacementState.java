/*
 * Plain holder pairing a Member with a row and column.
 */
package app.ui3;

import com.mobile.eris.model.Member;

public final class PlacementState {
   public Member piece;
   public int row;
   public int column;
}
