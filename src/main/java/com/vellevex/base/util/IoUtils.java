/*
 * Stream helpers used by the file code: closing quietly, reading a stream into a byte array, and
 * copying a stream into a file, all through an 8 KB buffer. Only writeToFile closes the streams it
 * is given.
 */
package com.vellevex.base.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    /**
     * Chunk size for every read loop in this class.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Private, so the class only offers static helpers.
     */
    private IoUtils() {
    }

    /**
     * Closes the closeable, ignoring null and any exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception, unchecked ones included, is swallowed, so this can run in a
                // finally block without hiding the first failure.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // An empty stream gives an empty array, not null.
        return out.toByteArray();
    }

    /**
     * Copies the stream to file, replacing its content and creating missing parent folders; both
     * streams are closed.
     */
    public static void writeToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Opening without append truncates an existing file before the copy.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            // The output is closed first, then the input, even when the copy failed.
            closeQuietly(out);
            closeQuietly(in);
        }
    }
}
