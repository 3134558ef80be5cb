package app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, one PrefItem per value.
 */
public class DataStore {
    private static final String PREFS_NAME = "app_data";
    private final SharedPreferences prefs;
    private final Settings settings;

    public DataStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings = new Settings();
    }

    /**
     * The phone number the user logged in with.
     */
    public PrefItem<String> getPhonePref() {
        return new PrefItem<>(prefs, "phone", null);
    }

    /**
     * The user id login returned; logout clears it.
     */
    public PrefItem<String> getUserIdPref() {
        return new PrefItem<>(prefs, "user_id", null);
    }

    public PrefItem<String> versionPref(String defaultValue) {
        return new PrefItem<>(prefs, "version", defaultValue);
    }

    public PrefItem<String> getLastChannel() {
        return new PrefItem<>(prefs, "last_channel", null);
    }

    public PrefItem<String> virtualLocation() {
        return new PrefItem<>(prefs, "virtual_location", null);
    }

    public PrefItem<String> privacyAccepted() {
        return new PrefItem<>(prefs, "privacy_accepted", null);
    }

    public PrefItem<String> userState() {
        return new PrefItem<>(prefs, "user_state", null);
    }

    /**
     * The earliest time of the next update check.
     */
    public PrefItem<Long> updateCheckTime(Long defaultValue) {
        return new PrefItem<>(prefs, "update_check_time", defaultValue);
    }

    public Settings getSettings() {
        return settings;
    }

    public class Settings {
        public void saveWxId(String wxId) {
            new PrefItem<String>(prefs, "wx_id", null).set(wxId);
        }
    }
}
