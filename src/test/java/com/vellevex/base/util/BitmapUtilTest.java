/*
 * Checks under Robolectric that BitmapUtil.toJpegBytes returns JPEG data and recycles the bitmap
 * only when its second argument is true.
 */
package com.vellevex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void jpegBytesAndOptionalRecycle() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        byte[] jpeg = BitmapUtil.toJpegBytes(bitmap, false);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so these two bytes show the output is a
        // JPEG.
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        assertFalse(bitmap.isRecycled());
        BitmapUtil.toJpegBytes(bitmap, true);
        assertTrue(bitmap.isRecycled());
    }
}
