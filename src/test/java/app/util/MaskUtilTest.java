/*
 * Checks maskNumber: an 11-digit number keeps its first three and last two digits, an already
 * masked number is unchanged, and a 7-digit one is left as is.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskUtilTest {

    @Test
    public void hidesTheMiddleSixDigitsOnce() {
        assertEquals("138******78", MaskUtil.maskNumber("13812345678"));
        assertEquals("138******78", MaskUtil.maskNumber("138******78"));
        assertEquals("1381234", MaskUtil.maskNumber("1381234"));
    }
}
