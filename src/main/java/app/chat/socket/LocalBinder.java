/*
 * Binder that gives a bound client the WebSocket instance it was built with, exposed as a final
 * field.
 */
package app.chat.socket;

import android.os.Binder;

import com.mobile.eris.socket.WebSocket;

public final class LocalBinder
  extends Binder
{
  public final WebSocket socket;
  
  public LocalBinder(WebSocket socket)
  {
    this.socket = socket;
  }
}
