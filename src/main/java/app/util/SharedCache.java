/*
 * Gives subclasses one static map and one static lock object, shared process-wide.
 */
package app.util;

import app.base.ScreenHost;

import java.util.HashMap;

public abstract class SharedCache implements ScreenHost {
    public static final HashMap entries = new HashMap();
    public static final Object lock = new Object();
}
