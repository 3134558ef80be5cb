/*
 * A vertical, centred placeholder built in code: an icon, a grey message and a button, with only
 * the message shown at first. setEmptyInfo then decides which of the three appear and what they
 * show.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty state: an optional icon, a message and an optional button.
 */
public class EmptyView extends LinearLayout {
    /**
     * Starts hidden; setEmptyInfo shows it only for a non-zero resource id.
     */
    private ImageView iconView;
    private TextView emptyText;
    private Button emptyBtn;

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * Children are added in a fixed order (icon, text, button), which is their top-to-bottom order
     * in the layout.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        emptyText = new TextView(context);
        emptyText.setText("暂无数据");
        emptyText.setTextColor(Color.parseColor("#999999"));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyText.setGravity(Gravity.CENTER);
        addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        emptyBtn = new Button(context);
        emptyBtn.setVisibility(GONE);
        addView(emptyBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * An empty text keeps the current one; an icon id of 0 or an empty button text hides that part.
     */
    public void setEmptyInfo(String emptyInfo, int iconResId, String buttonText) {
        if (!TextUtils.isEmpty(emptyInfo))
            emptyText.setText(emptyInfo);
        if (iconResId != 0)
            iconView.setImageResource(iconResId);
        // Visibility follows the id on every call, so passing 0 hides an icon set by an earlier
        // call.
        iconView.setVisibility(iconResId != 0 ? VISIBLE : GONE);
        // The button text is set even when empty or null and the button is then hidden. A call
        // with no button text therefore hides a button shown before.
        emptyBtn.setText(buttonText);
        emptyBtn.setVisibility(TextUtils.isEmpty(buttonText) ? GONE : VISIBLE);
    }
}
