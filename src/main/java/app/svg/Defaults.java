/*
 * Holds DEFAULT_MODE, which class initialization sets to 0.
 */
package app.svg;

import java.util.LinkedHashMap;

public abstract class Defaults {

    public static final int DEFAULT_MODE;
    static {
        DEFAULT_MODE = 0;
        new LinkedHashMap();
    }
}
