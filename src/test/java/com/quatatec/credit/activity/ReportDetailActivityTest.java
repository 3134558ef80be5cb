/*
 * Checks ReportDetailActivity's two ways in: fetching a report by order id from CreditBackend, and
 * showing a ReportInfo handed in through the static setReport. Orders come from
 * OrderListActivityTest's helpers and are opened either from the list or by a direct intent built
 * by byOrder. The assertions read the masked id, credit value, level text and icon, and every list
 * row through rowTexts. setReport is static, so tearDown clears it to keep a handed-in report from
 * reaching the next test.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quatatec.credit.info.ReportInfo;
import com.quatatec.credit.view.TextItemView;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.CreditBackend;

/** The report fetched by order id, behind billing (the test's own markPaid). */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailActivityTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @After
    public void tearDown() {
        ReportDetailActivity.setReport(null);
    }

    @Test
    public void paidOrderRowOpensReportWithLevelAndGroups() {
        OrderListActivityTest.logIn("13800001401");
        String orderId = OrderListActivityTest.createOrder("张三", "110101199003074514", "13800001401");
        // Paid before the list opens, so the row shows paid and a tap leads to the report.
        CreditBackend.markPaid(orderId);

        OrderListActivity orders = AppDriver.start(OrderListActivity.class);
        ListView rows = orders.findViewById(R.id.lvOrders);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(rows).contains("支付成功"), 5000));
        rows.getChildAt(0).performClick();
        ReportDetailActivity report = AppDriver.next(orders, ReportDetailActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(report).contains("张三"), 5000));

        String texts = AppDriver.texts(report);
        // The id card is shown masked, keeping the first four and last four characters.
        assertTrue(texts, texts.contains("1101**********4514"));
        assertEquals("460", ((TextItemView) report.findViewById(R.id.tivCreditValue)).getDesc());
        // A credit value of 460 comes with level C and its icon.
        assertLevel(report, "C级", R.drawable.report_c_icon);
        // Each group shows its title, then its hit count, then the text and date of every hit, so
        // a count of 2 is followed by two items.
        assertEquals("严重违法\n1\n因违规经营被处以罚款\n2018-06-21\n信贷逾期\n2\n信用卡逾期90天以上\n2019-03-02\n"
                + "网络贷款逾期未还\n2020-11-15\n法院涉诉\n1\n借款合同纠纷被告\n2020-01-08\n潜在风险\n1\n"
                + "手机号关联多个高风险账户\n2021-04-30\n多头借贷\n1\n近3个月在12家机构申请借款\n2021-07-12\n",
                rowTexts(report));
    }

    @Test
    public void noOrderClosesUnpaidShowsErrorRetryAfterPaymentShowsLevelA() {
        // With no order id and no handed-in report, the activity finishes at once.
        assertTrue(AppDriver.start(ReportDetailActivity.class, byOrder(null)).isFinishing());
        OrderListActivityTest.logIn("13800001402");
        String orderId = OrderListActivityTest.createOrder("李四", "310104198507152811", "13800001402");
        // Opened directly for an unpaid order, the report shows the retry text with the unpaid
        // toast.
        ReportDetailActivity report = AppDriver.start(ReportDetailActivity.class, byOrder(orderId));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(report).contains("重新加载"), 5000));
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());

        CreditBackend.markPaid(orderId);
        java.util.ArrayList<android.view.View> retry = new java.util.ArrayList<>();
        report.getWindow().getDecorView().findViewsWithText(retry, "重新加载", android.view.View.FIND_VIEWS_WITH_TEXT);
        // After markPaid, the first view showing the retry text retries the fetch.
        retry.get(0).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(report).contains("李四"), 5000));
        assertEquals("720", ((TextItemView) report.findViewById(R.id.tivCreditValue)).getDesc());
        // A value of 720 comes with level A.
        assertLevel(report, "A级", R.drawable.report_a_icon);
        String rows = rowTexts(report);
        // A group with no hits shows the no-hit label in place of a count.
        assertTrue(rows, rows.startsWith("严重违法\n未命中\n信贷逾期\n1\n信用卡逾期30天\n"));
    }

    @Test
    public void handedInReportShowsWithoutFetchLevelB() {
        ReportInfo info = new ReportInfo();
        info.name = "王五";
        info.idCard = "4403**********0027";
        info.time = "2024-01-02 03:04:05";
        info.creditValue = "600";
        // Level 1 is expected to show as B.
        info.level = 1;
        // Every count is 0 and the list is empty, so each of the five groups shows only its no-hit
        // row.
        info.result = "{\"totalCounts\":[{\"blackType\":\"A\",\"blackCount\":0},{\"blackType\":\"B\",\"blackCount\":0},"
                + "{\"blackType\":\"C\",\"blackCount\":0},{\"blackType\":\"D\",\"blackCount\":0},"
                + "{\"blackType\":\"E\",\"blackCount\":0}],\"list\":[]}";
        ReportDetailActivity.setReport(info);
        // With a report handed in, the null order id neither closes the screen nor triggers a
        // fetch.
        ReportDetailActivity report = AppDriver.start(ReportDetailActivity.class, byOrder(null));
        String texts = AppDriver.texts(report);
        assertTrue(texts, texts.contains("王五") && texts.contains("2024-01-02 03:04:05"));
        assertLevel(report, "B级", R.drawable.report_b_icon);
        assertEquals("严重违法\n未命中\n信贷逾期\n未命中\n法院涉诉\n未命中\n潜在风险\n未命中\n多头借贷\n未命中\n",
                rowTexts(report));
    }

    /**
     * The extra is put even when null; the activity receives a null order id.
     */
    private static Intent byOrder(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class);
        intent.putExtra(ReportDetailActivity.EXTRA_ORDER_ID, orderId);
        return intent;
    }

    private static void assertLevel(ReportDetailActivity report, String level, int icon) {
        TextItemView levelView = report.findViewById(R.id.tivCreditLevel);
        assertEquals(level, levelView.getDesc());
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(icon, shadowOf(levelView.iconView.getDrawable()).getCreatedFromResId());
    }

    /** Every row of the report list, rendered as the list renders it. */
    private static String rowTexts(ReportDetailActivity report) {
        ListView list = report.findViewById(R.id.lvReport);
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(AppDriver.texts(adapter.getView(i, null, list)));
        }
        return out.toString();
    }
}
