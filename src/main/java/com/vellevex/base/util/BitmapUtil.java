/*
 * Compresses a Bitmap to full-quality JPEG bytes and can recycle the bitmap afterwards.
 */
package com.vellevex.base.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static byte[] toJpegBytes(Bitmap bitmap, boolean recycleOnSuccess) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] result = baos.toByteArray();
			// Recycling comes after the bytes are copied out; if compress throws, the bitmap is
			// not recycled.
			if (recycleOnSuccess) {
				bitmap.recycle();
			}
			return result;
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
