package app.chat.socket;

import callback.ConnectionCallback;
import protocol.SocketDraft;
import util.CrashReporter;
import websocket.WebSocketClientBase;

import com.mobile.eris.socket.WebSocket;

import java.net.URI;

/**
 * Forwards socket events to the owning WebSocket and settles its pending connection callback.
 */
public final class WebSocketClient
  extends WebSocketClientBase
{
  public final WebSocket socket;
  
  public WebSocketClient(WebSocket paramWebSocket, URI paramURI, SocketDraft paramSocketDraft)
  {
    super(paramURI, paramSocketDraft, false, false);
    this.socket = paramWebSocket;
  }
  
  @Override
  public final void onSocketClosed()
  {
    WebSocket socket = this.socket;
    try
    {
      // The callback is fired at most once per attempt. Clearing it keeps a later close or failure
      // from calling onFailed again.
      socket.connectionAttempt = null;
      ConnectionCallback callback = socket.connectionCallback;
      if (callback != null)
      {
        callback.onFailed();
        socket.connectionCallback = null;
      }
    }
    catch (Exception localException)
    {
      CrashReporter.instance.report(localException, false);
    }
    int status = WebSocket.status;
  }
  
  @Override
  public final void onSocketFailed()
  {
    WebSocket socket = this.socket;
    try
    {
      socket.connectionAttempt = null;
      ConnectionCallback callback = socket.connectionCallback;
      if (callback != null)
      {
        callback.onFailed();
        socket.connectionCallback = null;
      }
    }
    catch (Exception localException)
    {
      CrashReporter.instance.report(localException, false);
    }
    int status = WebSocket.status;
  }
  
  @Override
  public final void onSocketMessage(String paramString)
  {
    try
    {
      // Anything thrown while handling a message is reported here and does not reach the caller.
      this.socket.onMessage(paramString);
    }
    catch (Throwable localThrowable)
    {
      CrashReporter.instance.report(localThrowable, true);
    }
  }
  
  @Override
  public final void onSocketOpened()
  {
    WebSocket socket = this.socket;
    try
    {
      socket.connectionAttempt = null;
      ConnectionCallback callback = socket.connectionCallback;
      if (callback != null)
      {
        // Success also clears the callback, so a later close does not report a failure to it.
        callback.onSuccesfull();
        socket.connectionCallback = null;
      }
    }
    catch (Throwable localThrowable)
    {
      CrashReporter.instance.report(localThrowable, true);
    }
  }
}
