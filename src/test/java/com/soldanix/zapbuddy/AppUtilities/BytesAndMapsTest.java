package com.soldanix.zapbuddy.AppUtilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.junit.Test;

public class BytesAndMapsTest {

    @Test
    public void longBytesAreBigEndianAndReadBack() {
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, LongBytes.toBytes(0x0102030405060708L));
        for (long value : new long[]{0L, -1L, 1234567890123L, Long.MIN_VALUE, Long.MAX_VALUE}) {
            assertEquals(value, ByteBuffer.wrap(LongBytes.toBytes(value)).getLong());
        }
        byte[] buffer = new byte[12];
        assertEquals(8, LongBytes.writeLong(buffer, 3, -2L));
        assertEquals(-2L, ByteBuffer.wrap(buffer, 3, 8).getLong());
        assertEquals(0, buffer[2]);
        assertEquals(0, buffer[11]);
    }

    @Test
    public void keyIsFoundByItsValue() {
        HashMap<String, String> map = new HashMap<>();
        map.put("+15550001", "groupA");
        map.put("+15550002", "groupB");
        assertEquals("+15550002", MapUtils.getKeyByValue(map, "groupB"));
        assertNull(MapUtils.getKeyByValue(map, "groupC"));
    }
}
