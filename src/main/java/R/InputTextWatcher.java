/*
 * Text watcher shared by two screens, with the constructor choosing the kind. Kind 0 serves the
 * broadcast comment field: it warns through a snackbar when the counter text grows past 180
 * characters, keeps the last length in a tag, and changes the emoticon button and counter text
 * size depending on whether there is text. Kind 1 drives the word game: it clears the answer hint
 * once the game is active, and on each change it recomputes and shows a limit, a minimum and a
 * hint count.
 */
package R;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui3.PuzzleGame;
import app.ui3.WordGameManager;

public final class InputTextWatcher implements TextWatcher {
   public final int kind;
   public final Object owner;
   public final TextView counter;
   public final View inputView;
   public final View hintView;

   public InputTextWatcher(WordGameManager owner, AppCompatEditText inputView, TextView counter, TextView hintView) {
      kind = 1;
      this.owner = owner;
      this.inputView = inputView;
      this.counter = counter;
      this.hintView = hintView;
   }

   public InputTextWatcher(LiveBroadcastScreen owner, TextView counter, ImageView inputView, ImageView hintView) {
      kind = 0;
      this.owner = owner;
      this.counter = counter;
      this.inputView = inputView;
      this.hintView = hintView;
   }

   private final void handleAfterTextChanged(Editable s) {
   }

   @Override
   public final void afterTextChanged(Editable s) {
      switch (kind) {
         case 0:
            TextView t = counter;
            try {
               if (t.getText() != null) {
                  // The limit is the larger of 180 and the length stored last time, so the warning
                  // fires on each change that grows the text beyond 180 but not on deletions. A
                  // stored 185 and a current 186 warns; a stored 186 and a current 185 does not.
                  int limit = 180;
                  if (t.getTag(2131362942) != null) {
                     int prev = (Integer) t.getTag(2131362942);
                     if (limit < prev) {
                        limit = prev;
                     }
                  }
                  if (t.getText().length() > limit) {
                     ((LiveBroadcastScreen) owner).activity.showSnackBar("You have exceeded the character limit");
                  }
                  // The length is stored after the check, so the next change is compared against
                  // it.
                  t.setTag(2131362942, t.getText().length());
               }
            } catch(Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         default:
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      switch (kind) {
         case 0:
            TextView t = counter;
            try {
               // An empty text resets the stored length to 0, so the limit falls back to 180.
               if (AppUtils.isEmpty(t.getText())) {
                  t.setTag(2131362942, 0);
               }
            } catch(Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         default:
         WordGameManager w = (WordGameManager) this.owner;
         // The hint is cleared and the font enlarged only once, because the hint is null after
         // that.
         if (w.game.active && w.answerInput.getHint() != null) {
            w.answerInput.setHint(null);
            w.answerInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
         }
      }
   }

   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
      switch (kind) {
         case 0:
            // Text made only of whitespace counts as no text.
            boolean hasText = false;
            if (s != null) {
               hasText = !AppUtils.isBlank(s.toString());
            }
            ((LiveBroadcastScreen) owner).updateEmoticonButton((ImageView) inputView, (ImageView) hintView, hasText);
            if (hasText) {
               counter.setTextSize(16f);
            } else {
               counter.setTextSize(14f);
            }
            break;
         default:
         TextView h = (TextView) this.hintView;
         WordGameManager w = (WordGameManager) this.owner;
         if (s != null) {
            try {
               int len;
               if (w.game.active) {
                  // While the game is active the size comes from the puzzle grid; otherwise it
                  // comes from the typed length.
                  len = PuzzleGame.gridRows * PuzzleGame.gridCols;
               } else {
                  len = s.length();
               }
               // Both values scale with len and have floors. len 2 gives a limit of 40, raised to
               // 50, and a low of 30. len 5 gives 100 and 75. len 1 gives 20 raised to 50, and 15
               // raised to 20.
               int limit = len * 20;
               int low = len * 15;
               w.isModeEnabled();
               if (limit < 50) {
                  limit = 50;
               }
               if (low < 20) {
                  low = 20;
               }
               // A positive saved bet overrides the computed limit; counter's text is then built
               // from the bet field, so it follows whichever value was shown.
               int onej = w.savedBet;
               if (onej > 0) {
                  w.messageView.setText(String.valueOf(onej));
               } else {
                  w.messageView.setText(String.valueOf(limit));
               }
               ((AppCompatEditText) this.inputView).setText(String.valueOf(low));
               // The counter is formatted from messageView after messageView is set, using one of
               // two strings chosen by isModeEnabled.
               this.counter.setText(AppUtils.getFormattedString(w.activity, w.isModeEnabled() ? 2131952123 : 2131951990, w.messageView.getText().toString()));
               if (!w.updateHintCount(h)) {
                  // The fallback hint count is 30 percent of len, rounded: len 10 gives 3 and len
                  // 5 gives 2.
                  h.setText(String.valueOf((int) Math.round((double) len * 0.3)));
               }
            } catch (Exception x) {
               CrashReporter.instance.logError(x, true);
            }
         }
      }
   }
}
