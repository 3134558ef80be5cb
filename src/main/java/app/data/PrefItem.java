package app.data;

import android.content.SharedPreferences;

/**
 * One SharedPreferences value. Long values are stored as longs, everything else as strings.
 */
public class PrefItem<T> {
    private final SharedPreferences prefs;
    private final String key;
    private final T defaultValue;

    public PrefItem(SharedPreferences prefs, String key, T defaultValue) {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The stored value, else the default.
     */
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = prefs.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public void set(T value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void clear() {
        prefs.edit().remove(key).apply();
    }
}
