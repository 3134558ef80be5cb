/*
 * Holds a process-wide map from a key to a Router and sends URL strings to the matching Router.
 * navigate parses the URL, requires exactly two path segments and looks up the router by the first
 * one. With a ResultDispatcher it routes and returns true; without one it opens the request and
 * returns that result. register has to be called before navigate, which throws when the map is
 * empty.
 */
package app.route;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Navigator {
    /**
     * The map is synchronized so register and lookups can come from different threads; registering
     * an existing key replaces its router.
     */
    private static Map<String, Router> registry =
            Collections.synchronizedMap(new HashMap<String, Router>());

    public static void register(String domain, Router router) {
        if (!TextUtils.isEmpty(domain) && router != null) {
            registry.put(domain, router);
        }
    }

    public static boolean navigate(Context context, String url, ResultDispatcher resultDispatcher) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        if (registry.size() <= 0) {
            throw new RuntimeException("路由未注册");
        }

        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 2) {
            String schema = pathSegments.get(0);
            Router router = registry.get(schema);
            if (router != null) {
                if (resultDispatcher != null) {
                    router.route(new RouteRequest(context, uri), resultDispatcher);
                    // This is true once routing has run, whatever the outcome; the real result
                    // reaches the dispatcher's callback.
                    return true;
                } else {
                    return router.open(new RouteRequest(context, uri));
                }
            }
        }

        return false;
    }

    public static Router findRouter(String domain) {
        if (registry.containsKey(domain)) {
            return registry.get(domain);
        }

        return null;
    }
}
