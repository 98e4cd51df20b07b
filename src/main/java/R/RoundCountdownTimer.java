/*
 * Counts a match round down once per second, storing the remaining milliseconds on the match and
 * showing them as a clock in the current battle cell's name view; when time runs out only the
 * broadcaster's controller updates the match.
 */
package R;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.mobile.eris.model.LiveRoom;

import app.deviceinfo.CrashReporter;

public final class RoundCountdownTimer extends CountDownTimer {
   public final NextMatchController dialog;
   public final LiveRoom match;

   public RoundCountdownTimer(NextMatchController owner, long time, LiveRoom match) {
      // Ticks come every 1000 ms, so the shown seconds move one at a time.
      super(time, 1000L);
      this.dialog = owner;
      this.match = match;
   }

   @Override
   public final void onFinish() {
      NextMatchController dialog = this.dialog;
      if (dialog.isBroadcaster) {
         dialog.updateMatch(this.match, false, true);
      }
   }

   @Override
   public final void onTick(long time) {
      NextMatchController dialog = this.dialog;
      try {
         LiveRoom match = this.match;
         if (match != null) {
            match.setDurationMs(time);
         }
         BattleCell entry = dialog.currentEntry;
         if (entry != null) {
            TextView nameView = entry.nameView;
            if (nameView != null) {
               // 75400 ms gives 75 seconds, 1 minute and 15 left, shown as 01:15; 9000 gives 00:09
               // and switches on the warning background.
               int seconds = (int) time / 1000;
               int minutes = seconds / 60;
               int rest = seconds - minutes * 60;
               if (rest < 10) {
                  nameView.setText("0" + minutes + ":0" + rest);
               } else {
                  nameView.setText("0" + minutes + ":" + rest);
               }
               // mark the last ten seconds
               if (seconds < 10) {
                  dialog.currentEntry.nameView.setBackground(dialog.activity.getDrawable(2131231684));
               }
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }
   }
}
