/*
 * Converts between byte arrays and hexadecimal text. decodeHex turns each pair of hex digits into
 * one byte and rejects bad input with IllegalArgumentException. encodeHex writes two uppercase
 * digits for each byte.
 */
package app.crypto;

import app.util2.StringMathUtils;

public abstract class HexCodec {
    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static byte[] decodeHex(String hex) {
        char[] chars = hex.toCharArray();
        // Two characters make one byte, so an odd length is rejected before any output is
        // allocated.
        if ((chars.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        } else {
            byte[] out = new byte[chars.length >> 1];
            int pos = 0;
            for(int outIndex = 0; pos < chars.length; ++outIndex) {
                int high = Character.digit(chars[pos], 16);
                if (high == -1) {
                    throw new IllegalArgumentException(StringMathUtils.appendInt(pos, "Illegal hexadecimal character at index "));
                }
                ++pos;
                int low = Character.digit(chars[pos], 16);
                if (low == -1) {
                    throw new IllegalArgumentException(StringMathUtils.appendInt(pos, "Illegal hexadecimal character at index "));
                }
                ++pos;
                // Either case is accepted. For example "A7" gives high 10 and low 7, which is
                // 0xA7, stored as the signed byte -89.
                out[outIndex] = (byte)((high << 4 | low) & 255);
            }
            return out;
        }
    }

    public static String encodeHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes){
            char[] digits = hexDigits;
            // Masking with 0xF after the shift drops the sign bits of a negative byte, so -89
            // yields 'A' and then '7'.
            builder.append(digits[(b >> 4) & 0xF]);
            builder.append(digits[b & 0xF]);
        }
        return builder.toString();
    }
}
