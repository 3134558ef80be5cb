/*
 * Exercises the about screen, which setUp starts fresh after device setup. row finds a
 * TextItemView by id, tapAndCopy clicks a row and returns the text of the clipboard's first item,
 * and tapAndNext clicks a row and returns the next started intent. The single test checks the
 * version label and waits for the update link to arrive. It then checks the copied ids with their
 * toasts and each link's target, in order.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quatatec.credit.view.TextItemView;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceIdUtils;

/**
 * The about screen's version, copied ids, update link, feedback and the two agreement pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Built from the credit.base.url system property, so the expected link follows the base the
     * build sets; an unset property makes it begin with null.
     */
    private static final String APK_URL = System.getProperty("credit.base.url") + "files/app-1.1.9.apk";

    private AboutActivity about;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        about = AppDriver.start(AboutActivity.class);
    }

    private TextItemView row(int id) {
        return about.findViewById(id);
    }

    private String tapAndCopy(int id) {
        row(id).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent tapAndNext(int id) {
        row(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void showsVersionCopiesIdsAndOpensLinks() {
        assertEquals("定位助手-V1.1.8", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        // The update link arrives asynchronously, so the row's description is polled for up to
        // 5000 ms before the link is tapped.
        assertTrue("update link from versionInfo",
                AppDriver.waitFor(() -> APK_URL.equals(row(R.id.tvVersionUpdate).getDesc()), 5000));
        // The loaded support id is also kept in the app_data preferences under wx_id.
        assertEquals("support_wx_001", about.getSharedPreferences("app_data", Context.MODE_PRIVATE)
                .getString("wx_id", null));
        assertTrue(AppDriver.texts(about).contains(DeviceIdUtils.getDeviceId()));

        assertEquals(DeviceIdUtils.getDeviceId(), tapAndCopy(R.id.userId));
        assertEquals("你的用户ID复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("support_wx_001", tapAndCopy(R.id.wxId));
        assertEquals("客服微信复制成功", ShadowToast.getTextOfLatestToast());

        // The update row opens a VIEW intent on the APK URL itself instead of a screen inside the
        // app.
        Intent update = tapAndNext(R.id.tvVersionUpdate);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(APK_URL, update.getDataString());

        assertEquals(FeedBackActivity.class.getName(), tapAndNext(R.id.tivFeedback).getComponent().getClassName());

        Intent policy = tapAndNext(R.id.tivPolicy);
        assertEquals(BaseWebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://appsite.example/yinsixieyi", policy.getStringExtra("url"));
        assertEquals("隐私政策", policy.getStringExtra("title"));
        Intent protocol = tapAndNext(R.id.tivProtocol);
        assertEquals("http://appsite.example/yonghuxieyi", protocol.getStringExtra("url"));
        assertEquals("用户协议", protocol.getStringExtra("title"));
        // Starting the web screen with the same intent shows the title text on the page.
        BaseWebViewActivity page = AppDriver.start(BaseWebViewActivity.class, protocol);
        assertTrue(AppDriver.texts(page).contains("用户协议"));
    }
}
