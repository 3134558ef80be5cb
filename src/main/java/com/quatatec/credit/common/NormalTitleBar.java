package com.quatatec.credit.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.location.R;

/**
 * Title bar with a back icon on the left and an optional icon or text button on the right. The
 * back icon presses Back on the activity it is shown in.
 */
public class NormalTitleBar extends BaseTitleBar {
    public ImageView leftIcon;
    public ImageView rightIcon;
    public TextView rightText;

    public NormalTitleBar(final Context context) {
        super(context);
        int height = dp(HEIGHT_DP);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.titlebar_back_icon);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setId(View.generateViewId());
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        LayoutParams params = new LayoutParams(height, height);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(leftIcon, params);

        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setVisibility(GONE);
        params = new LayoutParams(height, height);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        addView(rightIcon, params);

        rightText = new TextView(context);
        rightText.setId(R.id.tvRightBtn);
        rightText.setTextColor(Color.parseColor("#333333"));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(dp(12), 0, dp(12), 0);
        rightText.setVisibility(GONE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        addView(rightText, params);
    }

    public void setRightIconRes(int iconResId, OnClickListener listener) {
        rightIcon.setImageResource(iconResId);
        rightIcon.setOnClickListener(listener);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightText(String text, OnClickListener listener) {
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(VISIBLE);
    }

    public void hideLeftButtons() {
        leftIcon.setVisibility(GONE);
    }
}
