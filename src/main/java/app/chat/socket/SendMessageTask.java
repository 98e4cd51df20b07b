package app.chat.socket;

import app.dialogs.NotificationBadge;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

/**
 * Adds a notification for a message, with the extra text decoded first.
 */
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
  
  public SendMessageTask(String paramString1, String paramString2, String paramString3, Long paramLong, String paramString4, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.sender = paramString1;
    this.receiverId = paramString2;
    this.body = paramString3;
    this.timestamp = paramLong;
    this.extra = paramString4;
    this.visible = paramBoolean1;
    this.silent = paramBoolean2;
  }
  
  @Override
  public final void run()
  {
    try
    {
      AppUtils.trace(286);
      // The flag passed is the inverse of visible: a visible message is added with it false.
      NotificationBadge.addNotification(this.sender, this.receiverId, this.body, this.timestamp, AppUtils.decodeText(this.extra), !this.visible, this.silent);
    }
    catch (Exception localException)
    {
      CrashReporter.instance.logError(localException, true);
    }
  }
}
