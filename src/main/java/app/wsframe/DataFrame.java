package app.wsframe;

/**
 * A text or binary data frame.
 */
public class DataFrame extends SocketFrame {

    public DataFrame(int opcode, int kind) {
        super(opcode, kind);
    }
}
