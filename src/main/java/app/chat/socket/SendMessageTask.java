/*
 * Runnable that records one incoming message as a notification badge entry after tracing it and
 * decoding its extra text, logging any failure instead of throwing it.
 */
package app.chat.socket;

import app.dialogs.NotificationBadge;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class SendMessageTask
  implements Runnable
{
  public final String sender;
  public final String receiverId;
  public final String body;
  public final Long timestamp;
  public final String extra;
  public final boolean visible;
  public final boolean silent;
  
  public SendMessageTask(String sender, String receiverId, String body, Long timestamp, String extra, boolean visible, boolean silent)
  {
    this.sender = sender;
    this.receiverId = receiverId;
    this.body = body;
    this.timestamp = timestamp;
    this.extra = extra;
    this.visible = visible;
    this.silent = silent;
  }
  
  @Override
  public final void run()
  {
    try
    {
      AppUtils.trace(286);
      // The sixth argument is the inverse of visible, so visible=true and silent=false pass (…,
      // false, false) for the last two arguments.
      NotificationBadge.addNotification(this.sender, this.receiverId, this.body, this.timestamp, AppUtils.decodeText(this.extra), !this.visible, this.silent);
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
  }
}
