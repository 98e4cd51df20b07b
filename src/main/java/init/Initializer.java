package init;

import callbacks.Invoker0;

/**
 * The lazy value's initializer of a TaskHandler made for a task host (kind 23): it points back at
 * that handler (owner) and hands it over on the value's first read.
 */
public final class Initializer implements Invoker0 {
    public final Object owner;
    public final int kind;

    public Initializer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return this.owner;
    }
}
