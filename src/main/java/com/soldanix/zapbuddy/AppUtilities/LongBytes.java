/*
 * Writes a long as eight big-endian bytes, either into a new array or at an offset in an existing
 * buffer.
 */
package com.soldanix.zapbuddy.AppUtilities;

public class LongBytes {
    public static byte[] toBytes(long value) {
        byte[] b = new byte[8];
        LongBytes.writeLong(b, 0, value);
        return b;
    }
    /**
     * 0x0102030405060708 at offset 0 gives bytes 01 through 08. The last index is written first,
     * so a buffer with fewer than offset + 8 bytes throws before any byte changes. Returns 8, the
     * count written.
     */
    public static int writeLong(byte buffer[], int offset, long value) {
        buffer[offset + 7] = (byte) value;
        buffer[offset + 6] = (byte) (value >> 8);
        buffer[offset + 5] = (byte) (value >> 16);
        buffer[offset + 4] = (byte) (value >> 24);
        buffer[offset + 3] = (byte) (value >> 32);
        buffer[offset + 2] = (byte) (value >> 40);
        buffer[offset + 1] = (byte) (value >> 48);
        buffer[offset] = (byte) (value >> 56);
        return 8;
    }
}
