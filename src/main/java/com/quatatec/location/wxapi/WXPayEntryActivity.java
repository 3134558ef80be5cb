/*
 * Receives WeChat's pay result and passes success or failure to a callback stored in a static
 * field. setPayCallback must run before the payment is started. onResp takes the callback, clears
 * the field and calls it with true only for ERR_OK. Any response closes the activity.
 */
package com.quatatec.location.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.PayUtil;

/**
 * WeChat opens this activity with the result of a pay request sent by PayUtil.payWithWechat. The
 * pay response goes to the callback set for that request, once, and the activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so the callback outlives this short-lived activity. Being a single field, it holds
     * only one waiting payment at a time.
     */
    private static PayUtil.PayCallback payCallback;

    private IWXAPI api;

    public static void setPayCallback(PayUtil.PayCallback callback) {
        payCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the response from the intent alone, so no app id is needed here.
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayUtil.PayCallback callback = payCallback;
            // Cleared before the call, so a second pay response never reaches the same callback
            // again.
            payCallback = null;
            if (callback != null) {
                callback.onResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
            }
        }
        finish();
    }
}
