/*
 * Keeps outgoing socket messages in a static blocking queue shared by every instance, so a message
 * can be resent until it is answered, expires or is discarded. enqueueOrUpdate either appends a
 * new PendingMessage or finds a queued one by id and updates its response state. retryPending
 * walks the queue, collects the entries to drop in toRemove, resends the rest through the main
 * activity's WebSocket, and then removes the collected entries. Both methods hold lock, so an
 * update cannot interleave with a retry pass; lock and toRemove must be set before either method
 * is called.
 */
package app.chat.socket;

import app.wsconn.SocketConnection;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.wsclient.SocketClient;

import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class MessageQueue
{
  public static final LinkedBlockingQueue<PendingMessage> pending = new LinkedBlockingQueue<>();
  public Object lock;
  public ArrayList<PendingMessage> toRemove;
  
  /**
   * With update true, only the first queued message whose id matches is changed, and an unknown id
   * is silently ignored. id, and code for a new message, are unboxed, so they must not be null
   * when they are read.
   */
  public final void enqueueOrUpdate(JSONObject payload, Integer code, Long id, boolean update, boolean responded)
  {
    synchronized (this.lock)
    {
      if (update)
      {
        PendingMessage found = null;
        Iterator<PendingMessage> it = pending.iterator();
        while (it.hasNext())
        {
          PendingMessage pendingMessage = it.next();
          if (pendingMessage.id == id.longValue())
          {
            found = pendingMessage;
            break;
          }
        }
        if (found != null)
        {
          // Only a responded update restarts the 5-second wait and counts a retry. After five such
          // updates retries is 5, and the next retry pass drops the message.
          if (responded)
          {
            found.sentAt = DateUtils.currentTimeMillis();
            found.retries++;
          }
          found.responded = responded;
        }
      }
      else
      {
        // A new message starts with createdAt and sentAt both set to now and with zero retries. It
        // is appended even when a message with the same id is already queued.
        PendingMessage pendingMessage = new PendingMessage();
        pendingMessage.responded = responded;
        pendingMessage.createdAt = DateUtils.currentTimeMillis();
        pendingMessage.sentAt = DateUtils.currentTimeMillis();
        pendingMessage.id = id;
        pendingMessage.code = code;
        pendingMessage.payload = payload;
        pendingMessage.retries = 0;
        pending.add(pendingMessage);
      }
    }
  }
  
  public final void retryPending()
  {
    try
    {
      synchronized (this.lock)
      {
        this.toRemove.clear();
        for (PendingMessage message : pending)
        {
          // now is read again for each message, so a long pass measures every message against the
          // current time.
          long now = DateUtils.currentTimeMillis();
          // Messages older than 36 minutes, retried too often or discarded are dropped.
          if (now - message.createdAt > 2160000L)
          {
            this.toRemove.add(message);
            continue;
          }
          // retries of 5 or more drops the message, while 4 still lets it be resent.
          if (message.retries > 4)
          {
            this.toRemove.add(message);
            continue;
          }
          if (message.discarded)
          {
            this.toRemove.add(message);
            continue;
          }
          boolean responded = message.responded;
          if (responded)
          {
            int code = message.code;
            // For these four codes a responded message is dropped outright and never resent.
            if (code == 400 || code == 102 || code == 103 || code == 30)
            {
              this.toRemove.add(message);
              continue;
            }
          }
          // A responded message sent within the last 5 seconds stays queued untouched. For
          // example, one sent 1000 ms ago is skipped, while one sent 6000 ms ago goes on to the
          // connection check.
          if (responded && now - message.sentAt <= 5000L) {
            continue;
          }
          // For an older responded message, the time of the last message the socket received
          // decides. If something arrived within the last 90 seconds the message is dropped;
          // otherwise it is resent. A missing client or connection counts as time 0, which also
          // leads to a resend.
          if (responded)
          {
            SocketClient client = ((MainActivity) TaskHandler.getInstance().context).getWebSocket().socketClient;
            long lastMessageTime;
            SocketConnection connection;
            if (client != null && (connection = client.connection) != null) {
              lastMessageTime = connection.lastMessageTime;
            } else {
              lastMessageTime = 0L;
            }
            if (lastMessageTime > 0L && System.currentTimeMillis() - lastMessageTime < 90000L)
            {
              this.toRemove.add(message);
              continue;
            }
          }
          // Messages that have not responded reach this point whatever their sentAt, so every pass
          // resends them.
          MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
          // The current retry count is written into the payload itself before resending, and put
          // replaces any earlier value.
          message.payload.put("retry", message.retries);
          activity.getWebSocket().queueAndSend(message.payload, message.code, message.id, true);
        }
        for (PendingMessage message : this.toRemove) {
          pending.remove(message);
        }
        if (!pending.isEmpty()) {
          pending.size();
        }
      }
    }
    catch (Exception e)
    {
      // An exception ends the pass early, and any entries collected before it are not removed in
      // this pass.
      CrashReporter.instance.logError(e, false);
    }
  }
}
