/*
 * Types into FeedBackActivity's body, reads the remaining-count label, and taps the title bar's
 * right button. It then checks the toast, whether the screen finished, and what CreditBackend
 * recorded. Backend counts are taken before each test and compared as differences, so entries
 * already in the feedback list do not matter.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.backend.CreditBackend;

/**
 * Feedback typed with its remaining count, checked, sent to the backend, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private FeedBackActivity feedback;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        feedback = AppDriver.start(FeedBackActivity.class);
    }

    /**
     * The label updates as soon as setText runs and is read right away. With a 300 limit, six
     * characters read 294, three spaces read 297, 301 characters read -1 and 300 read 0.
     */
    private String remainingAfterTyping(String text) {
        ((EditText) feedback.findViewById(R.id.feedback_body)).setText(text);
        return ((TextView) feedback.findViewById(R.id.tv_feedback_content_length)).getText().toString();
    }

    /**
     * Checking the button label first makes a changed title bar fail here rather than clicking
     * something else.
     */
    private void tapSubmit() {
        TextView submit = feedback.findViewById(R.id.tvRightBtn);
        assertEquals("提交", submit.getText().toString());
        submit.performClick();
    }

    /**
     * Builds a string of count copies of one character, used to hit the length limit exactly.
     */
    private static String chars(int count) {
        char[] text = new char[count];
        Arrays.fill(text, '好');
        return new String(text);
    }

    @Test
    public void typedFeedbackIsSentAndScreenCloses() {
        int before = CreditBackend.feedbacks().size();
        assertEquals("剩余294字", remainingAfterTyping("定位不够准确"));
        tapSubmit();

        assertTrue("sent", AppDriver.waitFor(feedback::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, CreditBackend.feedbacks().size());
        assertEquals("定位不够准确", CreditBackend.feedbacks().get(before).get("content"));
    }

    @Test
    public void emptyAndOverLongFeedbackIsRefusedThreeHundredIsSent() {
        int before = CreditBackend.feedbacks().size();
        // Spaces count toward the length, yet blank text is still refused on submit.
        assertEquals("剩余297字", remainingAfterTyping("   "));
        tapSubmit();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        assertEquals("剩余-1字", remainingAfterTyping(chars(301)));
        tapSubmit();
        assertEquals("反馈内容不能超过300字", ShadowToast.getTextOfLatestToast());
        // The full 300 ms wait lets any late send or finish show up before the test asserts that
        // neither happened.
        AppDriver.waitFor(() -> false, 300);
        assertFalse(feedback.isFinishing());
        assertEquals(before, CreditBackend.feedbacks().size());

        // Exactly 300 is accepted, so the limit is inclusive.
        assertEquals("剩余0字", remainingAfterTyping(chars(300)));
        tapSubmit();
        assertTrue("300 is within the limit", AppDriver.waitFor(feedback::isFinishing, 5000));
    }
}
