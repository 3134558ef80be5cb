/*
 * Converts between bytes and standard Base64 text with '=' padding. encode packs every three bytes
 * into a 24-bit int and emits four 6-bit indexes into ALPHABET, then pads a one- or two-byte tail.
 * decode runs decodeInto, which reverses this through sixBitValue into an in-memory stream, and
 * returns an empty array for null input or an IOException.
 */
package com.vellevex.base.util;

import app.log.CrashLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Util {

    /**
     * The index of each character is its 6-bit value, so sixBitValue must stay the exact inverse
     * of this table.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] data) {
        int start = 0;
        int len = data.length;
        StringBuffer buf = new StringBuffer(data.length * 3 / 2);

        int end = len - 3;
        int i = start;

        // Runs while at least three bytes remain, so after the loop zero, one or two bytes are
        // left.
        while (i <= end) {
            int d = ((((int)data[i]) & 0x0ff) << 16) | ((((int)data[i+1]) & 0x0ff) << 8) | (((int)data[i+2]) & 0x0ff);

            buf.append(ALPHABET[(d >> 18) & 0x3f]);
            buf.append(ALPHABET[(d >> 12) & 0x3f]);
            buf.append(ALPHABET[(d >> 6) & 0x3f]);
            buf.append(ALPHABET[d & 0x3f]);

            i += 3;
        }

        // Two leftover bytes fill 16 of the 24 bits; for 0x4D,0x61, d is 0x4D6100, giving indexes
        // 19, 22 and 4, so "TWE=".
        if (i == start + len - 2) {
            int d = ((((int)data[i]) & 0x0ff) << 16) | ((((int)data[i+1]) & 255) << 8);

            buf.append(ALPHABET[(d >> 18) & 0x3f]);
            buf.append(ALPHABET[(d >> 12) & 0x3f]);
            buf.append(ALPHABET[(d >> 6) & 0x3f]);
            buf.append("=");
        } else if (i == start + len - 1) {
            int d = (((int)data[i]) & 0x0ff) << 16;

            buf.append(ALPHABET[(d >> 18) & 0x3f]);
            buf.append(ALPHABET[(d >> 12) & 0x3f]);
            buf.append("==");
        }

        return buf.toString();
	}
	
	public static byte[] decode(String s) {
        if (s == null) return "".getBytes();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] rslt = "".getBytes();
        try {
            decodeInto(s, bos);
            rslt = bos.toByteArray();
        } catch (IOException ex) {
        	CrashLogger.report(ex);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                	CrashLogger.report(ex);
                }
            }
        }
        return rslt;
	}

    private static int sixBitValue(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        if (c >= 'a' && c <= 'z')
            return c - 'a' + 26;
        if (c >= '0' && c <= '9')
            return c - '0' + 26 + 26;
        switch(c) {
        case '+':
            return 62;
        case '/':
            return 63;
        case '=':
            // Padding counts as zero so the group still sums, and decodeInto stops before writing
            // the bytes it stands for.
            return 0;
        default:
            // This unchecked exception is not caught by decode, which handles only IOException.
            throw new RuntimeException("unexpected code: " + c);
        }
    }

    private static void decodeInto(String s, OutputStream os) throws IOException {
        int end = s.length();
        int i = 0;

        while (true) {
            // whitespace is skipped before every 4-character group
            while (i < end && s.charAt(i) <= ' ')
                i++;

            if (i == end) break;

            // For "TWE=", this sums 19<<18, 22<<12, 4<<6 and 0 into 0x4D6100.
            int d = (sixBitValue(s.charAt(i)) << 18) + (sixBitValue(s.charAt(i+1)) << 12) + (sixBitValue(s.charAt(i+2)) << 6) + (sixBitValue(s.charAt(i+3)));

            os.write((d >> 16) & 255);
            // A '=' in third place means the group holds one byte; stopping here also ignores any
            // text after the padding.
            if (s.charAt(i+2) == '=') break;

            os.write((d >> 8) & 255);
            if (s.charAt(i+3) == '=') break;

            os.write(d & 255);
            i += 4;
        }
    }
}
