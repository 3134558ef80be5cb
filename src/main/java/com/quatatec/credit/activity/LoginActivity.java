/*
 * Signs a user in with a phone number and an SMS code. The send-code control checks the phone,
 * starts its countdown and asks the server for a code. The login button checks both fields, shows
 * a blocking dialog and posts them. A non-empty login result is stored as the user id together
 * with the phone, and the screen closes. The countdown control is reset when sending fails and
 * released when the activity is destroyed.
 */
package com.quatatec.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quatatec.credit.app.App;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.credit.view.ContentWithSpaceEditText;
import com.quatatec.credit.view.SendSmsTextView;
import com.quatatec.location.R;

public class LoginActivity extends BaseActivity {

    //==================================================================
    // region 属性

    private LinearLayout nameLayout;
    private ContentWithSpaceEditText phoneInput, codeInput;
    private SendSmsTextView sendSmsView;
    private Button loginButton;

    // endregion

    //==================================================================
    // region Public方法

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    // endregion

    //==================================================================
    // region 重载方法

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        titleBar.setTitle("登录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    // endregion

    //==================================================================
    // region 内部代码

    private void initViews() {

        loginButton = findViewById(R.id.btnLogin);
        sendSmsView = findViewById(R.id.tvGetCode);
        codeInput = findViewById(R.id.etVerifyCode);
        nameLayout = findViewById(R.id.llNameLayout);
        phoneInput = findViewById(R.id.etPhone);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        sendSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = phoneInput.getTextWithoutSpace();
                // Only an 11-character phone, counted without spaces, passes. The countdown starts
                // before any reply arrives, and requestSmsCode resets it if the send fails.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    sendSmsView.startCountdown(null);
                    requestSmsCode(phone);

                } else {
                    showToast("请输入正确的手机号");
                }
            }
        });
    }

    private void submitLogin() {

        // phone is final because the login callback stores it after the request returns.
        final String phone = phoneInput.getTextWithoutSpace();
        String code = codeInput.getTextWithoutSpace();

        // The checks run in order, so an empty field always gets the combined message first. For
        // example, an 11-character phone with the code "123" passes the first two checks and
        // reaches the code-length toast.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            showToast("手机号和验证码不可为空");
        } else if (phone.length() != 11) {
            showToast("请输入正确的手机号");
        } else if (code.length() != 4) {
            showToast("请输入正确的验证码");
        } else {
            // The user cannot dismiss this dialog, so each of the two callbacks below closes it.
            showNonCancelableLoadingDialog();
            ApiClient.getInstance().login(phone, code)
                    .enqueue(this, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            dismissPopupDialog();
                            // The result is taken as the user id. An empty one counts as a failed
                            // login even though the request itself succeeded.
                            if (TextUtils.isEmpty(result)) {
                                showToast("登录失败");
                            } else {
                                // OrderListActivity and ReportDetailActivity read the id stored
                                // here and send it with their requests.
                                App.getDataStore().getPhonePref().set(phone);
                                App.getDataStore().getUserIdPref().set(result);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(BaseResponse response) {
                            dismissPopupDialog();
                            showToast(response.msg);
                        }
                    });
        }
    }

    private void requestSmsCode(String phone) {

        ApiClient.getInstance().sendSmsCode(phone)
                .enqueue(this, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showToast("验证码获取成功");
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        showToast(response.msg);
                        // Resetting the countdown lets the user ask for a new code at once after a
                        // failed send.
                        sendSmsView.reset();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is only assigned in initViews, so it is checked before release.
        if (sendSmsView != null) {
            sendSmsView.release();
        }
    }

// endregion

}
