/*
 * An interceptor that, for requests whose path is in a configured list, copies every query
 * parameter of the URI into a string Bundle and sets it as the request's extras before passing the
 * request on. Requests with no URI pass through unchanged.
 */
package app.route;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BundleArgInterceptor implements Interceptor {

    private ArrayList<String> paths = new ArrayList<>();

    public BundleArgInterceptor(ArrayList<String> paths) {
        if (null != paths && paths.size() > 0) {
            this.paths.addAll(paths);
        }
    }

    @Override
    public boolean intercept(Chain chain) {
        final RouteRequest request = chain.request();
        if (null == request.getUri()) {
            return chain.proceed(request);
        }
        if (paths.contains(request.getPath())) {
            HashMap<String, String> map = QueryParams.parseQuery(request.getUri());

            if (map.size() > 0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                // This replaces any extras the request already had; with no query parameters the
                // existing extras are left alone.
                request.setExtras(bundle);
            }

            return chain.proceed(request);
        }

        // A request with a URI whose path is not listed stops routing here, so no later
        // interceptor runs and no activity is started.
        return false;
    }
}
