/*
 * Drives one client WebSocket connection from the handshake to the close. decode first gathers the
 * server's response head until the blank line, then passes the rest of the bytes to the draft. The
 * draft splits them into frames, and processFrame answers pings, ends the connection on a close,
 * or joins and delivers data. Outgoing data is encoded by the draft and only appended to the items
 * queue, which a writer thread drains. readyState moves from NOT_YET_CONNECTED to OPEN after the
 * handshake, to CLOSING once our close frame is queued, and to CLOSED when closeConnection runs;
 * sends throw unless it is OPEN.
 */
package app.wsconn;

import app.error.FrameException;
import app.wsclient.SocketClient;
import app.wsdraft.SocketDraft;
import app.wsframe.BinarySocketFrame;
import app.wsframe.DataFrame;
import app.wsframe.SocketFrame;
import app.wsutil.Charsets;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One WebSocket connection: its state, the handshake, the frames read and the bytes queued for
 * the client's writer thread.
 */
public class SocketConnection {

    public static final int NOT_YET_CONNECTED = 0;
    public static final int OPEN = 1;
    public static final int CLOSING = 2;
    public static final int CLOSED = 3;

    /** Role 1 is the client side, whose frames are masked. */
    public final int role;
    public final SocketDraft draft;
    public final SocketClient client;
    /** Bytes waiting for the writer thread, oldest first. */
    public final LinkedBlockingQueue<ByteBuffer> items = new LinkedBlockingQueue<>();
    /**
     * Volatile so every thread that calls isOpen or send sees the latest state without taking the
     * instance lock.
     */
    public volatile int readyState = NOT_YET_CONNECTED;
    /** When the last frame arrived (System.currentTimeMillis), 0 before any. */
    public volatile long lastMessageTime;

    /**
     * The response head, built one char per byte until the CRLF CRLF that ends it.
     */
    private final StringBuilder handshakeHead = new StringBuilder();
    /**
     * Payload of a fragmented message so far; null when no message is being assembled.
     */
    private ByteArrayOutputStream fragments;
    /**
     * Opcode of that message's first frame, because the frames that follow carry only CONTINUOUS.
     */
    private int fragmentOpcode;

    public SocketConnection(SocketClient client, SocketDraft draft) {
        this.client = client;
        this.draft = draft;
        // The only constructor sets the client role, so every frame this class builds is masked.
        this.role = 1;
    }

    public boolean isOpen() {
        return readyState == OPEN;
    }

    public boolean isClosed() {
        return readyState == CLOSED;
    }

    /** Queues the opening handshake for the URI. */
    public void startHandshake(URI uri) {
        // Drops any partial frame and key left from an earlier connection before a new key is
        // made.
        draft.reset();
        write(draft.createHandshake(uri));
    }

    /** Handles bytes read from the socket: first the handshake response, then frames. */
    public void decode(ByteBuffer received) {
        try {
            if (readyState == NOT_YET_CONNECTED) {
                while (received.hasRemaining()) {
                    // Each byte becomes one char, so the head can be matched against ASCII text.
                    handshakeHead.append((char) (received.get() & 0xFF));
                    int length = handshakeHead.length();
                    // Only the last four chars are checked, so the scan stops exactly at the end
                    // of the head and any bytes after it stay in received for frame decoding.
                    if (length >= 4 && handshakeHead.substring(length - 4).equals("\r\n\r\n")) {
                        if (!draft.acceptHandshake(handshakeHead.toString())) {
                            closeConnection(1002, "draft refuses handshake");
                            return;
                        }
                        readyState = OPEN;
                        client.onConnected();
                        break;
                    }
                    // Caps the head at 16384 chars, so a server that never sends the blank line
                    // ends the connection with 1002 instead of growing the builder without limit.
                    if (length > 16384) {
                        closeConnection(1002, "handshake too long");
                        return;
                    }
                }
                // Reached both when the head is still incomplete and when it ended exactly at the
                // end of this read; in either case there are no frame bytes to decode yet.
                if (!received.hasRemaining()) {
                    return;
                }
            }
            // The draft keeps a trailing partial frame and returns only whole ones, so a frame
            // split across reads is handled on a later call.
            for (SocketFrame frame : draft.translateFrame(received)) {
                processFrame(frame);
            }
        } catch (FrameException e) {
            // A malformed frame is reported and answered with a close that carries the exception's
            // code; frames after it in this read are not processed.
            client.reportError(e);
            close(e.code, e.getMessage());
        }
    }

