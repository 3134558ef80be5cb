/*
 * Tests the third step of the credit check when the backend refuses the report. order logs in and
 * creates an order, PayTask's test switch makes the payment succeed, and pay builds the
 * credit-check activity with the order id and an amount, chooses a payment row and presses the
 * detect button. The test then watches the backend stub's last createCreditReport request and the
 * latest toast. Finally it recreates the activity and expects the request to be sent again.
 * tearDown resets the payment switch afterwards.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.activity.OrderListActivityTest;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.backend.CreditBackend;

/** The credit check's step three: a report the backend refuses (the order is not paid there) keeps the step open. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @After
    public void tearDown() {
        // setPaidForTest is called on the class, so the flag outlives this test; resetting it
        // keeps later tests' payments unpaid.
        PayTask.setPaidForTest(false);
    }

    @Test
    public void reportRefusedStaysOnStepThree() {
        String orderId = order("13800001422", "440305199512240027");
        // Set before pay, so the payment started by btnDetect already sees a paid result.
        PayTask.setPaidForTest(true);
        ActivityController<CreditDetectActivity> controller = pay(orderId);
        CreditDetectActivity detect = controller.get();
        // The wait ends only when the latest report request carries this order's id, not merely
        // when some request exists.
        assertTrue(AppDriver.waitFor(() -> CreditBackend.lastRequest("createCreditReport") != null
                && orderId.equals(CreditBackend.lastRequest("createCreditReport").get("orderId")), 5000));
        assertTrue(AppDriver.waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // An unfinished activity with no next started activity is how the test sees step three
        // kept open after the refusal.
        assertFalse(detect.isFinishing());
        assertNull(shadowOf(detect).getNextStartedActivity());

        // Recreated on step three, it asks again for the same order's report.
        Map<String, Object> first = CreditBackend.lastRequest("createCreditReport");
        // The first request's map was kept so it can be compared by reference; a new request is
        // noticed even though its orderId is the same.
        controller.recreate();
        assertTrue(AppDriver.waitFor(() -> CreditBackend.lastRequest("createCreditReport") != first, 5000));
        assertEquals(orderId, CreditBackend.lastRequest("createCreditReport").get("orderId"));
    }

    private static String order(String phone, String idCard) {
        OrderListActivityTest.logIn(phone);
        return OrderListActivityTest.createOrder("孙八", idCard, phone);
    }

    /** Opens the payment step as an unpaid order row does, picks Alipay and pays. */
    private static ActivityController<CreditDetectActivity> pay(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditDetectActivity.class);
        intent.putExtra(CreditDetectActivity.EXTRA_ORDER_ID, orderId);
        intent.putExtra(CreditDetectActivity.EXTRA_MONEY, 19.9);
        // setup() runs the activity through to resumed, so its views exist before the clicks
        // below.
        ActivityController<CreditDetectActivity> controller = Robolectric.buildActivity(CreditDetectActivity.class, intent).setup();
        controller.get().findViewById(R.id.llZfbPay).performClick();
        controller.get().findViewById(R.id.btnDetect).performClick();
        return controller;
    }
}
