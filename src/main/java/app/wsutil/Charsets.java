package app.wsutil;

import app.error.FrameException;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the socket frames. Malformed UTF-8 is reported, never replaced.
 */
public final class Charsets {

    public static final CodingErrorAction codingErrorAction = CodingErrorAction.REPORT;

    private Charsets() {
    }

    /**
     * Decodes the remaining bytes of the buffer as UTF-8 without moving its position. A payload
     * that is not valid UTF-8 throws a FrameException with close code 1007.
     */
    public static String decodeUtf8(ByteBuffer bytes) throws FrameException {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(codingErrorAction);
        decoder.onUnmappableCharacter(codingErrorAction);
        try {
            return decoder.decode(bytes.duplicate()).toString();
        } catch (CharacterCodingException e) {
            throw new FrameException(e);
        }
    }
}
