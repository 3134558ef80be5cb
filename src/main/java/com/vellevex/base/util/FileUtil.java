/*
 * File and folder helpers: choosing cache and app folders with a fallback to internal storage,
 * hashing a file's content, and creating or deleting files and folder trees. Each method reports
 * failure its own way. getFileMd5 returns null, deleteDir ignores failures, and ensureFile and
 * deleteFile throw FileNotFoundException with the absolute path.
 */
package com.vellevex.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * The external cache dir when external storage is mounted, else the internal cache dir.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // dir is the fallback in both cases.
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * The app's external files dir, else its internal files dir.
     */
    public static File getAppDir(Context context) {
        // getExternalFilesDir returns null when external storage is not available, hence the
        // fallback.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Upper-case hex MD5 of the file's content; null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two upper-case hex digits per byte: 0x0A becomes "0A", and the 16-byte MD5
                // digest gives a 32-character string.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            // Runs on every path, and covers the case where in is still null because the file
            // could not be opened.
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion;
        // children go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // The result of delete is ignored, so anything left behind is not reported.
        file.delete();
    }

    /**
     * Creates the parent folders and the file when missing.
     */
    public static void ensureFile(File file) throws FileNotFoundException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
        } catch (IOException e) {
            // An IOException from createNewFile becomes a FileNotFoundException, the only checked
            // exception the method declares.
            throw new FileNotFoundException(file.getAbsolutePath());
        }
    }

    /**
     * Deletes the file when it exists; throws when it exists and cannot be deleted.
     */
    public static void deleteFile(File file) throws FileNotFoundException {
        if (file.exists() && !file.delete()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
    }
}
