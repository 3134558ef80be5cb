package com.quatatec.credit.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Title bar for web pages: back, a close button shown next to it, and the right buttons of
 * NormalTitleBar.
 */
public class CommonTitleBar extends NormalTitleBar {
    public TextView closeView;

    public CommonTitleBar(Context context) {
        super(context);
        closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.parseColor("#333333"));
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeView.setGravity(Gravity.CENTER);
        closeView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(HEIGHT_DP));
        params.addRule(RIGHT_OF, leftIcon.getId());
        params.addRule(CENTER_VERTICAL);
        addView(closeView, params);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideRightButtons() {
        rightIcon.setVisibility(GONE);
        rightText.setVisibility(GONE);
    }
}
