/*
 * Edit text used for text overlays; its selection hook only forwards to the superclass.
 */
package app.draw.toolbar;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

public final class OverlayEditText extends AppCompatEditText {
   public OverlayEditText(Context context) {
      super(context);
   }

   @Override
   public final void onSelectionChanged(int selStart, int selEnd) {
      super.onSelectionChanged(selStart, selEnd);
   }
}
