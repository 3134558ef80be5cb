/*
 * Checks the orders tab, page 1 of the main screen. The helpers from OrderListActivityTest log in
 * and create an order for the same phone number before the screen opens. The tab then loads that
 * user's orders into its list view, and the test waits up to five seconds for exactly one row. A
 * click on an unpaid row starts the credit check with the order id. A logged-out tab instead shows
 * a retry text, which loads the rows once a login exists. openMain is shared with MyFragmentTest.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.activity.MainActivity;
import com.quatatec.credit.activity.OrderListActivityTest;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The logged-in user's orders in the main screen's orders tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @Test
    public void ordersTabListsUserOrdersUnpaidRowOpensPayment() {
        OrderListActivityTest.logIn("13800001311");
        OrderListActivityTest.createOrder("赵六", "440305199512240027", "13800001311");
        MainActivity main = openMain();
        main.tabGridView.getChildAt(1).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        OrderListFragment tab = (OrderListFragment) main.tabs.get(1).fragment;
        ListView list = tab.getView().findViewById(R.id.lvOrders);
        // The list fills asynchronously, so the child count is polled instead of asserted at once;
        // one row matches the single order created for this phone.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 1, 5000));
        String texts = AppDriver.texts(tab.getView());
        assertTrue(texts, texts.contains("订单列表") && texts.contains("赵六") && texts.contains("待支付"));

        list.getChildAt(0).performClick();
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(CreditDetectActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getStringExtra(CreditDetectActivity.EXTRA_ORDER_ID).startsWith("CQ"));
    }

    @Test
    public void loggedOutTabShowsErrorRetryAfterLoginLoadsRows() {
        MainActivity main = openMain();
        OrderListFragment tab = (OrderListFragment) main.tabs.get(1).fragment;
        // Without a login the tab's load ends in an error view with the retry text and a toast
        // asking the user to log in first.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(tab.getView()).contains("重新加载"), 5000));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        OrderListActivityTest.logIn("13800001312");
        OrderListActivityTest.createOrder("钱七", "440305199512240027", "13800001312");
        ArrayList<View> retry = new ArrayList<>();
        // The retry control is looked up by its visible text, and the first match is clicked.
        tab.getView().findViewsWithText(retry, "重新加载", View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        ListView list = tab.getView().findViewById(R.id.lvOrders);
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 1, 5000));
        assertTrue(AppDriver.texts(list).contains("钱七"));
    }

    /** Opens the main screen as its approute route does. */
    static MainActivity openMain() {
        // Resolving the route intent through the package manager requires the manifest's filter to
        // accept the approute main URI. The explicit class taken from that match is what gets
        // launched, and the route action and data stay on the intent.
        Intent intent = new Intent("android.intent.action.approute", Uri.parse("approute://approute.example/main"));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return AppDriver.start(MainActivity.class, intent);
    }
}
