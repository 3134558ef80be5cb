/*
 * Checks that CryptoUtil's encrypt and decrypt round-trip, that the same text encrypts to a
 * different cipher text each time, that empty and null inputs pass through unchanged, and that
 * isNumeric accepts a signed integer but not a decimal.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void aesRoundTripWithFreshCipherTextEmptyPassesThrough() {
        String once = CryptoUtil.encrypt("定位 1");
        assertNotEquals(once, CryptoUtil.encrypt("定位 1"));
        assertEquals("定位 1", CryptoUtil.decrypt(once));
        assertEquals("", CryptoUtil.encrypt(""));
        assertEquals(null, CryptoUtil.decrypt(null));
        assertTrue(CryptoUtil.isNumeric("-12"));
        assertFalse(CryptoUtil.isNumeric("1.2"));
    }
}
