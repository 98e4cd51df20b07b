/*
 * Handles spinner choices on the broadcast screen: kind 0 stores the chosen delay index, while any
 * other kind records the pick under S, maps positions 0, 1 and 2 to a streamTitle of null, F or M,
 * and recolours the selected row's text.
 */
package R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
   public final int kind;
   public final LiveBroadcastScreen screen;

   public SpinnerSelectionListener3(LiveBroadcastScreen screen, int kind) {
      this.kind = kind;
      this.screen = screen;
   }

   private void skipDelaySelection(AdapterView<?> parent) {
   }

   private void skipFilterSelection(AdapterView<?> parent) {
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      switch (this.kind) {
         case 0:
            this.screen.selectedDelayIndex = position;
            return;
         default: {
            LiveBroadcastScreen screen = this.screen;
            LiveBroadcastScreen.trackSelection(screen, "S", position);
            // Positions past 2 leave streamTitle as it was.
            if (position == 0) {
               screen.streamTitle = null;
            } else if (position == 1) {
               screen.streamTitle = "F";
            } else if (position == 2) {
               screen.streamTitle = "M";
            }

            // With no row view passed in, only the recolouring is skipped.
            if (view != null) {
               ((TextView) view.findViewById(2131364827))
                     .setTextColor(view.getResources().getColor(2131100921));
            }
            return;
         }
      }
   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
      int kind = this.kind;
   }
}
