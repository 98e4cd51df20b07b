package net.midezo.yasea;

import android.os.Handler;

/**
 * Hands the encoder's events to its listener on the thread that created the handler.
 */
public class SrsEncodeHandler extends Handler {
}
