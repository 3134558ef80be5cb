package app.cache.core;

/**
 * Turns stored text into its encrypted form and back, for entries whose request asks for it.
 */
public interface CacheConverter {
    String encrypt(String data);

    String decrypt(String encryptData);
}
