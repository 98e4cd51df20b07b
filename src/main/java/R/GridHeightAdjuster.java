/*
 * Runnable that caps a grid at half the screen height and makes its header 30dp taller than that
 * cap. It does nothing when the grid is already short enough. The two modes differ only in the
 * event number they log first, and errors are logged without being rethrown.
 */
package R;

import android.view.View;
import android.widget.GridView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class GridHeightAdjuster implements Runnable {
   public final int mode;
   public final View header;
   public final GridView grid;

   public GridHeightAdjuster(View header, GridView grid, int mode) {
      this.mode = mode;
      this.header = header;
      this.grid = grid;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            View v = grid;
            View h = header;
            try {
               AppUtils.logEvent(181);
               int screenHeight = AppUtils.getScreenSize(h.getContext()).y;
               int desired = screenHeight / 2;
               // For example, a 2000px screen gives a 1000px cap. A 1400px grid becomes 1000px and
               // its header 1000px plus 30dp. A 900px grid is left alone, header included.
               if (v.getHeight() > desired) {
                  v.getLayoutParams().height = desired;
                  h.getLayoutParams().height = desired + AppUtils.dpToPx(h.getContext(), 30);
               }
            } catch(Exception x) {
               CrashReporter.instance.logError(x, false);
            }
            break;
         default:
            v = grid;
            h = header;
            try {
               AppUtils.logEvent(194);
               int screenHeight2 = AppUtils.getScreenSize(h.getContext()).y;
               int desired2 = screenHeight2 / 2;
               if (v.getHeight() > desired2) {
                  v.getLayoutParams().height = desired2;
                  h.getLayoutParams().height = desired2 + AppUtils.dpToPx(h.getContext(), 30);
               }
            } catch (Exception x) {
               CrashReporter.instance.logError(x, false);
            }
      }
   }
}
