/*
 * Wraps one RTMP event code as a no-argument function that can be stored and run later; running it
 * turns the code into a callback on the owner's handler, a log line through handlerHolder, or
 * nothing.
 */
package app.rtmp.event

import com.github.faucamp.simplertmp.RtmpHandler

/**
 * Reports the RTMP event selected by [kind] to the connection's handler.
 */
class RtmpEventNotifier(val owner: RtmpConnection, val kind: Int): () -> Unit {
  /**
   * Event kinds handled by [invoke]
   */
  companion object {
    /**
     * Values 1 to 8 are each used once, so each kind matches exactly one branch in invoke.
     */
    const val MSG_RTMP_CONNECTING = 1
    const val MSG_RTMP_CONNECTED = 8
    const val MSG_RTMP_DISCONNECTED = 4
    const val MSG_HANDSHAKE_FAILED = 3
    const val MSG_ENDPOINT_MALFORMED = 2
    const val MSG_CREATE_STREAM_FAILED = 5
    const val MSG_CONNECT_REJECTED = 7
    const val MSG_RTMP_RECONNECTING = 6
  }

  override
  fun invoke(): Unit = with (owner) {
    when (kind) {
      // The three state events cast handlerHolder.handler to RtmpHandler, so a handler of another
      // type throws ClassCastException here.
      MSG_RTMP_CONNECTED       -> (handlerHolder.handler as RtmpHandler).notifyRtmpConnected("Connected")
      MSG_RTMP_CONNECTING      -> (handlerHolder.handler as RtmpHandler).notifyRtmpConnecting("Connecting")
      MSG_RTMP_DISCONNECTED    -> (handlerHolder.handler as RtmpHandler).notifyRtmpDisconnected("disconnected")
      // These events are not reported
      MSG_CREATE_STREAM_FAILED -> {}
      MSG_CONNECT_REJECTED     -> {}
      // Code 0 logs the same message as a malformed endpoint; any code outside 0 to 8, such as 9,
      // reaches else instead.
      0, MSG_ENDPOINT_MALFORMED -> handlerHolder.log("Endpoint malformed, should be: rtmp://ip:port/appname/streamname")
      MSG_HANDSHAKE_FAILED     -> handlerHolder.log("Handshake failed")
      MSG_RTMP_RECONNECTING    -> {}
      else                     -> handlerHolder.log("No response from server")
    }
  }
  /**
   * Always creates a notifier of kind MSG_RTMP_CONNECTING.
   */
  constructor(owner: RtmpConnection, text: String): this(owner, MSG_RTMP_CONNECTING) {

  }
}
