/*
 * Exposes one static CopyOnWriteArrayList, so iteration stays valid while other threads modify it.
 */
package service.registry;

import java.util.concurrent.CopyOnWriteArrayList;

import app.base.ResourceInit;

public final class ListenerRegistry extends ResourceInit {

    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

}