    private void processFrame(SocketFrame frame) throws FrameException {
        // Any frame counts as activity, control frames included.
        lastMessageTime = System.currentTimeMillis();
        switch (frame.opcode) {
            case SocketFrame.PING: {
                // Echoes the ping's payload in a pong; sendFrames throws once closing has begun,
                // which is why the open check is needed.
                SocketFrame pong = new SocketFrame(SocketFrame.PONG, 0);
                pong.payload = frame.payload;
                pong.masked = role == 1;
                if (isOpen()) {
                    sendFrames(Collections.singletonList(pong));
                }
                return;
            }
            case SocketFrame.PONG:
                return;
            case SocketFrame.CLOSING: {
                int code = 1005;
                if (frame.payload.remaining() >= 2) {
                    // Reads the status code as an unsigned big-endian short at the payload's
                    // position without moving it; with fewer than two bytes the code stays 1005,
                    // meaning none was given.
                    code = frame.payload.getShort(frame.payload.position()) & 0xFFFF;
                }
                // We sent our close first, so this frame is the peer's reply and the connection
                // ends.
                if (readyState == CLOSING) {
                    closeConnection(code, "");
                } else {
                    // The peer started closing, so we reply with its code and then end at once
                    // without waiting. 1005 is sent back as 1000, a code that may go on the wire.
                    close(code == 1005 ? 1000 : code, "");
                    closeConnection(code, "");
                }
                return;
            }
            default:
                break;
        }
        // A message that fits in one data frame goes straight to the client.
        if (frame.opcode != SocketFrame.CONTINUOUS && frame.fin) {
            deliver(frame.opcode, frame.payload);
            return;
        }
        // A non-final text or binary frame starts a message and replaces any message still being
        // assembled; a continuation frame needs one already started.
        if (frame.opcode != SocketFrame.CONTINUOUS) {
            fragments = new ByteArrayOutputStream();
            fragmentOpcode = frame.opcode;
        } else if (fragments == null) {
            throw new app.error.ProtocolErrorException("Continuous frame sequence was not started.");
        }
        // Copies through a duplicate so the frame's payload position is left untouched.
        ByteBuffer part = frame.payload.duplicate();
        byte[] bytes = new byte[part.remaining()];
        part.get(bytes);
        fragments.write(bytes, 0, bytes.length);
        // Example: a text frame with fin=false and 3 bytes, then a continuation with fin=true and
        // 2 bytes, delivers one 5-byte text message and clears the buffer.
        if (frame.fin) {
            ByteBuffer whole = ByteBuffer.wrap(fragments.toByteArray());
            fragments = null;
            deliver(fragmentOpcode, whole);
        }
    }

    private void deliver(int opcode, ByteBuffer payload) throws FrameException {
        if (opcode == SocketFrame.TEXT) {
            // Text is checked as UTF-8 only here, after assembly; bytes that are not valid UTF-8
            // throw a FrameException, which decode turns into a close.
            client.onTextMessage(Charsets.decodeUtf8(payload));
        } else {
            client.onBinaryMessage(payload);
        }
    }

    /** Encodes the frames with the draft and queues them for the writer thread. */
    public void sendFrames(Collection<? extends SocketFrame> frames) {
        if (frames == null) {
            throw new IllegalArgumentException();
        }
        // Throws rather than queueing, so callers must check isOpen first; sends during CLOSING
        // fail too.
        if (!isOpen()) {
            throw new IllegalStateException("WebSocket is not open");
        }
        for (SocketFrame frame : frames) {
            write(draft.createBinaryFrame(frame));
        }
    }

    /** Sends a text message as one frame. */
    public void send(String text) {
        DataFrame frame = new DataFrame(SocketFrame.TEXT, 2);
        frame.payload = ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
        frame.masked = role == 1;
        sendFrames(Collections.singletonList(frame));
    }

    /** Sends bytes as one binary frame. */
    public void send(ByteBuffer bytes) {
        BinarySocketFrame frame = new BinarySocketFrame(SocketFrame.BINARY, 0);
        frame.payload = bytes;
        frame.masked = role == 1;
        List<SocketFrame> list = Collections.singletonList(frame);
        sendFrames(list);
    }

    private void write(ByteBuffer bytes) {
        // The queue is unbounded, so add never blocks; the order of calls here is the order the
        // bytes are queued for the writer.
        items.add(bytes);
    }

    /** Starts the closing handshake with the code, or ends at once when not yet open. */
    public synchronized void close(int code, String reason) {
        // Repeated calls do nothing, so close can be reached from several paths.
        if (readyState == CLOSING || readyState == CLOSED) {
            return;
        }
        if (readyState == OPEN) {
            byte[] text = reason == null ? new byte[0] : reason.getBytes(StandardCharsets.UTF_8);
            // The reason is cut to 123 bytes so the payload stays within the 125-byte limit for
            // control frames: a 200-byte reason gives 2 + 123 = 125.
            ByteBuffer payload = ByteBuffer.allocate(2 + Math.min(text.length, 123));
            // The (short) cast keeps the low 16 bits, written big-endian, so 1000 goes out as
            // 0x03E8.
            payload.putShort((short) code);
            payload.put(text, 0, Math.min(text.length, 123));
            payload.flip();
            SocketFrame frame = new SocketFrame(SocketFrame.CLOSING, 0);
            frame.payload = payload;
            frame.masked = role == 1;
            write(draft.createBinaryFrame(frame));
            // The state stays CLOSING until the peer's close frame or the end of the stream calls
            // closeConnection.
            readyState = CLOSING;
        } else {
            // Before the handshake there is no frame channel, so the connection simply ends.
            closeConnection(code, reason);
        }
    }

    /** Ends the connection: nothing more is read or written, and the client hears of it once. */
    public synchronized void closeConnection(int code, String reason) {
        // The instance lock makes the check and the state change one step, even when two threads
        // end the connection at the same time.
        if (readyState == CLOSED) {
            return;
        }
        readyState = CLOSED;
        client.onConnectionClosed(code, reason);
    }

    /** The end of the stream: the connection is over. */
    public void close() {
        // 1006 is the RFC 6455 code for a connection lost without a close frame.
        closeConnection(1006, "");
    }
}
