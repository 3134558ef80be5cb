/*
 * Checks how URLs are opened from the application context. An ad's http jump URL opens the
 * web-view screen with the URL and no title. An approute main URI with a tabTo query resolves
 * through the manifest to the main screen, with a tab extra and flags that reuse an existing
 * instance. openUrlWithTitle passes a title along. An empty URL, a foreign scheme and a bare main
 * route return false and start nothing.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quatatec.credit.activity.BaseWebViewActivity;
import com.quatatec.credit.activity.MainActivity;
import com.quatatec.credit.info.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's URLs open the web page or, through the manifest's filter, the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void adLinkOpensWebPageAndTabLinkOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        AdInfo ad = new AdInfo();
        ad.jumpUrl = "http://127.0.0.1:18116/pages/ad.html";
        ad.openUrl(app);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ad.jumpUrl, web.getStringExtra("url"));
        assertFalse(web.hasExtra("title"));

        // The tabTo query value arrives as the tab extra on the started intent.
        assertTrue(UrlRouter.getInstance().openUrl(app, "approute://approute.example/main?tabTo=mine"));
        Intent main = shadowOf(app).getNextStartedActivity();
        // The intent is resolved instead of read by class name, because the route reaches the main
        // screen through the manifest's intent filter.
        ResolveInfo target = app.getPackageManager().resolveActivity(main, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        assertEquals("mine", main.getStringExtra("tab"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                main.getFlags());
        // Each open started exactly one activity, so the queue is now empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void titleEmptyAndForeignUrls() {
        Application app = RuntimeEnvironment.getApplication();
        UrlRouter router = UrlRouter.getInstance();
        assertTrue(router.openUrlWithTitle(app, "https://a.example/p", "隐私政策"));
        assertEquals("隐私政策", shadowOf(app).getNextStartedActivity().getStringExtra("title"));

        assertFalse(router.openUrl(app, ""));
        assertFalse(router.openUrl(app, "walletapp://wallet.example/main?tabTo=mine"));
        // A route URI to a path not listed for bundle args, without tab/pop, ends with false.
        assertFalse(router.openUrl(app, "approute://approute.example/main"));
        // None of the three refused URLs may have started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
