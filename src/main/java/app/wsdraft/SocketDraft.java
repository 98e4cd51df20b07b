/*
 * Implements the client side of RFC 6455 over byte buffers. createHandshake builds the upgrade
 * request and stores a fresh random key, and acceptHandshake later checks the server's response
 * against that key. createBinaryFrame and translateFrame encode and decode frames. The instance
 * keeps state: secKey ties the two handshake calls together and incomplete carries a partial frame
 * between translateFrame calls, so one instance serves one connection at a time and reset must run
 * before reuse.
 */
package app.wsdraft;

import app.error.FrameException;
import app.error.MessageTooLargeException;
import app.error.ProtocolErrorException;
import app.wsframe.BinarySocketFrame;
import app.wsframe.DataFrame;
import app.wsframe.SocketFrame;

import android.util.Base64;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The RFC 6455 protocol: the client's opening handshake and the frame codec.
 */
public class SocketDraft {

    /**
     * The fixed GUID from RFC 6455 that is appended to the key before hashing; it must match the
     * server's value byte for byte.
     */
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /** Largest frame payload accepted from the peer. */
    public static final int MAX_FRAME_SIZE = 16 * 1024 * 1024;

    private static final SecureRandom random = new SecureRandom();

    /** The Sec-WebSocket-Key of the last handshake made. */
    public String secKey;
    /** Bytes of a frame that has not fully arrived yet. */
    private ByteBuffer incomplete;

