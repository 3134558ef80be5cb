/*
 * Checks that Base64Util gives the same text as the JDK's standard Base64 encoder and decodes it
 * back, for every prefix of a sample. It also checks decoding of input with leading whitespace and
 * of null.
 */
package com.vellevex.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Base64;

public class Base64UtilTest {

    @Test
    public void encodesAndDecodesLikeStandardBase64() {
        byte[] data = {(byte) 0xff, (byte) 0x80, 0, 1, 127};
        // Lengths 0 to 5 give every remainder of length mod 3 twice, so each padding case is
        // compared. The 0xff and 0x80 bytes make sure bytes with the high bit set are not handled
        // as negative numbers.
        for (int length = 0; length <= data.length; length++) {
            byte[] part = java.util.Arrays.copyOf(data, length);
            String encoded = Base64Util.encode(part);
            assertEquals(Base64.getEncoder().encodeToString(part), encoded);
            assertArrayEquals(part, Base64Util.decode(encoded));
        }
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0x80, 0}, Base64Util.decode(" \n/4AA"));
        assertArrayEquals(new byte[0], Base64Util.decode(null));
    }
}
