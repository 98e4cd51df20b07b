package net.midezo.yasea;

import android.os.Handler;

/**
 * Hands the recorder's events to its listener on the thread that created the handler.
 */
public class SrsRecordHandler extends Handler {
}
