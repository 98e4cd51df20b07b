package app.wsframe;

import app.error.FrameException;
import app.error.ProtocolErrorException;
import app.wsutil.Charsets;

import java.nio.ByteBuffer;

/**
 * One WebSocket frame (RFC 6455): its opcode, the fin and mask flags and the payload.
 * Opcodes are numbered from 1: 1 continuation, 2 text, 3 binary, 4 ping, 5 pong, 6 close.
 */
public class SocketFrame {

    public static final int CONTINUOUS = 1;
    public static final int TEXT = 2;
    public static final int BINARY = 3;
    public static final int PING = 4;
    public static final int PONG = 5;
    public static final int CLOSING = 6;

    public final int opcode;
    /** Variant given by the creator: 0 plain data, 2 text data. It changes nothing on the wire. */
    public final int kind;
    public boolean fin = true;
    public boolean masked;
    public ByteBuffer payload = ByteBuffer.allocate(0);

    public SocketFrame(int opcode, int kind) {
        this.opcode = opcode;
        this.kind = kind;
    }

    public boolean isControl() {
        return opcode == PING || opcode == PONG || opcode == CLOSING;
    }

    /**
     * Control frames must be final and carry at most 125 bytes; a text frame must hold UTF-8.
     */
    public void validate() throws FrameException {
        if (isControl()) {
            if (!fin) {
                throw new ProtocolErrorException("Control frame can't have fin==false set");
            }
            if (payload.remaining() > 125) {
                throw new ProtocolErrorException("Control frame payload too big");
            }
        }
        if (opcode == TEXT) {
            Charsets.decodeUtf8(payload);
        }
    }

    /** The wire value of an opcode (RFC 6455, 5.2). */
    public static int toWire(int opcode) {
        switch (opcode) {
            case CONTINUOUS: return 0x0;
            case TEXT: return 0x1;
            case BINARY: return 0x2;
            case CLOSING: return 0x8;
            case PING: return 0x9;
            case PONG: return 0xA;
            default: throw new IllegalArgumentException("Don't know how to handle opcode " + opcode);
        }
    }

    /** The opcode of a wire value, or -1 for an unknown one. */
    public static int fromWire(int value) {
        switch (value) {
            case 0x0: return CONTINUOUS;
            case 0x1: return TEXT;
            case 0x2: return BINARY;
            case 0x8: return CLOSING;
            case 0x9: return PING;
            case 0xA: return PONG;
            default: return -1;
        }
    }
}
