/*
 * Wraps the native EncryptUtil cipher for strings: encrypt turns the text's bytes into ciphered
 * bytes and then Base64, and decrypt reverses the two steps. Null or empty input passes through
 * unchanged.
 */
package app.util;

import android.text.TextUtils;

import com.vellevex.base.util.Base64Util;
import com.vellevex.encrypt.EncryptUtil;
import com.quatatec.credit.app.App;

import java.util.regex.Pattern;

public class CryptoUtil {
    private static final String TAG = "EncryptAPI";

    public static final void initEncryption() {
        EncryptUtil.initJni(App.getInstance());
    }

    public static String encrypt(String plainText) {
        String encrypted = plainText;
        if (!TextUtils.isEmpty(plainText)) {
            // Mode 0 here and mode 1 in decrypt select the two directions; both sides use the
            // platform default charset.
            byte[] encryptedBytes = EncryptUtil.blockChainAes(plainText.getBytes(), 0);
            encrypted = Base64Util.encode(encryptedBytes);
        }

        return encrypted;
    }

    public static String decrypt(String cipherText) {
        String decrypted = cipherText;
        if (!TextUtils.isEmpty(cipherText)) {
            byte[] decodedInput = Base64Util.decode(cipherText);
            byte[] decryptedBytes = EncryptUtil.blockChainAes(decodedInput, 1);
            decrypted = new String(decryptedBytes);
        }

        return decrypted;
    }

    public static boolean isNumeric(String str) {
        // An optional sign followed by any number of digits, so "", "-" and "+12" match but "1.5"
        // does not; str must be non-null.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
