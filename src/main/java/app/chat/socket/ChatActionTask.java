/*
 * A Runnable that carries a chat screen, a text and an action selector, and on run performs one
 * status-text or UI-thread step for that screen, sending any failure to the crash reporter instead
 * of letting it escape.
 */
package app.chat.socket;

import app.dialog.TaskRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import android.app.Activity;

import com.mobile.eris.activity.ChatActivity;

/**
 * Runs one chat action. Actions 0 and 1 pass the text to updateStatusText with false or true. Any other
 * value posts TaskRunnable code 15 to the UI thread.
 */
public final class ChatActionTask
  implements Runnable
{
  public final int action;
  public final ChatActivity activity;
  public final String text;
  
  public ChatActionTask(ChatActivity activity, String text, int action)
  {
    this.action = action;
    this.activity = activity;
    this.text = text;
  }
  
  @Override
  public final void run()
  {
    // Each branch records its own trace code before acting and returns straight after, so exactly
    // one branch runs per call.
    switch (this.action)
    {
    case 0:
      try
      {
        AppUtils.trace(285);
        this.activity.updateStatusText(this.text, false);
      }
      catch (Throwable th)
      {
        // Case 0 catches Throwable, so even an Error from updateStatusText is logged rather than
        // thrown; case 1 and the default branch catch only Exception.
        CrashReporter.instance.logError(th, true);
      }
      return;
    case 1:
      try
      {
        AppUtils.trace(287);
        this.activity.updateStatusText(this.text, true);
      }
      catch (Exception e)
      {
        CrashReporter.instance.logError(e, true);
      }
      return;
    default:
      {
        // The ChatActivity is used through its Activity type to reach runOnUiThread; the posted
        // TaskRunnable holds this task, so that work runs on the main thread, possibly after run
        // has returned.
        Activity localActivity = this.activity;
        try
        {
          AppUtils.trace(288);
          localActivity.runOnUiThread(new TaskRunnable(this, 15));
        }
        catch (Exception e)
        {
          CrashReporter.instance.logError(e, true);
        }
        return;
      }
    }
  }
}
