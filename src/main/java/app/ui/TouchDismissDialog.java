/*
 * Closes itself on the first touch-down it receives while showing, and remembers the view passed
 * to setContentView(View).
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class TouchDismissDialog extends Dialog {
   /**
    * Assigned only in this class's setContentView(View); null until that is called.
    */
   public View contentView;

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      try {
         // Dismisses only on ACTION_DOWN and only while showing. The event still goes on
         // to the superclass.
         if (event.getAction() == MotionEvent.ACTION_DOWN && this.isShowing()) {
            this.dismiss();
         }
      } catch (Exception ex) {
         CrashReporter.instance.logError(ex, true);
      }

      // The superclass still receives the event, even after a dismiss or a logged exception, and
      // its result is returned.
      return super.onTouchEvent(event);
   }

   @Override
   public final void setContentView(View view) {
	   this.contentView = view;
      super.setContentView(view);
   }

   public TouchDismissDialog(Context context, int themeResId) {
      super(context, themeResId);
   }
}