    /**
     * The HTTP upgrade request for the URI, ending with the blank line.
     */
    public ByteBuffer createHandshake(URI uri) {
        // 16 random bytes encode to a 24-character Base64 key; NO_WRAP keeps it on one line so the
        // header line is not broken.
        byte[] keyBytes = new byte[16];
        random.nextBytes(keyBytes);
        secKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
        // The raw path and query keep their percent-encoding, so the request line uses the URI as
        // given; an empty path becomes a single slash.
        String path = uri.getRawPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        int port = uri.getPort();
        String host = uri.getHost() + (port != -1 ? ":" + port : "");
        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(host).append("\r\n");
        request.append("Upgrade: websocket\r\n");
        request.append("Connection: Upgrade\r\n");
        request.append("Sec-WebSocket-Key: ").append(secKey).append("\r\n");
        request.append("Sec-WebSocket-Version: 13\r\n");
        request.append("\r\n");
        // The request is plain ASCII and ends with an empty line after the headers.
        return ByteBuffer.wrap(request.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * True when the server's response head (status line and headers) accepts the upgrade.
     */
    public boolean acceptHandshake(String responseHead) {
        // The head passed in ends with CRLF CRLF, and split drops the trailing empty strings.
        String[] lines = responseHead.split("\r\n");
        if (lines.length == 0) {
            return false;
        }
        String[] status = lines[0].split(" ");
        // For a status line such as HTTP/1.1 101 Switching Protocols, the second space-separated
        // token must be exactly 101.
        if (status.length < 2 || !"101".equals(status[1])) {
            return false;
        }
        String accept = null;
        boolean upgrade = false;
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Lines with no colon, or with a colon at the start, are not headers and are skipped.
            if (colon <= 0) {
                continue;
            }
            String name = lines[i].substring(0, colon).trim();
            String value = lines[i].substring(colon + 1).trim();
            // Header names match without regard to case; when a header repeats, its last value
            // wins.
            if ("Sec-WebSocket-Accept".equalsIgnoreCase(name)) {
                accept = value;
            } else if ("Upgrade".equalsIgnoreCase(name)) {
                upgrade = "websocket".equalsIgnoreCase(value);
            }
        }
        // Accepts only when Upgrade is websocket and the Accept value equals the one derived from
        // the key this instance sent.
        return upgrade && accept != null && accept.equals(expectedAccept(secKey));
    }

    public static String expectedAccept(String key) {
        try {
            // The SHA-1 of key plus GUID, Base64-encoded, is what a conforming server returns in
            // Sec-WebSocket-Accept; any failure to get the digest becomes an unchecked exception.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((key + GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The frame's bytes on the wire, masked with a random key when masked is set.
     */
    public ByteBuffer createBinaryFrame(SocketFrame frame) {
        // Works on a duplicate so the frame's payload position is not consumed and the same frame
        // can be encoded again.
        ByteBuffer data = frame.payload.duplicate();
        int length = data.remaining();
        // The header is 2 bytes, plus an extended length of 2 bytes for 126 to 65535 or 8 bytes
        // beyond that, plus 4 bytes for a mask. A masked 200-byte payload needs 2 + 2 + 4 = 8
        // header bytes, 208 in all.
        int headerSize = 2 + (length <= 125 ? 0 : length <= 0xFFFF ? 2 : 8) + (frame.masked ? 4 : 0);
        ByteBuffer out = ByteBuffer.allocate(headerSize + length);
        // The first byte holds fin in the top bit and the opcode's wire value in the low four
        // bits; the RSV bits stay zero.
        out.put((byte) ((frame.fin ? 0x80 : 0) | SocketFrame.toWire(frame.opcode)));
        int maskBit = frame.masked ? 0x80 : 0;
        if (length <= 125) {
            out.put((byte) (maskBit | length));
        } else if (length <= 0xFFFF) {
            out.put((byte) (maskBit | 126));
            // Lengths are big-endian; the short cast keeps 16 bits, so 65535 goes out as 0xFFFF
            // and the peer reads it back unsigned.
            out.putShort((short) length);
        } else {
            out.put((byte) (maskBit | 127));
            out.putLong(length);
        }
        if (frame.masked) {
            byte[] mask = new byte[4];
            // A new random mask is made for each frame; payload byte i is XORed with mask byte i
            // mod 4.
            random.nextBytes(mask);
            out.put(mask);
            for (int i = 0; i < length; i++) {
                out.put((byte) (data.get() ^ mask[i % 4]));
            }
        } else {
            out.put(data);
        }
        // The flip lets the writer read the frame from its start.
        out.flip();
        return out;
    }

    /**
     * Reads every whole frame from the bytes received, keeping a partial one for the next call.
     */
    public List<SocketFrame> translateFrame(ByteBuffer received) throws FrameException {
        ByteBuffer buffer = received;
        if (incomplete != null) {
            // Leftover bytes come first, so a frame split across reads is joined in order: 3
            // leftover bytes and 10 new ones give a 13-byte buffer read from the start.
            ByteBuffer joined = ByteBuffer.allocate(incomplete.remaining() + received.remaining());
            joined.put(incomplete);
            joined.put(received);
            joined.flip();
            buffer = joined;
            incomplete = null;
        }
        List<SocketFrame> frames = new ArrayList<>();
        while (buffer.hasRemaining()) {
            // The mark lets a frame with missing bytes be rewound, since readFrame may already
            // have consumed its header.
            buffer.mark();
            SocketFrame frame = readFrame(buffer);
            if (frame == null) {
                buffer.reset();
                // The unread tail is copied into its own buffer, so it no longer depends on
                // received once this call returns.
                incomplete = ByteBuffer.allocate(buffer.remaining());
                incomplete.put(buffer);
                incomplete.flip();
                break;
            }
            frames.add(frame);
        }
        return frames;
    }

    /** One frame from the buffer, or null when its bytes have not all arrived. */
    private SocketFrame readFrame(ByteBuffer buffer) throws FrameException {
        // Every null return leaves the buffer partly read, and translateFrame resets it to the
        // mark.
        if (buffer.remaining() < 2) {
            return null;
        }
        int b1 = buffer.get() & 0xFF;
        int b2 = buffer.get() & 0xFF;
        // The RSV bits must be zero because the handshake asks for no extensions.
        if ((b1 & 0x70) != 0) {
            throw new ProtocolErrorException("bad rsv " + ((b1 & 0x70) >> 4));
        }
        int opcode = SocketFrame.fromWire(b1 & 0x0F);
        if (opcode == -1) {
            throw new ProtocolErrorException("Unknown opcode " + (b1 & 0x0F));
        }
        boolean masked = (b2 & 0x80) != 0;
        // A value from 0 to 125 is the payload size itself; 126 and 127 announce a 16-bit or
        // 64-bit length that follows.
        long length = b2 & 0x7F;
        if (length == 126) {
            if (buffer.remaining() < 2) {
                return null;
            }
            length = buffer.getShort() & 0xFFFF;
        } else if (length == 127) {
            if (buffer.remaining() < 8) {
                return null;
            }
            length = buffer.getLong();
        }
        // A 64-bit length with its top bit set reads as negative and is rejected just like one
        // over 16 MiB, which also keeps the later int cast in range.
        if (length < 0 || length > MAX_FRAME_SIZE) {
            throw new MessageTooLargeException("Payload limit reached.", MAX_FRAME_SIZE);
        }
        byte[] mask = null;
        if (masked) {
            if (buffer.remaining() < 4) {
                return null;
            }
            mask = new byte[4];
            buffer.get(mask);
        }
        if (buffer.remaining() < length) {
            return null;
        }
        byte[] payload = new byte[(int) length];
        buffer.get(payload);
        // When the peer sent a mask, it is undone in place, byte i with mask byte i mod 4.
        if (mask != null) {
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
        }
        SocketFrame frame;
        // The frame class follows the opcode, and text frames get kind 2.
        if (opcode == SocketFrame.BINARY) {
            frame = new BinarySocketFrame(opcode, 0);
        } else if (opcode == SocketFrame.TEXT) {
            frame = new DataFrame(opcode, 2);
        } else {
            frame = new SocketFrame(opcode, 0);
        }
        frame.fin = (b1 & 0x80) != 0;
        frame.masked = masked;
        frame.payload = ByteBuffer.wrap(payload);
        // Control and binary frames are checked here, but text frames are not, so a fragment that
        // ends in the middle of a character is not rejected before the whole message is decoded.
        if (frame.isControl() || opcode == SocketFrame.BINARY) {
            frame.validate();
        }
        return frame;
    }

    /** Clears the state of a previous connection. */
    public void reset() {
        // Both fields belong to one connection; without this, a leftover partial frame would be
        // put in front of the next connection's first bytes.
        incomplete = null;
        secKey = null;
    }
}
