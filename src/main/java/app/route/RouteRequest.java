/*
 * A mutable description of one navigation. It holds either a URI or a bare path with parameters,
 * plus launch flags, extras, transition options and a request code. Interceptors read it and
 * replace its fields. At the end of the chain resolveUri builds the URI from the router's scheme
 * and host when only a path was given, or reads the request code from the URI fragment. Setters
 * return the instance so calls can be chained.
 */
package app.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

public class RouteRequest {
    private Uri uri;
    /**
     * These are used only when the URI is built from a path; for a request that already has a URI,
     * addParam does not change it.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ActivityOptionsCompat options;
    private String path;
    private Context context;
    private Bundle extras;
    /**
     * -1 means unset: no flags are applied and, for requestCode, no result is requested.
     */
    private int flags = -1;
    private int requestCode = -1;
    /**
     * This is set only by resolveUri.
     */
    private boolean needsResult;

    /**
     * uri must be non-null because getPathSegments is called on it at once.
     */
    public RouteRequest(Context context, Uri uri) {
        this.uri = uri;
        // the path is the first segment: scheme://authority/path/...
        if (this.uri.getPathSegments().size() > 0) {
            this.path = this.uri.getPathSegments().get(0);
        }
        this.context = context;
    }

    /**
     * A path-only request keeps uri null until resolveUri builds it.
     */
    public RouteRequest(Context context, String path) {
        this.path = path;
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Empty keys or values are skipped without notice.
     */
    public RouteRequest addParam(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.params.put(key, value);
        }

        return this;
    }

    public RouteRequest addParams(HashMap<String, String> params) {
        if (null != params && params.size() > 0) {
            this.params.putAll(params);
        }

        return this;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * When the new URI has no path segments, the previous path is kept.
     */
    public RouteRequest setUri(Uri uri) {
        this.uri = uri;
        // the path is the first segment: scheme://authority/path/...
        if (this.uri.getPathSegments().size() > 0) {
            this.path = this.uri.getPathSegments().get(0);
        }
        return this;
    }

    public String getPath() {
        return this.path;
    }

    public int getFlags() {
        return this.flags;
    }

    public RouteRequest setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public ActivityOptionsCompat getOptions() {
        return this.options;
    }

    public RouteRequest setOptions(ActivityOptionsCompat options) {
        this.options = options;
        return this;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public RouteRequest setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    private void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean getNeedsResult() {
        return this.needsResult;
    }

    /**
     * Example: the fragment "#7" gives requestCode 7 and needsResult true, "#-1" leaves
     * needsResult false, and "#abc" is ignored.
     */
    public RouteRequest resolveUri(Router router) {
        if (null != this.uri) {
            final String fragment = this.uri.getFragment();
            if (!TextUtils.isEmpty(fragment)) {
                try {
                    this.requestCode = Integer.parseInt(fragment);
                    if (this.requestCode != -1) {
                        this.needsResult = true;
                    }
                } catch (NumberFormatException nfe) {

                }
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(router.baseUrl()).append("/").append(this.path).append(buildQuery(this.params));
            if (this.requestCode != -1) {
                this.needsResult = true;
                buffer.append("#").append(this.requestCode);
            }
            this.uri = Uri.parse(buffer.toString());
        }
        return this;
    }

    /**
     * Keys and values are appended URI-encoded, in HashMap order. Null or empty input yields an
     * empty string.
     */
    public static String buildQuery(HashMap<String, String> values) {
        String result = "";
        if (values != null && values.size() != 0) {
            StringBuffer sb = new StringBuffer();
            Iterator it = values.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                // An empty buffer marks the first pair, which gets '?' instead of '&'.
                if (TextUtils.isEmpty(sb)) {
                    sb.append("?").append(Uri.encode(key)).append("=").append(Uri.encode(values.get(key)));
                } else {
                    sb.append('&').append(Uri.encode(key)).append("=").append(Uri.encode(values.get(key)));
                }
            }

            result = sb.toString();
        }
        return result;
    }
}
