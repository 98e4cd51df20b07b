/*
 * Serializable holder for two int values set once in the constructor.
 */
package R;

import java.io.Serializable;

public final class IntPair implements Serializable {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
