/*
 * Checks OrderListActivity against CreditBackend: rows for the stored user's orders, taps routed
 * by pay status, and the error, retry and empty states. The public static helpers logIn and
 * createOrder are also used by ReportDetailActivityTest. createOrder runs step one of
 * CreditDetectActivity for real and reads the new order id from the first row of a fresh order
 * list, so logIn must run before it. Each test logs in with its own phone number, keeping every
 * user's list to its own orders.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quatatec.credit.app.App;
import com.quatatec.credit.info.OrderItem;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;
import com.vellevex.adapter.HolderListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.CreditBackend;

/** The logged-in user's orders, paid rows open the report, unpaid rows the payment step. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @Test
    public void listsOrdersPaidOpensReportUnpaidOpensPayment() {
        logIn("13800001301");
        String orderId = createOrder("张三", "110101199003074514", "13800001301");

        OrderListActivity orders = AppDriver.start(OrderListActivity.class);
        ListView list = orders.findViewById(R.id.lvOrders);
        // Waiting for exactly one row confirms that only the order made above is listed.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 1, 5000));
        String texts = AppDriver.texts(list);
        assertTrue(texts, texts.contains("张三") && texts.contains("待支付"));
        list.getChildAt(0).performClick();
        // The unpaid row starts CreditDetectActivity with the order id and the amount, read from
        // the intent without running it.
        Intent payment = shadowOf(orders).getNextStartedActivity();
        assertEquals(CreditDetectActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(orderId, payment.getStringExtra(CreditDetectActivity.EXTRA_ORDER_ID));
        // The amount is a double, compared within 0.001.
        assertEquals(19.9, payment.getDoubleExtra(CreditDetectActivity.EXTRA_MONEY, 0), 0.001);

        CreditBackend.markPaid(orderId);
        // A new list screen is started after markPaid, so the row is loaded again with its new
        // status.
        OrderListActivity again = AppDriver.start(OrderListActivity.class);
        ListView paidList = again.findViewById(R.id.lvOrders);
        assertTrue(AppDriver.waitFor(() -> paidList.getChildCount() == 1
                && AppDriver.texts(paidList).contains("支付成功"), 5000));
        paidList.getChildAt(0).performClick();
        Intent report = shadowOf(again).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(orderId, report.getStringExtra(ReportDetailActivity.EXTRA_ORDER_ID));
    }

    @Test
    public void errorRetriesThenEmpty() {
        OrderListActivity orders = AppDriver.start(OrderListActivity.class);
        // With no one logged in, the list shows its retry text and a login toast.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(orders).contains("重新加载"), 5000));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        logIn("13800001302");
        // Logging in and then retrying gives an empty list instead of the error.
        clickText(orders, "重新加载");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(orders).contains("暂无数据"), 5000));
        // After another 600 ms the retry text is still gone, so the empty state holds.
        AppDriver.pass(600);
        String texts = AppDriver.texts(orders);
        assertTrue(texts, !texts.contains("重新加载"));
        assertEquals(0, ((ListView) orders.findViewById(R.id.lvOrders)).getAdapter().getCount());
    }

    /** Logs in as LoginActivity leaves it: phone and the user id the stand-in gives that phone. */
    public static void logIn(String phone) {
        // These two prefs are what the tests treat as being logged in.
        App.getDataStore().getPhonePref().set(phone);
        App.getDataStore().getUserIdPref().set(CreditBackend.userIdFor(phone));
    }

    /** Runs step one of the credit check as a user would; returns the order id it created. */
    public static String createOrder(String name, String idCard, String phone) {
        CreditDetectActivity detect = AppDriver.start(CreditDetectActivity.class);
        ((EditText) detect.findViewById(R.id.etName)).setText(name);
        ((EditText) detect.findViewById(R.id.etIdCard)).setText(idCard);
        ((EditText) detect.findViewById(R.id.etPhone)).setText(phone);
        detect.findViewById(R.id.btnNext).performClick();
        // The step-two fragment appears only after the order is created, so its tag marks that
        // point.
        assertTrue("order created", AppDriver.waitFor(() -> detect.getSupportFragmentManager()
                .findFragmentByTag(CreditDetectActivity.FRAGMENT_TWO_TAG) != null, 5000));
        OrderListActivity orders = AppDriver.start(OrderListActivity.class);
        ListView list = orders.findViewById(R.id.lvOrders);
        // The result is not checked; if the list stays empty, getItem(0) below throws.
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        // Row 0 is this order because the caller's user has no other orders.
        return ((OrderItem) ((HolderListAdapter) list.getAdapter()).getItem(0).content).orderId;
    }

    /**
     * Clicks the first view whose text contains text; it throws if none is found.
     */
    private static void clickText(android.app.Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
