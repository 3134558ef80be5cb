/*
 * Rewrites requests whose URI matches a configured pattern into a new request aimed at that
 * pattern's target URI, then continues the chain with it. A pattern matches on scheme, authority,
 * a leading run of path segments and the presence of its query names, and the first match in list
 * order wins. mergeUri builds the target's query from the request's own parameters, minus the ones
 * the pattern names, plus the target's own. Where a name appears in both the request and the
 * target, the request's value wins.
 */
package app.route;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedirectInterceptor implements Interceptor {

    /**
     * Each pair holds a pattern and its target. The list is filled by iterating a HashMap, so its
     * order follows HashMap iteration, not the caller's insertion order.
     */
    private ArrayList<Pair<Uri, Uri>> redirects = new ArrayList<>();

    public RedirectInterceptor(HashMap<String, String> redirects) {
        if (null != redirects && redirects.size() > 0) {
            for (Map.Entry<String, String> entry : redirects.entrySet()) {
                this.redirects.add(toPair(entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public boolean intercept(Chain chain) {
        final RouteRequest request = chain.request();
        if (request == null) {
            return false;
        }
        // A URI-less request or one that no pattern matches is routed once as it is; a false result
        // or exception from the redirected attempt falls back to routing the original request.
        if (request.getUri() == null || redirect(request) == request || !redirectAndProceed(chain, request)) {
            return chain.proceed(request);
        }
        return true;
    }

    /**
     * An exception from later interceptors or from the activity start is printed and becomes
     * false, which makes intercept fall back to the original request.
     */
    private boolean redirectAndProceed(Chain chain, RouteRequest request) {
        boolean res;
        try {
            RouteRequest redirectRequest = redirect(request);
            res = chain.proceed(redirectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Returns the same instance when no pattern matches, which intercept tests with ==. A match
     * gives a new request that carries only the context and the merged URI, so the original's
     * extras, flags, options and params are not carried over.
     */
    RouteRequest redirect(RouteRequest request) {
        RouteRequest result = request;
        Pair<Uri, Uri> redirect = findRedirect(request);

        if (redirect != null) {
            Uri uri = mergeUri(request.getUri(), redirect);
            result = new RouteRequest(request.getContext(), uri);
        }

        return result;
    }

    private Pair<Uri, Uri> findRedirect(RouteRequest request) {
        Uri requestUri = request.getUri();
        for (Pair<Uri, Uri> redirect : redirects) {
            if (matches(requestUri, redirect.first)) {
                return redirect;
            }
        }
        return null;
    }

    private boolean matches(Uri requestUri, Uri redirectUri) {
        final String requestScheme = requestUri.getScheme();
        final String redirectScheme = redirectUri.getScheme();
        if (!TextUtils.equals(requestScheme, redirectScheme)) {
            return false;
        }

        final String requestHost = requestUri.getAuthority();
        final String redirectHost = redirectUri.getAuthority();
        if (!TextUtils.equals(requestHost, redirectHost)) {
            return false;
        }

        List<String> requestSegment = requestUri.getPathSegments();
        List<String> redirectSegment = redirectUri.getPathSegments();
        int redirectSize = redirectSegment.size();
        if (requestSegment.size() < redirectSize) {
            return false;
        }
        for (int i = 0; i < redirectSize; i++) {
            if (!TextUtils.equals(requestSegment.get(i), redirectSegment.get(i))) {
                return false;
            }
        }

        // Only the names of the pattern's query parameters are checked; their values in the
        // pattern are ignored.
        return requestUri.getQueryParameterNames().containsAll(redirectUri.getQueryParameterNames());
    }

    private Pair<Uri, Uri> toPair(String redirect, String to) {
        return new Pair<>(Uri.parse(redirect), Uri.parse(to));
    }

    private Uri mergeUri(Uri from, Pair<Uri, Uri> redirect) {
        Set<String> redirectQueryName = redirect.first.getQueryParameterNames();
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.putAll(queryMap(from)); // queryMap from request
        removeParams(queryMap, redirectQueryName); // remove param used in redirect from uri.
        queryMap.putAll(queryMap(redirect.second)); // map params from redirect.
        // set all params from request if existed from route, as though they are user passed ones.
        queryMap.putAll(filterQuery(from, commonParamNames(from, redirect.second)));

        // start integrate uri
        Uri.Builder builder = redirect.second.buildUpon();
        // The target's own query is cleared so parameters come only from queryMap. The target's
        // path and fragment are kept, and the request's fragment is not copied.
        builder.clearQuery();
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            builder = builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * A repeated name keeps only its first decoded value.
     */
    static HashMap<String, String> queryMap(Uri uri) {
        HashMap<String, String> queryMap = new HashMap<>();
        Set<String> queryName = uri.getQueryParameterNames();
        for (String name : queryName) {
            queryMap.put(name, uri.getQueryParameter(name));
        }
        return queryMap;
    }

    /**
     * The LinkedHashSet keeps the names in the request's order.
     */
    static Set<String> commonParamNames(Uri uri, Uri redirect) {
        Set<String> paramNames = new LinkedHashSet<>();
        Set<String> a = uri.getQueryParameterNames();
        Set<String> b = redirect.getQueryParameterNames();
        for (String name : a) {
            if (b.contains(name)) {
                paramNames.add(name);
            }
        }
        return paramNames;
    }

    /**
     * The values come from uri, the request, which is why shared names take the request's value in
     * mergeUri.
     */
    static HashMap<String, String> filterQuery(Uri uri, Set<String> names) {
        HashMap<String, String> queryMap = new HashMap<>();
        HashMap<String, String> params = queryMap(uri);
        for (String name : params.keySet()) {
            if (names.contains(name)) {
                queryMap.put(name, params.get(name));
            }
        }
        return queryMap;
    }

    private void removeParams(HashMap<String, String> map, Set<String> names) {
        for (String name : names) {
            map.remove(name);
        }
    }
}
