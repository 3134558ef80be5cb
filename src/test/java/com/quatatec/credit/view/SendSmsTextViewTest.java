package com.quatatec.credit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatatec.location.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTextViewTest {

    @Test
    public void countsDownResetsAndReleases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SendSmsTextView view = new SendSmsTextView(activity);
        view.setText("获取验证码");
        final int[] finished = new int[1];
        Runnable onFinished = new Runnable() {
            @Override
            public void run() {
                finished[0]++;
            }
        };
        view.startCountdown(onFinished);
        assertFalse(view.isEnabled());
        assertEquals("60秒后重新获取", view.getText().toString());
        AppDriver.pass(1000);
        assertEquals("59秒后重新获取", view.getText().toString());
        view.startCountdown(onFinished);
        assertEquals("60秒后重新获取", view.getText().toString());
        AppDriver.pass(60 * 1000);
        assertEquals("获取验证码", view.getText().toString());
        assertTrue(view.isEnabled());
        assertEquals(1, finished[0]);

        view.startCountdown(onFinished);
        view.reset();
        AppDriver.pass(61 * 1000);
        assertEquals("获取验证码", view.getText().toString());
        assertEquals(1, finished[0]);

        view.startCountdown(onFinished);
        view.release();
        AppDriver.pass(61 * 1000);
        assertEquals("60秒后重新获取", view.getText().toString());
        assertEquals(1, finished[0]);
    }
}
