package app.chat.socket;

import app.ui4.LoadCallback;
import app.wsdraft.SocketDraft;
import app.deviceinfo.CrashReporter;
import app.wsclient.SocketClient;

import com.mobile.eris.socket.WebSocket;

import java.net.URI;

/**
 * Forwards socket events to the owning WebSocket and settles its pending connection callback.
 */
public final class WebSocketClient
  extends SocketClient
{
  public final WebSocket socket;
  
  public WebSocketClient(WebSocket paramWebSocket, URI paramURI, SocketDraft paramSocketDraft)
  {
    super(paramURI, paramSocketDraft, false, false);
    this.socket = paramWebSocket;
  }
  
  @Override
  public final void onDisconnected()
  {
    WebSocket socket = this.socket;
    try
    {
      // The callback is fired at most once per attempt. Clearing it keeps a later close or failure
      // from calling onFailed again.
      socket.lastAttemptTime = null;
      LoadCallback callback = socket.loadCallback;
      if (callback != null)
      {
        callback.onFailed();
        socket.loadCallback = null;
      }
    }
    catch (Exception localException)
    {
      CrashReporter.instance.logError(localException, false);
    }
    int status = WebSocket.NO_FLAGS;
  }
  
  @Override
  public final void onFailure()
  {
    WebSocket socket = this.socket;
    try
    {
      socket.lastAttemptTime = null;
      LoadCallback callback = socket.loadCallback;
      if (callback != null)
      {
        callback.onFailed();
        socket.loadCallback = null;
      }
    }
    catch (Exception localException)
    {
      CrashReporter.instance.logError(localException, false);
    }
    int status = WebSocket.NO_FLAGS;
  }
  
  @Override
  public final void onTextMessage(String paramString)
  {
    try
    {
      // Anything thrown while handling a message is reported here and does not reach the caller.
      this.socket.handleMessage(paramString);
    }
    catch (Throwable localThrowable)
    {
      CrashReporter.instance.logError(localThrowable, true);
    }
  }
  
  @Override
  public final void onConnected()
  {
    WebSocket socket = this.socket;
    try
    {
      socket.lastAttemptTime = null;
      LoadCallback callback = socket.loadCallback;
      if (callback != null)
      {
        // Success also clears the callback, so a later close does not report a failure to it.
        callback.onSuccesfull();
        socket.loadCallback = null;
      }
    }
    catch (Throwable localThrowable)
    {
      CrashReporter.instance.logError(localThrowable, true);
    }
  }
}
