/*
 * Checks ViewUtil's dp and px conversions at xhdpi, where one dp is two pixels, and also checks
 * setViewHidden and toCircleBitmap.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpPxRoundTripAndHiding() {
        Context context = RuntimeEnvironment.getApplication();
        // 10.5 dp times 2 gives 21 px; 21 px back to dp is 10.5, which comes out as 11.
        assertEquals(21, ViewUtil.dp2px(context, 10.5f));
        assertEquals(11, ViewUtil.px2dp(context, 21));
        View view = new View(context);
        ViewUtil.setViewHidden(view, true);
        assertEquals(View.GONE, view.getVisibility());
        ViewUtil.setViewHidden(view, false);
        assertEquals(View.VISIBLE, view.getVisibility());
        // With 3 as the first argument the result is 6 pixels wide, even though the source bitmap
        // is 4 by 2.
        assertEquals(ViewUtil.toCircleBitmap(3, android.graphics.Bitmap.createBitmap(4, 2,
                android.graphics.Bitmap.Config.ARGB_8888)).getWidth(), 6);
    }
}
