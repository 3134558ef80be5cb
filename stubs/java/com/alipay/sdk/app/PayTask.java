// Stands in for the Alipay SDK's com.alipay.sdk.app.PayTask (only payV2, as app.util.PayUtil calls
// it). This is a billing stand-in: no payment is ever made, so it answers unpaid ("4000", payment
// failed). Only a test's own call to setPaidForTest(true) makes it answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes every later payV2 answer paid (true) or unpaid (false).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * orderInfo and showPayLoading are ignored here, while Alipay's payV2 sends the order for
     * payment and can show a loading view.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "支付未完成");
        }
        result.put("result", "");
        return result;
    }
}
