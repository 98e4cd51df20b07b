/*
 * Exposes a single public static untyped HashMap shared across the process.
 */
package app.base;

import java.util.HashMap;

public abstract class Registry {
    public static final HashMap entries = new HashMap();
}
