package R;

import android.view.View;

import com.mobile.eris.profile.UpdateUserFragment;

import app.ui4.CoinDialogs;
import app.deviceinfo.CrashReporter;

/**
 * Click handler whose behaviour is fixed by action: 0 (the help dialog) turns next-match on and 1
 * (the broadcaster's close icon) turns it off, both announced to the room; 2 (a viewer's overlay)
 * opens the join dialog, and any other value sends a coin gift for the next match.
 */
public final class DialogButtonListener implements View.OnClickListener {
   public final int action;
   public final NextMatchController owner;

   public DialogButtonListener(NextMatchController owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {
         case 0: {
            NextMatchController owner = this.owner;
            // Each branch catches its own exceptions, so a failed click is logged and never
            // propagates out of onClick.
            try {
               owner.dialog.dismiss();
               owner.setEnabled(true, true);
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
         case 1:
            try {
               this.owner.setEnabled(false, true);
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         case 2:
            try {
               this.owner.showNextMatchDialog();
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         default: {
            NextMatchController owner = this.owner;
            try {
               // The coin balance must be at least waitSeconds; otherwise only the coin prompt is
               // shown and the dialog stays open.
               if (UpdateUserFragment.getInstance().getCoinAmount() >= owner.waitSeconds) {
                  owner.dialog.dismiss();
                  owner.host.notifyRecordingChanged(false);
                  // For example, waitSeconds 30 gives the gift data "30@/nextmatch_gift.png".
                  String data = owner.waitSeconds + "@/nextmatch_gift.png";
                  ChatOverlayPanel host = owner.host;
                  host.chatCommandHandler.sendGiftCount(host.room.getId(), null, data, 1, 4, null);
               } else {
                  CoinDialogs.showCoinPrompt(2131952803);
               }
            } catch (Exception e) {
               CrashReporter.instance.logError(e, true);
            }
            return;
         }
      }
   }
}
