/*
 * Collects free-text feedback within a 300-character budget. A text watcher shows the remaining
 * count on every edit. The title bar's right-hand submit button is routed back through this
 * activity's onClick, which validates the text and posts it to the server behind a loading dialog
 * the user cannot dismiss. On success the screen closes; on failure it stays open and shows the
 * server's message.
 */
package com.quatatec.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.common.NormalTitleBar;
import com.quatatec.credit.net.ApiClient;
import com.quatatec.credit.net.BaseResponse;
import com.quatatec.credit.net.ResponseCallback;
import com.quatatec.location.R;

public class FeedBackActivity  extends BaseActivity implements View.OnClickListener {
    private EditText contentInput;
    private TextView lengthText;
    private NormalTitleBar titleBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        // The cast assumes the base activity supplies a NormalTitleBar. The right button's
        // listener is this activity, which is why onClick filters on tvRightBtn.
        this.titleBar = (NormalTitleBar) titleBar;
        this.titleBar.setTitle("意见反馈");
        this.titleBar.setRightText("提交", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        this.contentInput = findView(R.id.feedback_body);
        this.lengthText = findView(R.id.tv_feedback_content_length);
        this.contentInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the watcher added in onCreate before the base class tears down.
        this.contentInput.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count is not clamped: 305 typed characters show a remaining count of -5.
            // validateInput is what actually blocks submission over 300.
            int remaining = 300 - s.length();
            FeedBackActivity.this.lengthText.setText("剩余" + remaining + "字");

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRightBtn:
                if(validateInput()) {
                    submitFeedback();
                }
                break;
        }
    }

    private boolean validateInput() {
        boolean result = false;
        String content = contentInput.getText().toString().trim();

        // Emptiness is checked on trimmed text, so whitespace-only input is rejected. The length
        // limit uses the untrimmed text, so 298 characters plus 3 trailing spaces make 301 and are
        // refused.
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.feedback_empty_hint));
        } else if (contentInput.getText().toString().length() > 300) {
            showToast(getString(R.string.feedback_max_num_hint));
        } else {
            result = true;
        }
        return result;
    }


    private void submitFeedback() {
        // The dialog cannot be cancelled, and each callback dismisses it before showing its toast.
        showNonCancelableLoadingDialog();
        // The full untrimmed text is sent, which is the same text the length check measured.
        ApiClient.getInstance().submitFeedback("11111111", contentInput.getText().toString())
                .enqueue(this, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissPopupDialog();
                        showToast("提交成功");
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        dismissPopupDialog();
                        showToast(response.msg);
                    }
                });
    }
}
