/*
 * Holds one app's route table (path to Activity class), its scheme, host and default intent
 * action, and a list of interceptors, and runs each request through those interceptors before
 * starting an Activity. A built-in interceptor at index 0 rejects requests whose URI has a
 * different scheme or host. RealChain walks the list from the highest index down, so interceptors
 * added later run first and the built-in check runs last. When the index drops below zero,
 * startActivity builds and fires the Intent. Builder supplies defaults for scheme, host and
 * action.
 */
package app.route;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Router {
    /**
     * The map is public and mutable, so changes made after build affect later lookups.
     */
    public HashMap<String, Class> routes = new HashMap<>();
    private ArrayList<Interceptor> interceptors = new ArrayList<>();
    public String scheme;
    public String host;
    public String defaultAction;

    private Router(Builder builder) {
        interceptors.add(new Interceptor() {
            @Override
            public boolean intercept(Chain chain) {
                Uri uri = chain.request().getUri();
                // A path-only request has no URI yet and passes; it gets this router's base URL
                // later in resolveUri.
                if (null == uri || isRouterUri(uri)) {
                    return chain.proceed(chain.request());
                }

                return false;
            }
        });
        // The builder's map and list are copied, so changing the Builder after build does not
        // affect this router.
        routes.putAll(builder.routes);
        interceptors.addAll(builder.interceptors);
        defaultAction = builder.action;
        scheme = builder.scheme;
        host = builder.host;
    }

    protected String baseUrl() {
        return scheme + "://" + host;
    }

    public HashMap<String, Class> getRoutes() {
        return routes;
    }

    public ArrayList<Interceptor> getInterceptors() {
        return interceptors;
    }

    public void route(RouteRequest request, ResultDispatcher resultDispatcher) {
        resultDispatcher.dispatch(new RealChain(interceptors.size() - 1, request));
    }

    public boolean open(RouteRequest request) {
        // Example: with interceptors [check, A, B], proceed on chain 2 calls B with chain 1, B's
        // proceed calls A with chain 0, A's proceed calls check with chain -1, and check's proceed
        // starts the activity.
        return (new RealChain(interceptors.size() - 1, request)).proceed(request);
    }

    public class RealChain implements Interceptor.Chain {
        /**
         * This is the index of the interceptor that this chain's proceed calls. Each proceed makes
         * a new chain one lower, so an interceptor can proceed more than once, and each call runs
         * the rest of the list again.
         */
        private int index;
        private RouteRequest currentRequest;

        public RealChain(int index, RouteRequest request) {
            this.index = index;
            this.currentRequest = request;
        }

        @Override
        public RouteRequest request() {
            return currentRequest;
        }

        @Override
        public boolean proceed(RouteRequest request) {
            boolean result;
            if (index >= 0) {
                RealChain chain = new RealChain(index - 1, request);
                Interceptor interceptor = interceptors.get(index);
                result = interceptor.intercept(chain);
            } else {
                // resolveUri runs first, so startActivity always sees a non-null URI and a
                // resolved request code.
                result = startActivity(request.resolveUri(Router.this));
            }

            return result;
        }
    }

    private final boolean startActivity(RouteRequest request) {
        Intent intent;
        // Routes are keyed by the request's path, the first path segment.
        if (this.routes.containsKey(request.getPath())) {
            intent = new Intent(request.getContext(), this.routes.get(request.getPath()));
        } else {
            // no registered activity: fall back to the default action
            intent = new Intent(this.defaultAction);
            Log.i("Route", "path: " + request.getUri().getPath());
        }

        // Setting the flags replaces every flag already on the intent; -1 leaves them untouched.
        if (request.getFlags() != -1) {
            intent.setFlags(request.getFlags());
        }
        if (null != request.getExtras()) {
            intent.putExtras(request.getExtras());
        }

        // The full resolved URI, including its query and fragment, is sent as the intent data.
        intent.setData(request.getUri());

        boolean success = false;
        try {
            // Only an Activity context can start for a result or with options. Other contexts get
            // FLAG_ACTIVITY_NEW_TASK, and in that branch the options and request code are not
            // used.
            if (request.getContext() instanceof Activity) {
                Activity activity = (Activity) request.getContext();
                if (request.getOptions() != null) {
                    if (request.getNeedsResult()) {
                        ActivityCompat.startActivityForResult(activity, intent, request.getRequestCode(), request.getOptions().toBundle());
                    } else {
                        ActivityCompat.startActivity(activity, intent, request.getOptions().toBundle());
                    }
                } else {
                    if (request.getNeedsResult()) {
                        activity.startActivityForResult(intent, request.getRequestCode());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                request.getContext().startActivity(intent);
            }
            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public static final class Builder {
        private HashMap<String, Class> routes = new HashMap<>();
        private ArrayList<Interceptor> interceptors = new ArrayList<>();
        /**
         * These defaults apply unless setSchemeInfo replaces all three.
         */
        private String action = "android.intent.action.walletapp";
        private String scheme = "walletapp";
        private String host = "wallet.example";

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addRoute(String path, Class activity) {
            routes.put(path, activity);
            return this;
        }

        public Builder addRoutes(HashMap<String, Class> routes) {
            this.routes.putAll(routes);
            return this;
        }

        /**
         * All three values are required together; an empty one throws NullPointerException.
         */
        public Builder setSchemeInfo(String scheme, String host, String action) {
            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host) || TextUtils.isEmpty(action)) {
                throw new NullPointerException("scheme info cannot null");
            }

            this.scheme = scheme;
            this.host = host;
            this.action = action;
            return this;
        }

        public Router build() {
            return new Router(this);
        }
    }

    /**
     * Compares the host, not the authority, so a port in the URI is ignored. Both comparisons are
     * case-sensitive.
     */
    public boolean isRouterUri(Uri uri) {
        return TextUtils.equals(scheme, uri.getScheme()) &&
                TextUtils.equals(host, uri.getHost());
    }
}
