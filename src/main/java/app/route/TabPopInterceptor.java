/*
 * Handles the popTo and tabTo query parameters. It sends a separate request, with clear-top and
 * single-top flags, to the named page for popTo, or to main with a tab extra for tabTo, and strips
 * that parameter from the original URI. The original request is then routed as well, unless its
 * path is pop or tab. Requests without either parameter, or with an empty value, pass through
 * unchanged.
 */
package app.route;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class TabPopInterceptor implements Interceptor {
    private static final String POP_TO = "popTo";
    private static final String TAB_TO = "tabTo";
    private static final String TAB = "tab";
    private static final String POP = "pop";
    private static final String MAIN = "main";

    @Override
    public boolean intercept(Chain chain) {
        final RouteRequest request = chain.request();
        if (request == null) {
            return false;
        }
        if (request.getUri() != null) {
            return handleTabPop(chain, request);
        }

        return chain.proceed(request);
    }

    private boolean handleTabPop(Chain chain, final RouteRequest request) {
        boolean res;
        Uri uri = request.getUri();
        HashMap<String, String> params = QueryParams.parseQuery(uri);

        String key = null;
        String path = null;
        String value = null;
        String tabName = null;
        // popTo wins when both are present, and only one of them is handled per request.
        if (params.containsKey(POP_TO)) {
            value = params.get(POP_TO);
            path = value;
            key = POP_TO;
        } else if (params.containsKey(TAB_TO)) {
            tabName = params.get(TAB_TO);
            value = tabName;
            path = MAIN;
            key = TAB_TO;
        }

        if (TextUtils.isEmpty(value)) {
            return chain.proceed(request);
        }

        final RouteRequest tabRequest = new RouteRequest(request.getContext(), path);
        Bundle bundle = new Bundle();
        // For popTo, tabName is null, so the tab extra holds null.
        bundle.putString(TAB, tabName);
        tabRequest.setExtras(bundle);
        // The flags replace any the target would otherwise get.
        tabRequest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // remove the handled key from the original request's uri
        params.remove(key);
        StringBuffer stringBuffer = new StringBuffer();
        // Rebuilding the URI drops the port, user info and fragment, and writes the remaining
        // query re-encoded in HashMap order.
        stringBuffer.append(uri.getScheme()).append("://")
                .append(uri.getHost()).append(uri.getPath())
                .append(RouteRequest.buildQuery(params));
        // This changes the caller's request object in place.
        request.setUri(Uri.parse(stringBuffer.toString()));

        // tabRequest has no URI, so resolveUri later builds one from the router's base URL and the
        // path.
        res = chain.proceed(tabRequest);

        if (!TextUtils.equals(POP, request.getPath()) && !TextUtils.equals(TAB, request.getPath())) {
            // also route the original request unless it targets pop or tab itself
            chain.proceed(request);
        }

        // Only the tab or pop request's result is returned; the outcome of routing the original is
        // discarded.
        return res;
    }

}
