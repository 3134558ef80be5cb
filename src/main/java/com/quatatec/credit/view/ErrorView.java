/*
 * A vertical, centred error placeholder built in code: a hidden icon, a grey message, a retry
 * button and a smaller hidden line below it. setErrorInfo changes what is shown.
 * setOnRetryBtnClickListener wires the button to a StatusLayoutManager.OnRetryListener.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Error state: an optional icon, a message, a retry button and an optional line under it.
 */
public class ErrorView extends LinearLayout {
    private ImageView iconView;
    private TextView errorText;
    private Button errorBtn;
    /**
     * The line under the button; shown only when setErrorInfo gets a non-empty buttonTextSub.
     */
    private TextView subText;

    public ErrorView(Context context) {
        this(context, null);
    }

    /**
     * The icon and the sub line start hidden. The button starts visible with a default label.
     */
    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        errorText = new TextView(context);
        errorText.setText("加载失败，请稍后重试");
        errorText.setTextColor(Color.parseColor("#999999"));
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        errorText.setGravity(Gravity.CENTER);
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        errorBtn = new Button(context);
        errorBtn.setText("重新加载");
        addView(errorBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subText = new TextView(context);
        subText.setTextColor(Color.parseColor("#999999"));
        subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subText.setVisibility(GONE);
        addView(subText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces any earlier click listener on the button; each click calls onRetry with no
     * argument.
     */
    public void setOnRetryBtnClickListener(final StatusLayoutManager.OnRetryListener listener) {
        errorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
    }

    /**
     * Empty texts keep the current ones; an icon id of 0 hides the icon.
     */
    public void setErrorInfo(String errorInfo, String buttonText, String buttonTextSub, int iconResId) {
        if (!TextUtils.isEmpty(errorInfo))
            errorText.setText(errorInfo);
        if (!TextUtils.isEmpty(buttonText))
            errorBtn.setText(buttonText);
        // The sub line is set and shown or hidden on every call, so an empty value clears one
        // shown before. By contrast, empty errorInfo and buttonText keep their earlier values.
        subText.setText(buttonTextSub);
        subText.setVisibility(TextUtils.isEmpty(buttonTextSub) ? GONE : VISIBLE);
        if (iconResId != 0)
            iconView.setImageResource(iconResId);
        // Passing 0 hides an icon set by an earlier call.
        iconView.setVisibility(iconResId != 0 ? VISIBLE : GONE);
    }

    /**
     * Exposes the button itself, so callers can restyle it or replace the listener set by
     * setOnRetryBtnClickListener.
     */
    public Button getErrorBtn() {
        return errorBtn;
    }
}
