/*
 * AES encryption and MD5 hashing with the standard Java crypto classes. initJni must run before
 * blockChainAes, because it sets the shared static key that every encrypt and decrypt call uses;
 * later calls return at once. Encrypted output is a fresh 16-byte IV followed by the cipher text,
 * and decryption reads the IV back from that same place.
 */
package com.vellevex.encrypt;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and MD5 in plain Java. initJni sets up the AES key once, derived from the app's package
 * name; blockChainAes is AES/CBC with a random IV written in front of the cipher text.
 */
public class EncryptUtil {
    private static final int MODE_ENCRYPT = 0;
    private static final int IV_LENGTH = 16;

    /**
     * Null until initJni runs; until then blockChainAes fails at cipher.init and throws
     * IllegalStateException.
     */
    private static SecretKeySpec key;

    public static synchronized void initJni(Context context) {
        if (key != null) {
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            // The first 16 bytes of the SHA-256 digest form a 128-bit AES key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * mode 0 encrypts, mode 1 decrypts.
     */
    public static byte[] blockChainAes(byte[] data, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == MODE_ENCRYPT) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(data);
                // Example: 20 bytes of data pad to 32 bytes of cipher text, so the result is 48
                // bytes, with the IV in bytes 0 to 15.
                byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
                System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
                return result;
            } else {
                // Any mode other than 0 decrypts; input shorter than 16 bytes fails when the IV is
                // read, and that error is wrapped like the others.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
                return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalStateException("aes failed", e);
        }
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
