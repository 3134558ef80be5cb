/*
 * Derives a device id as the Base64 text of an MD5 hash over a UUID string. The UUID's high half
 * is the hash of a build-derived digit string. Its low half is the hash of ANDROID_ID or, failing
 * that, of Build.SERIAL or a fixed word. The same device and build properties give the same id on
 * every call.
 */
package app.util;

import android.os.Build;
import android.provider.Settings;

import com.vellevex.base.util.Base64Util;
import com.vellevex.encrypt.EncryptUtil;
import com.quatatec.credit.app.App;

import java.util.UUID;

public class DeviceIdUtils {
    public static String getDeviceId() {
        UUID uuid = null;
        final String androidId = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Nine characters: "35" followed by the last digit of each of seven Build string lengths;
        // for example, a BOARD of 12 characters adds "2".
        final String buildDigits = ("35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10));
        // For this one ANDROID_ID value, or none, Build.SERIAL is used instead; if reading it
        // fails, the fixed string "serial" is hashed.
        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
            uuid = new UUID(buildDigits.hashCode(), androidId.hashCode());
        }
        if (uuid == null) {
            try {
                String serial = Build.class.getField("SERIAL").get(null).toString();
                return Base64Util.encode(EncryptUtil.md5(new UUID(buildDigits.hashCode(), serial.hashCode()).toString().getBytes()));
            } catch (Exception e) {
                uuid = new UUID(buildDigits.hashCode(), "serial".hashCode());
            }
        }
        return Base64Util.encode(EncryptUtil.md5(uuid.toString().getBytes()));
    }
}
