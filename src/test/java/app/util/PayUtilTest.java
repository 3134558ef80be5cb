package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.location.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay callbacks: Alipay through its billing stand-in (unpaid unless this test says paid) and
 * WeChat's pay response through WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {

    private final List<Boolean> results = new ArrayList<Boolean>();

    private final PayUtil.PayCallback callback = new PayUtil.PayCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(success);
        }
    };

    @After
    public void tearDown() {
        PayTask.setPaidForTest(false);
    }

    private BaseActivity payingActivity() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * payWithAlipay pays on its own thread and answers on the main thread.
     */
    private void awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        PayUtil.payWithAlipay("order=1", payingActivity(), callback);
        awaitResult();

        assertEquals(1, results.size());
        assertEquals(false, results.get(0));
    }

    @Test
    public void alipayAnswersPaidOnlyWhenTheTestSaysSo() throws Exception {
        PayTask.setPaidForTest(true);
        PayUtil.payWithAlipay("order=1", payingActivity(), callback);
        awaitResult();

        assertEquals(1, results.size());
        assertEquals(true, results.get(0));
    }

    private WXPayEntryActivity wechatAnswers(int errCode) {
        PayUtil.payWithWechat("wx0000000000000000", "1900000109", "wx201410272009395522657a690389285100",
                "sign", "nonce", "1414561699", payingActivity(), callback);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void wechatPaidResponseReachesTheCallback() {
        WXPayEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK);

        assertEquals(1, results.size());
        assertEquals(true, results.get(0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatCancelledOrFailedResponseIsUnpaid() {
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        wechatAnswers(BaseResp.ErrCode.ERR_COMM);

        assertEquals(2, results.size());
        assertEquals(false, results.get(0));
        assertEquals(false, results.get(1));
    }

    @Test
    public void wechatResponseIsDeliveredOnce() {
        WXPayEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        entry.onResp(new PayResp());

        assertEquals(1, results.size());
    }
}
