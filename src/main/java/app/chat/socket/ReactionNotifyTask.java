/*
 * Runnable that turns a received reaction into a broadcast notification of type TYPE_REACTION. It
 * decodes the reaction text, wraps it in double quotes inside a formatted resource string, and
 * passes that string to the notification helper together with the sender, conversation, message
 * body and timestamp.
 */
package app.chat.socket;

import app.streaming.mux.TaskHandler;
import app.dialogs.NotificationHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.MainActivity;

public final class ReactionNotifyTask
  implements Runnable
{
  public final String sender;
  public final String conversationId;
  public final String messageBody;
  public final Long timestamp;
  public final String reaction;
  public final boolean enabled;
  
  public ReactionNotifyTask(String sender, String conversationId, String messageBody, Long timestamp, String reaction, String unused, boolean enabled)
  {
    this.sender = sender;
    this.conversationId = conversationId;
    this.messageBody = messageBody;
    this.timestamp = timestamp;
    this.reaction = reaction;
    this.enabled = enabled;
  }
  
  @Override
  public final void run()
  {
    try
    {
      String sender = this.sender;
      String conversationId = this.conversationId;
      String messageBody = this.messageBody;
      Long timestamp = this.timestamp;
      String reactionText = AppUtils.decodeText(this.reaction);
      // When enabled is false, run only decodes the reaction and posts nothing.
      if (enabled)
      {
        try
        {
          // The string is formatted with the application context of TaskHandler's current context
          // cast to MainActivity. If that context is any other type, the cast throws and the inner
          // catch logs the error.
          NotificationHelper.INSTANCE.broadcastNotification(null, sender, "TYPE_REACTION", conversationId, messageBody, timestamp, AppUtils.formatString(((MainActivity) TaskHandler.getInstance().context).getApplicationContext(), 2131952855, "\"" + reactionText + "\""));
        }
        catch (Throwable th)
        {
          // The inner catch takes any Throwable from building or broadcasting the notification,
          // while the outer catch covers only decodeText and the steps before it.
          CrashReporter.instance.logError(th, true);
        }
      }
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
}
