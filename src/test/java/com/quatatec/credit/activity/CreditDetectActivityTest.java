/*
 * Walks CreditDetectActivity from the form check through payment to the report, against the
 * backend CreditBackend provides and the switch PayTask exposes for tests. setUp stores a phone
 * with the user id CreditBackend gives it, so the activity runs as a logged-in user. fill types
 * the three fields and taps next; valid input leads to the payment step, seen as a shown
 * R.id.tvMoney. PayTask.setPaidForTest decides whether a pay attempt succeeds. It is static, so
 * tearDown resets it to false; the first test also calls markPaid on the order before it expects
 * the report.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.quatatec.credit.app.App;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;
import com.quatatec.location.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.backend.CreditBackend;

@RunWith(RobolectricTestRunner.class)
public class CreditDetectActivityTest {

    private CreditDetectActivity detect;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        // The user id is derived from the same phone, so the backend recognises the stored user.
        App.getDataStore().getPhonePref().set("13800138000");
        App.getDataStore().getUserIdPref().set(CreditBackend.userIdFor("13800138000"));
        detect = AppDriver.start(CreditDetectActivity.class);
    }

    @After
    public void tearDown() {
        PayTask.setPaidForTest(false);
    }

    /**
     * It does not wait: validation toasts can be read right after, while the payment step appears
     * later and needs waitFor.
     */
    private void fill(String name, String idCard, String phone) {
        ((EditText) detect.findViewById(R.id.etName)).setText(name);
        ((EditText) detect.findViewById(R.id.etIdCard)).setText(idCard);
        ((EditText) detect.findViewById(R.id.etPhone)).setText(phone);
        detect.findViewById(R.id.btnNext).performClick();
    }

    /**
     * Polls for up to 5000 ms, but only the latest toast counts, so any later toast hides the one
     * being looked for.
     */
    private boolean toastShown(String text) {
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * tvMoney is null until the payment step is in the layout, hence the null check before
     * isShown.
     */
    private boolean paymentShown() {
        View money = detect.findViewById(R.id.tvMoney);
        return money != null && money.isShown();
    }

    @Test
    public void queryPayBehindBillingThenReportOpens() {
        fill("张三", "110101199003074514", "13800138000");
        assertTrue("payment step", AppDriver.waitFor(this::paymentShown, 5000));
        assertTrue(AppDriver.texts(detect).contains("19.9"));
        // On the payment step the next button is hidden while the amount is shown.
        assertFalse(detect.findViewById(R.id.btnNext).isShown());

        // With PayTask still unpaid, the first attempt fails but has already created a pay order.
        detect.findViewById(R.id.btnDetect).performClick();
        assertTrue(toastShown("支付失败"));
        Map<String, Object> payOrder = CreditBackend.lastRequest("createPayOrder");
        // The default method is sent as payType 0. It is compared as the Double 0.0 because
        // assertEquals on Objects uses equals, and the recorded value is a Double.
        assertEquals(0.0, payOrder.get("payType"));
        // This order id is what markPaid needs before the backend will release the report.
        String orderId = (String) payOrder.get("orderId");

        PayTask.setPaidForTest(true);
        CreditBackend.markPaid(orderId);
        detect.findViewById(R.id.btnDetect).performClick();
        // The activity finishes once the report arrives and hands over to ReportDetailActivity.
        assertTrue("report fetched", AppDriver.waitFor(detect::isFinishing, 5000));
        ReportDetailActivity report = AppDriver.next(detect, ReportDetailActivity.class);
        // A condition that never holds makes waitFor run out its full 300 ms, giving the report
        // time to fill in before its text is read.
        AppDriver.waitFor(() -> false, 300);
        assertTrue(AppDriver.texts(report).contains("张三"));
    }

    @Test
    public void recreatedOnPaymentKeepsOrderAndAmountAndMovesOn() {
        // Built with the controller rather than AppDriver so the same activity can be recreated
        // mid-flow.
        ActivityController<CreditDetectActivity> controller = Robolectric.buildActivity(CreditDetectActivity.class).setup();
        detect = controller.get();
        fill("赵六", "110101199003074514", "13800138000");
        assertTrue("payment step", AppDriver.waitFor(this::paymentShown, 5000));
        detect = controller.recreate().get();
        assertTrue(AppDriver.texts(detect).contains("19.9"));
        PayTask.setPaidForTest(true);
        // The check compares by identity: a new createCreditReport request leaves a different map
        // in lastRequest, even if an earlier one, or none, was there before.
        Map<String, Object> before = CreditBackend.lastRequest("createCreditReport");
        detect.findViewById(R.id.btnDetect).performClick();
        assertTrue("step three", AppDriver.waitFor(() -> CreditBackend.lastRequest("createCreditReport") != before, 5000));
        // Equal order ids show that recreation kept the order made before it instead of creating
        // another.
        assertEquals(CreditBackend.lastRequest("createPayOrder").get("orderId"),
                CreditBackend.lastRequest("createCreditReport").get("orderId"));
    }

    @Test
    public void nameIdCardAndPhoneChecked() {
        // The checks run in a fixed order: empty fields first, then name, id card and phone. Each
        // bad field stops at its own toast and never reaches the payment step.
        fill("", "110101199003074514", "13800138000");
        assertEquals("姓名／身份证／手机号不能为空", ShadowToast.getTextOfLatestToast());
        fill("zhang", "110101199003074514", "13800138000");
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        fill("张三", "1101011990030745", "13800138000");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        fill("张三", "110101199003074514", "1380013800");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(paymentShown());

        // A 15-digit id card number passes too, and is sent exactly as typed.
        fill("李四", "110101900307451", "13800138000");
        assertTrue("payment step", AppDriver.waitFor(this::paymentShown, 5000));
        assertEquals("110101900307451", CreditBackend.lastRequest("createCreditQuery").get("queryIdCard"));
    }

    @Test
    public void weChatPickedAndUnpaidAnswerFails() {
        fill("王五", "440305199512240027", "13800138000");
        assertTrue("payment step", AppDriver.waitFor(this::paymentShown, 5000));
        // The picked method's row is disabled and the other stays enabled, so the enabled state
        // marks which is not selected.
        detect.findViewById(R.id.llWxPay).performClick();
        assertFalse(detect.findViewById(R.id.llWxPay).isEnabled());
        assertTrue(detect.findViewById(R.id.llZfbPay).isEnabled());
        detect.findViewById(R.id.btnDetect).performClick();
        assertTrue(AppDriver.waitFor(() -> {
            Map<String, Object> sent = CreditBackend.lastRequest("createPayOrder");
            // WeChat is sent as payType 1, again compared as a Double.
            return sent != null && Double.valueOf(1).equals(sent.get("payType"));
        }, 5000));
        AppDriver.waitFor(() -> false, 300);

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // WXPayEntryActivity is created on its own and handed a cancelled PayResp. The detect
        // screen reports failure and stays open.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(cancelled);
        assertTrue(toastShown("支付失败"));
        assertFalse(detect.isFinishing());
    }
}
