/*
 * Thread whose run calls DebugProbesImpl.a() once when started.
 */
package app.debug;

import kotlinx.coroutines.debug.internal.DebugProbesImpl;

public final class DebugThread extends Thread {
    @Override
    public final void run() {
        DebugProbesImpl.a();
    }
}
