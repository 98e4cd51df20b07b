/*
 * Sends the chat input's text when Enter is pressed, through the screen's submitMessage with
 * false. A text holding the sticker path also sets stickerSent, refreshes the input panel and
 * hides the soft keyboard. Other keys return false so the view handles them itself.
 */
package R;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ChatInputKeyListener implements View.OnKeyListener {
   public final LiveBroadcastScreen screen;

   public ChatInputKeyListener(LiveBroadcastScreen screen) {
      this.screen = screen;
   }

   @Override
   public final boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only key-down counts, so one press sends once and the matching key-up is ignored.
      if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
         LiveBroadcastScreen screen = this.screen;
         String text = String.valueOf(screen.messageInput.getText());
         screen.submitMessage(text, false);
         // after a sticker has been sent the keyboard is hidden
         if (text.contains("/img/stickers/grp1/")) {
            screen.stickerSent = true;
            screen.updateInputPanel(null, false);
            ((InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                  .hideSoftInputFromWindow(screen.messageInput.getWindowToken(), 0);
         }
         return true;
      }
      return false;
   }
}
