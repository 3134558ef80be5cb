/*
 * Reads a URI's query parameters into a name-to-value map and returns them as typed values with
 * fallbacks. The interceptors also call parseQuery statically to get the same map. Each typed
 * getter returns the default when the key is missing or its value is empty, and the numeric
 * getters also return it when parsing fails.
 */
package app.route;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

public class QueryParams {
    private HashMap<String, String> params;

    public QueryParams(Uri request) {
        // The map is parsed once here, so every later getter reads this snapshot.
        this.params = parseQuery(request);
    }

    public static HashMap<String, String> parseQuery(Uri uri) {
        HashMap<String, String> map = new HashMap<>();
        // A URI without a query gives an empty map, never null.
        if (!TextUtils.isEmpty(uri.getQuery())) {
            Set<String> keys = uri.getQueryParameterNames();
            for (String key : keys) {
                // For a name that appears more than once, getQueryParameter returns the first
                // decoded value, so later duplicates are dropped.
                map.put(key, uri.getQueryParameter(key));
            }
        }

        return map;
    }

    public String getString(String key) {
        return this.params.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = this.params.get(key);
        if (!TextUtils.isEmpty(value)) {
            // Boolean.parseBoolean ignores case and gives false for anything other than "true", so
            // "yes" returns false, not the default.
            return Boolean.parseBoolean(value);
        } else {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            String value = this.params.get(key);
            if (!TextUtils.isEmpty(value)) {
                // Example: "12" gives 12, while "12.5" or "99999999999" throw
                // NumberFormatException and fall through to the default.
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException nfe) {

        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        try {
            String value = this.params.get(key);
            if (!TextUtils.isEmpty(value)) {
                // The same rule holds here: an out-of-range or non-numeric value gives the
                // default.
                return Long.parseLong(value);
            }
        } catch (NumberFormatException nfe) {

        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        try {
            String value = this.params.get(key);
            if (!TextUtils.isEmpty(value)) {
                // Double.parseDouble also accepts forms such as "1e3" and "NaN".
                return Double.parseDouble(value);
            }
        } catch (NumberFormatException nfe) {

        }
        return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        try {
            String value = this.params.get(key);
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (NumberFormatException nfe) {

        }
        return defaultValue;
    }
}
