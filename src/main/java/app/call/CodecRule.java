/*
 * Holds a codec's captured SDP attribute lines and the payload type they use.
 */
package app.call;

public final class CodecRule {

    public int payloadType;
    public String rtpLines;

}
