/*
 * Tests the VIP purchase screen against the CreditBackend stub. setUp starts SupportActivity and
 * waits until the product buttons have labels. Tapping a product button disables it as the choice.
 * buy taps the support button and waits until the WeChat SDK logs a send request, and
 * wechatAnswers delivers a PayResp through a newly created WXPayEntryActivity. Requests are read
 * back with CreditBackend.lastRequest. Comparing the returned object before and after an answer
 * shows whether the product list was requested again.
 */
package com.quatatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.quatatec.location.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.backend.CreditBackend;

/**
 * The VIP center lists the products by id, one is chosen, buying creates the order and
 * starts WeChat pay, whose answer comes back through WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    private SupportActivity vip;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        vip = AppDriver.start(SupportActivity.class);
        // The fourth button's label is used as the sign that the loaded products have been
        // applied.
        assertTrue("products load", AppDriver.waitFor(() -> button(R.id.btnPayFour).getText().length() > 0, 5000));
    }

    private Button button(int id) {
        return vip.findViewById(id);
    }

    /** The pay requests sent to WeChat, as the WeChat SDK logs them. */
    private static long wechatPayRequests() {
        // Counts the SDK's log lines for that tag that start with sendReq. buy compares the count
        // before and after the tap, so earlier sends in the same test are not counted.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq")).count();
    }

    /** Taps buy and waits until the order is made and WeChat pay is started (the loading dialog stays up). */
    private Map<String, Object> buy() {
        long sent = wechatPayRequests();
        button(R.id.btnSupport).performClick();
        // The loading dialog shows on the tap and is still up after the send. It closes only once
        // WeChat's answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("WeChat pay started", AppDriver.waitFor(() -> wechatPayRequests() > sent, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return CreditBackend.lastRequest("createOrder");
    }

    /** WeChat's answer, delivered as WeChat opens the app's entry activity. */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A new entry activity is built and created for each answer, and onResp is called on it
        // directly. The entry must finish itself afterwards.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void choosesProductBuysWithWechatAndReloadsWhenPaid() {
        assertEquals("月度VIP ¥18", button(R.id.btnPayOne).getText().toString());
        assertEquals("季度VIP ¥48", button(R.id.btnPayTwo).getText().toString());
        assertEquals("半年VIP ¥88", button(R.id.btnPayThree).getText().toString());
        assertEquals("年度VIP ¥148", button(R.id.btnPayFour).getText().toString());

        button(R.id.btnPayThree).performClick();
        // The chosen button is disabled while the others stay enabled.
        assertFalse(button(R.id.btnPayThree).isEnabled());
        assertTrue(button(R.id.btnPayOne).isEnabled());

        Map<String, Object> order = buy();
        // The third button sends productId "3": the ids follow the button order.
        assertEquals("3", order.get("productId"));

        // The request map is kept so that a reload shows up as a different object from
        // lastRequest.
        Map<String, Object> load = CreditBackend.lastRequest("getProductList");
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("reloads", AppDriver.waitFor(() -> CreditBackend.lastRequest("getProductList") != load, 5000));
        // A successful payment shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrCancelledShowsPayFailedOnce() {
        button(R.id.btnPayTwo).performClick();
        // A second tap on the chosen product leaves it chosen.
        button(R.id.btnPayTwo).performClick();
        assertFalse(button(R.id.btnPayTwo).isEnabled());
        assertTrue(button(R.id.btnPayOne).isEnabled());
        assertEquals("2", buy().get("productId"));

        Map<String, Object> load = CreditBackend.lastRequest("getProductList");
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled payment shows the pay-failed toast and closes the loading dialog.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        buy();
        wechatAnswers(BaseResp.ErrCode.ERR_COMM);
        // The ERR_COMM answer adds the second pay-failed toast.
        assertEquals(2, ShadowToast.shownToastCount());
        // A second answer for the same request reaches nobody.
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // Waits 300 ms with a condition that never holds, giving a late toast or reload time to
        // appear.
        AppDriver.waitFor(() -> false, 300);
        assertEquals(2, ShadowToast.shownToastCount());
        // The same object means no product reload happened after any answer in this test.
        assertTrue(CreditBackend.lastRequest("getProductList") == load);
    }
}
