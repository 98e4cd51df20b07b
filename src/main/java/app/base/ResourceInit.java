package app.base;

import service.registry.ListenerRegistry;

/**
 * Abstract holder with no members; it exists only for the static block below.
 */
public abstract class ResourceInit {
    // Touching the registry here makes sure it is loaded together with this class.
    static {
        Object listeners = ListenerRegistry.listeners;
    }
}
