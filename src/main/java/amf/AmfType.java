package amf;

/**
 * The AMF0 type markers, the byte written before each value.
 */
public enum AmfType {
    NUMBER(0x00),
    BOOLEAN(0x01),
    STRING(0x02),
    OBJECT(0x03),
    NULL(0x05),
    UNDEFINED(0x06),
    MAP(0x08),
    OBJECT_END(0x09),
    ARRAY(0x0A),
    DATE(0x0B),
    LONG_STRING(0x0C),
    UNSUPPORTED(0x0D),
    XML_DOCUMENT(0x0F);

    public final int mark;

    AmfType(int mark) {
        this.mark = mark;
    }

    /** The type of a marker byte, or null for one that AMF0 does not define. */
    public static AmfType valueOf(int code) {
        for (AmfType type : values()) {
            if (type.mark == code) {
                return type;
            }
        }
        return null;
    }
}
