package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

/**
 * Dialog that closes on touch. contentView keeps the last view passed to setContentView.
 */
public final class TouchDismissDialog extends Dialog {
   public View contentView;

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      try {
         // Dismisses only on the first action code and only while showing. The event still goes on
         // to the superclass.
         if (event.getAction() == 0 && this.isShowing()) {
            this.dismiss();
         }
      } catch (Exception ex) {
         Exception e = ex;
         CrashReporter.instance.logError(e, true);
      }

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
