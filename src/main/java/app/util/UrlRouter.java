/*
 * Turns URL strings into screen launches through one shared Router. An http or https URL opens
 * BaseWebViewActivity under the h5 route, with the URL and an optional title in its extras. Any
 * other string is parsed and opened only when the Router accepts it as a URI of this scheme. The
 * Router is built with BundleArgInterceptor for the h5 type and with TabPopInterceptor.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatatec.credit.activity.BaseWebViewActivity;

import app.route.BundleArgInterceptor;
import app.route.RouteRequest;
import app.route.Router;
import app.route.TabPopInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

public class UrlRouter {
    public static final String H5_TYPE = "h5";
    public static final String SCHEME = "approute";
    public static final String HOST = "approute.example";
    public static final String ACTION = "android.intent.action." + SCHEME;

    private Router router;

    private UrlRouter() {
        HashMap<String, Class> routes = new HashMap<>();
        routes.put(H5_TYPE, BaseWebViewActivity.class);

        ArrayList<String> bundleTypes = new ArrayList<>();
        bundleTypes.add(H5_TYPE);
        router = new Router.Builder()
                .setSchemeInfo(SCHEME,HOST,ACTION)
                .addRoutes(routes)
                .addInterceptor(new BundleArgInterceptor(bundleTypes))
                .addInterceptor(new TabPopInterceptor())
                .build();
    }

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built router to other
     * threads.
     */
    private volatile static UrlRouter instance;

    public static UrlRouter getInstance() {
        if (instance == null) {
            synchronized (UrlRouter.class) {
                if (instance == null) {
                    instance = new UrlRouter();
                }
            }
        }
        return instance;
    }

    public boolean openUrlWithTitle(Context context, String url, String title) {
        Boolean success = false;
        // A null or empty URL returns false without building a request.
        if (!TextUtils.isEmpty(url)) {
            RouteRequest req = null;
            if (AppUtils.isHttpUrl(url)) {
                req = new RouteRequest(context,H5_TYPE);
                Bundle bundle = new Bundle();
                // The title extra is left out when null or empty, so the target receives no title
                // key.
                if (title != null && !TextUtils.isEmpty(title)) {
                    bundle.putString("title", title);
                }
                bundle.putString("url", url);
                req.setExtras(bundle);
            } else {
                Uri uri = Uri.parse(url);
                // A non-http string that isRouterUri rejects produces no request, and the method
                // returns false.
                if (router.isRouterUri(uri)) {
                    req = new RouteRequest(context, uri);
                }
            }
            if (req != null) {
                // The result is whatever router.open reports for the request.
                success = router.open(req);
            }
        }
        return success;
    }

    public boolean openUrl(Context context, String url) {
        return openUrlWithTitle(context, url, null);
    }
}
