/*
 * Adapts SocketClient callbacks to the app's WebSocket. Connect, disconnect and failure each clear
 * the socket's lastAttemptTime and settle its pending loadCallback, and incoming text frames go to
 * handleMessage. Every callback catches its own errors, so none of them propagates back into
 * SocketClient.
 */
package app.chat.socket;

import app.ui4.LoadCallback;
import app.wsdraft.SocketDraft;
import app.deviceinfo.CrashReporter;
import app.wsclient.SocketClient;

import com.mobile.eris.socket.WebSocket;

import java.net.URI;

public final class WebSocketClient
  extends SocketClient
{
  public final WebSocket socket;
  
  public WebSocketClient(WebSocket socket, URI uri, SocketDraft draft)
  {
    super(uri, draft, false, false);
    this.socket = socket;
  }
  
  @Override
  public final void onDisconnected()
  {
    WebSocket socket = this.socket;
    try
    {
      socket.lastAttemptTime = null;
      LoadCallback callback = socket.loadCallback;
      // The callback is reported once and then cleared, so a later connect, disconnect or failure
      // event does not call it again.
      if (callback != null)
      {
        // A disconnect is reported to the waiting load as a failure.
        callback.onFailed();
        socket.loadCallback = null;
      }
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, false);
    }
    int status = WebSocket.NO_FLAGS;
  }
  
  @Override
  public final void onFailure()
  {
    // A failure is handled exactly like a disconnect.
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
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, false);
    }
    int status = WebSocket.NO_FLAGS;
  }
  
  @Override
  public final void onTextMessage(String message)
  {
    try
    {
      this.socket.handleMessage(message);
    }
    catch (Throwable th)
    {
      // Throwable is caught here and in onConnected, while the disconnect and failure paths catch
      // only Exception.
      CrashReporter.instance.logError(th, true);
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
        // A successful connect is the only path that calls onSuccesfull.
        callback.onSuccesfull();
        socket.loadCallback = null;
      }
    }
    catch (Throwable th)
    {
      CrashReporter.instance.logError(th, true);
    }
  }
}
