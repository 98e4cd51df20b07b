/*
 * Closes or hides UI in response to a click on some other view, based on kind. Kind 0 hides the
 * stored view; all other kinds dismiss the AlertDialog kept as the stored view's tag, with kinds 2
 * and 3 skipping a null tag and kinds 1 and default logging the exception a null tag causes.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;

public final class ViewDismissClickListener implements View.OnClickListener {
   public final View view;
   public final int kind;

   public ViewDismissClickListener(View view, int kind) {
      this.kind = kind;
      this.view = view;
   }

   @Override
   public final void onClick(View clicked) {
      View view;
      Exception e;
      switch(this.kind) {
      case 0:
         // GONE also frees the view's layout space; this branch has no try block.
         this.view.setVisibility(View.GONE);
         return;
      case 1:
         try {
            ((AlertDialog)this.view.getTag()).dismiss();
            return;
         } catch (Exception ex) {
            e = ex;
            CrashReporter.instance.logError(e, true);
            return;
         }
      case 2:
         view = this.view;

         try {
            // A null tag makes the click do nothing.
            if (view.getTag() != null) {
               ((AlertDialog)view.getTag()).dismiss();
            }
         } catch (Exception ex) {
            e = ex;
            CrashReporter.instance.logError(e, true);
         }
         return;
      case 3:
         view = this.view;

         try {
            if (view.getTag() != null) {
               ((AlertDialog)view.getTag()).dismiss();
            }
         } catch (Exception ex) {
            e = ex;
            CrashReporter.instance.logError(e, true);
         }
         return;
      default:

         try {
            ((AlertDialog)this.view.getTag()).dismiss();
         } catch (Exception ex) {
            e = ex;
            CrashReporter.instance.logError(e, true);
         }
      }
   }
}
