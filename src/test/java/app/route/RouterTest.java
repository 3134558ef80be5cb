/*
 * Tests Router, which is built with a scheme, a host, a fallback action and path-to-activity
 * routes. Requests pass through the interceptors, last added first, before an activity is started.
 * A URI with the wrong scheme or host is refused. A known path gets an explicit intent. An unknown
 * path gets an implicit intent with the fallback action. Further tests cover request codes taken
 * from the fragment, BundleArgInterceptor, TabPopInterceptor, RedirectInterceptor, Navigator and
 * QueryParams, with each started intent read back from the application shadow.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatatec.credit.activity.AboutActivity;
import com.quatatec.credit.activity.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * A non-activity context, so routes opened from it start plain activities rather than
     * activities for a result.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every router in these tests shares the "wallet" scheme, the "w.example" host, the fallback
     * action and the two routes.
     */
    private Router.Builder builder() {
        return new Router.Builder().setSchemeInfo("wallet", "w.example", "android.intent.action.wallet")
                .addRoute("about", AboutActivity.class).addRoute("feedback", FeedBackActivity.class);
    }

    @Test
    public void chainOrderSchemeCheckAndIntentForm() {
        final StringBuilder order = new StringBuilder();
        Router router = builder().addInterceptor(recorder("a", order)).addInterceptor(recorder("b", order)).build();

        // The first URI has the wrong scheme and the second the wrong host. Both are refused, and
        // no activity is started.
        assertFalse(router.open(new RouteRequest(app, Uri.parse("other://w.example/about"))));
        assertFalse(router.open(new RouteRequest(app, Uri.parse("wallet://x.example/about"))));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Interceptors run last-added first, so "b" comes before "a". Only the first two
        // characters are checked, because the second request appends more.
        assertEquals("ba", order.toString().substring(0, 2));

        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // The parameter with an empty name and the one with an empty value are both dropped,
        // leaving only q=1 in the URI. The extras bundle is copied onto the intent.
        assertTrue(router.open(new RouteRequest(app, "about").addParam("q", "1").addParam("", "x")
                .addParam("e", "").setExtras(extras)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wallet://w.example/about?q=1", intent.getDataString());
        assertEquals("v", intent.getStringExtra("k"));
        // Started from the application context, the intent's flags are exactly
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // Reserved characters in a value are encoded, so the whole string reads back as one
        // parameter.
        assertTrue(router.open(new RouteRequest(app, "about").addParam("q", "a&b=c #d")));
        assertEquals("a&b=c #d", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("q"));

        // An unknown path still opens, as an implicit intent with the fallback action and no
        // component.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/unknown/x"))));
        intent = shadowOf(app).getNextStartedActivity();
        assertNull(intent.getComponent());
        assertEquals("android.intent.action.wallet", intent.getAction());

        try {
            // An empty host is rejected with NullPointerException when the builder is configured.
            new Router.Builder().setSchemeInfo("s", "", "a");
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void fragmentAsksForResultFromActivity() {
        // From a started activity, the router starts the target for a result.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Router router = builder().build();
        // The fragment "12" becomes the request code. The caller's CLEAR_TOP flag is the only
        // flag, since an Activity is the context.
        assertTrue(router.open(new RouteRequest(activity, Uri.parse("wallet://w.example/about#12"))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12, forResult.requestCode);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, forResult.intent.getFlags());

        // A negative or non-numeric fragment gives the request code -1.
        for (String fragment : new String[]{"#-1", "#abc"}) {
            assertTrue(router.open(new RouteRequest(activity, Uri.parse("wallet://w.example/about" + fragment))));
            forResult = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(-1, forResult.requestCode);
        }
    }

    @Test
    public void bundleArgsOnlyForListedPaths() {
        // BundleArgInterceptor receives the list of paths whose query parameters are copied into
        // the extras.
        Router router = builder().addInterceptor(new BundleArgInterceptor(new ArrayList<>(Arrays.asList("about")))).build();
        Bundle old = new Bundle();
        old.putString("old", "1");
        // For a listed path with a query, the decoded parameters replace the request's extras, so
        // "old" is gone.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/about?name=a%20b&n=1")).setExtras(old)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("a b", intent.getStringExtra("name"));
        assertEquals("1", intent.getStringExtra("n"));
        assertFalse(intent.hasExtra("old"));

        // Without a query, the existing extras pass through unchanged.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/about")).setExtras(old)));
        assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("old"));

        // An unlisted path carrying a query is refused, while the same path without a query is
        // routed normally.
        assertFalse(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/feedback?a=1"))));
        assertTrue(router.open(new RouteRequest(app, "feedback")));
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popToWinsOverTabToAndOriginalFollows() {
        Router router = builder().addInterceptor(new TabPopInterceptor()).build();
        // Both popTo and tabTo are present; only popTo is acted on.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/feedback?popTo=about&tabTo=mine&x=1"))));
        // The original route is started first and the pop target second, so the order of the
        // shadow's queue matters.
        Intent original = shadowOf(app).getNextStartedActivity();
        Intent pop = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), pop.getComponent().getClassName());
        assertNull(pop.getStringExtra("tab"));
        // The pop intent carries CLEAR_TOP and no "tab" extra, because popTo takes precedence.
        assertTrue((pop.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(FeedBackActivity.class.getName(), original.getComponent().getClassName());
        Uri data = original.getData();
        // popTo is removed from the original URI, while tabTo and the other parameters are kept.
        assertNull(data.getQueryParameter("popTo"));
        assertEquals("mine", data.getQueryParameter("tabTo"));
        assertEquals("1", data.getQueryParameter("x"));

        // The path "tab" with tabTo is rewritten to "main" with a "tab" extra, and only one intent
        // is started.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/tab?tabTo=home"))));
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals("wallet://w.example/main", tab.getDataString());
        assertEquals("home", tab.getStringExtra("tab"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void redirectMergesQueryAndFallsBack() {
        // Keys are patterns made of scheme, host, a path prefix and an optional query name that
        // must be present; values are the redirect targets.
        HashMap<String, String> redirects = new HashMap<>();
        redirects.put("wallet://w.example/old?from", "wallet://w.example/about?to=t&keep=target");
        redirects.put("wallet://w.example/gone", "wallet://w.example/about?x");
        final boolean[] failFirst = {false};
        // This interceptor is added first, so it runs after RedirectInterceptor and sees the
        // redirected request. Once failFirst is set, it refuses any /about path.
        Router router = builder().addInterceptor(new Interceptor() {
            @Override
            public boolean intercept(Chain chain) {
                if (failFirst[0] && chain.request().getUri().getPath().startsWith("/about")) {
                    return false;
                }
                return chain.proceed(chain.request());
            }
        }).addInterceptor(new RedirectInterceptor(redirects)).build();

        // "/old/x" matches the "/old" prefix and has "from". "from" is removed and the target's
        // "to" is added. The request's keep=mine wins over the target's keep=target, and y is
        // carried over.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/old/x?from=1&keep=mine&y=2"))));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        Uri data = intent.getData();
        assertNull(data.getQueryParameter("from"));
        assertEquals("t", data.getQueryParameter("to"));
        assertEquals("mine", data.getQueryParameter("keep"));
        assertEquals("2", data.getQueryParameter("y"));

        // Without the pattern's query name there is no match; the original path is routed.
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/old?y=2"))));
        assertNull(shadowOf(app).getNextStartedActivity().getComponent());

        // The redirected /about request is now refused, so the router falls back to the original
        // URI. That URI has no route and gets the fallback intent.
        failFirst[0] = true;
        assertTrue(router.open(new RouteRequest(app, Uri.parse("wallet://w.example/gone"))));
        assertEquals("wallet://w.example/gone", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigatorRoutesTwoSegmentUrlsByFirst() {
        // Navigator looks routers up by the first path segment, here "about".
        Navigator.register("about", builder().build());
        final Boolean[] result = {null};
        // The two-segment URL is routed by its first segment, and the whole URL is kept as the
        // intent data.
        assertTrue(Navigator.navigate(app, "wallet://w.example/about/detail?id=3", null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wallet://w.example/about/detail?id=3", intent.getDataString());

        // The wrong scheme fails. ResultDispatcher passes false to the callback, while navigate
        // itself returns true.
        assertTrue(Navigator.navigate(app, "other://w.example/about/detail", new ResultDispatcher(new BooleanCallback() {
            @Override
            public void onResult(boolean res) {
                result[0] = res;
            }
        })));
        assertEquals(Boolean.FALSE, result[0]);
        // A single-segment URL, an unregistered first segment and an empty string all return
        // false.
        assertFalse(Navigator.navigate(app, "wallet://w.example/about", null));
        assertFalse(Navigator.navigate(app, "wallet://w.example/pay/confirm", null));
        assertFalse(Navigator.navigate(app, "", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void queryParamsParsing() {
        QueryParams params = new QueryParams(Uri.parse("w://h/p?b=TRUE&c=yes&i=2.5&l=7&d=1.5&f=x&n=a%20b&n=c"));
        // "TRUE" parses as true regardless of case. "yes" is not true, so the next line gives
        // false despite the default of true.
        assertTrue(params.getBoolean("b", false));
        assertFalse(params.getBoolean("c", true));
        assertTrue(params.getBoolean("missing", true));
        // "2.5" is not an int, so the default 9 is returned. Likewise "x" gives the float default
        // 3.
        assertEquals(9, params.getInt("i", 9));
        assertEquals(7L, params.getLong("l", 0));
        assertEquals(1.5, params.getDouble("d", 0), 0);
        assertEquals(3f, params.getFloat("f", 3f), 0);
        // With the name repeated, getString returns the first value, decoded.
        assertEquals("a b", params.getString("n"));
        assertTrue(QueryParams.parseQuery(Uri.parse("w://h/p")).isEmpty());
    }

    /**
     * Appends its name to the shared order and then passes the request on unchanged.
     */
    private static Interceptor recorder(final String name, final StringBuilder order) {
        return new Interceptor() {
            @Override
            public boolean intercept(Chain chain) {
                order.append(name);
                return chain.proceed(chain.request());
            }
        };
    }
}
