package androidx.constraintlayout.motion.widget;

/**
 * Shared arithmetic that the game renderers call: a part of a whole, scaled.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * part / whole of scale, truncated: a(25, 50, 360f) is 180. Also used to keep an aspect ratio,
     * as a(height, width, newWidth).
     */
    public static int a(float part, float whole, float scale) {
        return (int) ((part / whole) * scale);
    }

    /**
     * Appends a, b, c and d to sb in that order: A(sb, ",", "tde", ":", "[") adds ",tde:[".
     */
    public static void A(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    /**
     * A builder holding a, b, c, d and e in that order, such as the start of a tag with its
     * height and width.
     */
    public static StringBuilder w(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /** a, b and c joined in that order: r("09", ":0", 5) is "09:05". */
    public static String r(String a, String b, int c) {
        return a + b + c;
    }

    /** a, b, c and d joined in that order, such as a text and its original in a small font tag. */
    public static String C(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /** a to e joined in that order, such as a font tag's opening, its colour and its text. */
    public static String t(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /** a, b, c and d joined in that order, such as an address and its query values. */
    public static String s(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /** a, width, b and height joined in that order: j(640, 480, "Invalid size: ", "x") is "Invalid size: 640x480". */
    public static String j(int width, int height, String a, String b) {
        return a + width + b + height;
    }

    /**
     * The GL location of the uniform named by sb with index + offset appended, in program:
     * d(0, 2, new StringBuilder("inputImageTexture"), program) looks up "inputImageTexture2".
     */
    public static int d(int index, int offset, StringBuilder sb, int program) {
        sb.append(index + offset);
        return android.opengl.GLES20.glGetUniformLocation(program, sb.toString());
    }
}
