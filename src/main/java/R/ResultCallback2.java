/*
 * Load callback whose success path depends on kind. Kind 0 refreshes the scores on a versus
 * round's battle overlay when flag is set. Every other kind stores flag as the microphone state of
 * the stats collector reached through an EventRelay. Failures do nothing for any kind.
 */
package R;

import app.bubble.EventRelay;
import app.call.StatsCollector;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;
import app.ui4.LoadCallback;

public final class ResultCallback2 implements LoadCallback {
   public final int kind;
   public final Object target;
   public final boolean flag;

   public ResultCallback2(int kind, Object target, boolean flag) {
      this.kind = kind;
      this.target = target;
      this.flag = flag;
   }

   @Override
   public final void onFailed(Object... args) {
      switch(this.kind) {
         case 0:
            return;
         case 1:
            return;
         default:
      }
   }

   @Override
   public final void onSuccesfull(Object... args) {
      switch (kind) {
         case 0:
            try {
               // When flag is false, kind 0 returns without touching the overlay.
               if (flag)
                  (((BattleOverlay) ((VersusRoundController) target).roundView)).updateScores((TimerState) ((VersusRoundController) target).round);
               return;
            } catch(Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            return;
         // Kind 1 and any other value leave the switch here and set the microphone flag below,
         // outside the try, so errors there are not caught.
         default:
      }
      ((StatsCollector) ((EventRelay) target).target).microphoneOn = flag;
   }

   private final void prepareRetry(Object... args) {
      switch (kind) {
         case 0:
            return;
         case 1:
            return;
         default:
      }
   }

   private final void cancelPending(Object... args) {
      switch (kind) {
         case 0:
            return;
         case 1:
            return;
         default:
      }
   }
}
