package app.wsframe;

/**
 * A binary data frame.
 */
public class BinarySocketFrame extends DataFrame {

    public BinarySocketFrame(int opcode, int kind) {
        super(opcode, kind);
    }
}
