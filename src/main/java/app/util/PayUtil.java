/*
 * Starts a payment through the Alipay or WeChat SDK and reports the outcome to a PayCallback.
 * Alipay's blocking call runs on a new thread, and its result is posted back to the main thread.
 * The WeChat path only registers the app and sends the request after handing the callback to
 * WXPayEntryActivity.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.location.wxapi.WXPayEntryActivity;

import java.util.Map;

public class PayUtil {
    public static final String APP_CODE = "xndw-001";

    public static final long[] PAY_CHANNEL_IDS = {1, 2, 3, 4};
    public static final String[] PAY_CHANNEL_NAMES = {"zfb", "wx"};

    private static final String rsaKey = "";
    private static final String pubKey = "";

    public static void payWithAlipay(final String orderInfo, final BaseActivity activity, final PayCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, which is why it runs on its own
                // thread.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);

                final String resultStatus = result.get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only status "9000" counts as success; any other status, or a missing
                            // one, reports false.
                            callback.onResult(TextUtils.equals(resultStatus, "9000"));
                        }
                    }
                });
            }
        };

        Thread payThread = new Thread(runnable);
        payThread.start();
    }

    public static void payWithWechat(String appId, String partnerId, String prepayId, String signData,
                                     String nonceStr, String timestamp, BaseActivity activity, PayCallback callback) {

        // Set before the request goes out, so it is in place before any reply can come back.
        WXPayEntryActivity.setPayCallback(callback);

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, appId);

        // 将该app注册到微信
        msgApi.registerApp(appId);

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        // The fixed package value the WeChat SDK uses for app payments; signData is passed through
        // exactly as given.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.sign = signData;

        msgApi.sendReq(request);
    }

    public interface PayCallback {
        void onResult(boolean success);
    }
}
