package app.chat.socket;

import java.util.TimerTask;

/**
 * Timer tick of the socket: one pass of MessageQueue.retryPending, which resends or drops each
 * queued message.
 */
public final class RetryTask extends TimerTask
{
  public final MessageQueue queue;

  public RetryTask(MessageQueue queue)
  {
    this.queue = queue;
  }

  @Override
  public final void run()
  {
    this.queue.retryPending();
  }
}
