/*
 * Binder whose only job is to hand the bound BroadcasterService to whoever binds to it.
 */
package R;

import android.os.Binder;

import com.mobile.eris.broadcast.BroadcasterService;

public final class BroadcasterBinder extends Binder
{
    public final BroadcasterService service;

    public BroadcasterBinder(final BroadcasterService service) {
        super();
        this.service = service;
    }
}
