/*
 * Static helpers for audio buffers: they concatenate byte or short arrays, convert between shorts
 * and little-endian byte pairs, and split arrays into fixed-size groups whose last group holds the
 * remainder. None of them keep state.
 */
package net.midezo.yasea;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BufferUtil {

    /**
     * Copies the arrays in argument order into one new array. A null element throws when its
     * length is read.
     */
    public static byte[] joinArray(byte[]... input) {
        int totalLength = 0;
        for (byte[] wrapper :
                input) {
            totalLength = totalLength + wrapper.length;
        }
        byte[] outputArray = new byte[totalLength];
        int mPos = 0;
        for (byte[] wrapper :
                input) {
            System.arraycopy(wrapper, 0, outputArray, mPos, wrapper.length);
            mPos = mPos + wrapper.length;
        }
        return outputArray;
    }

    public static short[] joinArray(short[]... input) {
        int totalLength = 0;
        for (short[] wrapper :
                input) {
            totalLength = totalLength + wrapper.length;
        }
        short[] outputArray = new short[totalLength];
        int mPos = 0;
        for (short[] wrapper :
                input) {
            System.arraycopy(wrapper, 0, outputArray, mPos, wrapper.length);
            mPos = mPos + wrapper.length;
        }
        return outputArray;
    }
    public static byte[] joinArray(List<byte[]> dataList) {
        int totalLength = 0;
        for (byte[] data :
                dataList) {
            totalLength = totalLength + data.length;
        }
        byte[] outputArray = new byte[totalLength];
        int mPos = 0;
        for (byte[] data :
                dataList) {
            System.arraycopy(data, 0, outputArray, mPos, data.length);
            mPos = mPos + data.length;
        }
        return outputArray;
    }

    public static byte[] toByteArray(short[] data) {
        // Allocates exactly two bytes per short, so put never overflows.
        return toByteArray(data, 2 * data.length);
    }

    /**
     * size must be at least 2 × data.length or put throws BufferOverflowException. Extra bytes
     * stay zero. Little-endian order turns 0x1234 into 0x34, 0x12.
     */
    public static byte[] toByteArray(short[] data, int size) {
        byte[] bytes = new byte[size];
        ByteBuffer
                .wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .put(data);
        return bytes;
    }

    public static byte[] subArray(byte[] data, int start, int end) {
        // end is exclusive. An end past the array's length pads the copy with zeros, as
        // copyOfRange does.
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Splits the data into consecutive copies of groupSize bytes, with the remainder last; for
     * example, 10 bytes with a group size of 4 give 4, 4, 2. groupSize must be positive, since
     * with 0 start never advances.
     */
    public static List<byte[]> toByteList(byte[] data, int groupSize) {
        List<byte[]> byteList = new ArrayList<>();
        int endIndex = data.length;
        for (int start = 0; start < endIndex; ) {
            int rest = endIndex - start;
            int currentFrameSize = rest >= groupSize ? groupSize : rest;
            byte[] piece = new byte[currentFrameSize];
            System.arraycopy(data, start, piece, 0, currentFrameSize);
            start = start + currentFrameSize;
            byteList.add(piece);
        }
        return byteList;
    }

    /**
     * Concatenates all chunks, then keeps only the last length bytes; -1 keeps everything.
     */
    public static byte[] toLongArray(List<byte[]> data, int length) {
        byte[] tot = new byte[0];
        for (byte[] temp :
                data) {
            tot = joinArray(tot, temp);
        }
        int finalLen = length == -1 ? tot.length : length;
        // Example: 10 bytes in total with length 4 returns bytes 6 to 9. A length above the total
        // clamps the start to 0 and returns all bytes.
        return Arrays.copyOfRange(tot, (tot.length - finalLen < 0 ? 0 : tot.length - finalLen), tot.length);
    }

    /**
     * Reads size/2 little-endian shorts, so an odd size drops the final byte. data must hold at
     * least that many shorts, or get throws BufferUnderflowException.
     */
    public static short[] toShortArray(byte[] data, int size) {
        short[] shorts = new short[size / 2];
        ByteBuffer
                .wrap(data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(shorts);
        return shorts;
    }

    /**
     * Same grouping as toByteList, applied to shorts; groupSize counts shorts, not bytes.
     */
    public static List<short[]> toShortList(short[] data, int groupSize) {
        List<short[]> shortList = new ArrayList<>();
        int endIndex = data.length;
        for (int start = 0; start < endIndex; ) {
            int rest = endIndex - start;
            int currentFrameSize = rest >= groupSize ? groupSize : rest;
            short[] piece = new short[currentFrameSize];
            System.arraycopy(data, start, piece, 0, currentFrameSize);
            start = start + currentFrameSize;
            shortList.add(piece);
        }
        return shortList;
    }

    /**
     * Gives the same result as toByteArray(data): two little-endian bytes per short.
     */
    public static byte[] toWrappedByteArray(short[] data) {
        byte[] bytes = new byte[data.length * 2];
        ByteBuffer
                .wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .put(data);
        return bytes;
    }
}
