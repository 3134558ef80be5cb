/*
 * A settings-row widget: a horizontal LinearLayout that inflates a fixed child layout with a
 * label, content text, description, icons and a checkbox, then sets them up from XML attributes.
 * The constructors that take attributes read them, inflate the children and apply the values, in
 * that order. The one-argument constructor does none of this, so its child fields stay null and
 * the setters need one of the other constructors. The public setters afterwards change single
 * children directly.
 */
package com.quatatec.credit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.location.R;

public class TextItemView extends LinearLayout {

    private TextView labelView;
    private TextView contentView;
    private TextView descView;
    public ImageView nextIconView;
    public ImageView tipIconView;
    public ImageView iconView;
    public ImageView updateIconView;
    private CheckBox checkBox;

    private String labelText;
    private String contentText;
    private String hintText;
    private String descText;
    private String tipText;

    private int labelTextSize;
    private int labelColor;
    private int descColor;
    private int descTextSize;
    private int nextVisibility;
    private int checkVisibility;
    private int labelWidth;
    private int iconResId;

    private boolean showTip;
    private boolean clickable;

    public TextItemView(Context context) {
        super(context);
    }

    public TextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * The array is recycled before inflation, and the row setup runs before bindViews so the inflated
     * children land in a horizontal, vertically centred row.
     */
    private void readAttributes(AttributeSet attrs) {
        // indices refer to the TextItemView styleable attribute array
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextItemView);
        labelText = typedArray.getString(R.styleable.TextItemView_label);
        contentText = typedArray.getString(R.styleable.TextItemView_content);
        hintText = typedArray.getString(R.styleable.TextItemView_hint);
        descText = typedArray.getString(R.styleable.TextItemView_desc);
        // Both colours fall back to colour resources, so they are set even when the attribute is
        // missing.
        descColor = typedArray.getColor(R.styleable.TextItemView_descColor, getResources()
                .getColor(R.color.textitemview_desc));
        labelColor = typedArray.getColor(R.styleable.TextItemView_labelColor, getResources()
                .getColor(R.color.textitemview_label));
        // 0 means no icon, and applyAttributes then leaves the icon view as the layout defines it.
        iconResId = typedArray.getResourceId(R.styleable.TextItemView_icon, 0);
        // The default 0 is View.VISIBLE, so the arrow shows unless the attribute says otherwise.
        nextVisibility = typedArray.getInt(R.styleable.TextItemView_nextVisibility, 0);
        // These dimensions are already in pixels and cut to int; 0 means keep what the layout
        // defines.
        labelWidth = (int) typedArray.getDimension(R.styleable.TextItemView_labelWidth, 0);
        labelTextSize = (int) typedArray.getDimension(R.styleable.TextItemView_labelTextSize, 0);
        descTextSize = (int) typedArray.getDimension(R.styleable.TextItemView_descTextSize, 0);
        showTip = typedArray.getBoolean(R.styleable.TextItemView_showTip, false);
        // Defaults to false, so a row is clickable only when the attribute asks for it.
        clickable = typedArray.getBoolean(R.styleable.TextItemView_clickable, false);
        tipText = typedArray.getString(R.styleable.TextItemView_tipText);
        // Defaults to GONE, so the checkbox is hidden unless asked for.
        checkVisibility = typedArray.getInt(R.styleable.TextItemView_checkVisibility, View.GONE);
        typedArray.recycle();
        setClickable(clickable);
        setBackgroundResource(R.drawable.item_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        bindViews();
        applyAttributes();
    }

    private void bindViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_text_item, this, true);
        labelView = findViewById(R.id.tv_label);
        contentView = findViewById(R.id.tv_content);
        descView = findViewById(R.id.tv_desc);
        iconView = findViewById(R.id.iv_icon);
        nextIconView = findViewById(R.id.iv_next);
        tipIconView = findViewById(R.id.iv_tip);
        checkBox = findViewById(R.id.cbStatus);
        updateIconView = findViewById(R.id.ivUpdate);
    }

    private void applyAttributes() {
        labelView.setText(labelText);
        labelView.setTextColor(labelColor);
        // COMPLEX_UNIT_PX because getDimension already turned the value into pixels; a size of 0
        // keeps the layout's text size.
        if (labelTextSize > 0) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        }
        contentView.setText(contentText);
        contentView.setHint(hintText);
        // The description view is shown only when text is given; otherwise it keeps the visibility
        // set in the layout.
        if (!TextUtils.isEmpty(descText)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(descText);
            // A colour value of 0, fully transparent, is treated as unset.
            if (descColor != 0) {
                descView.setTextColor(descColor);
            }
            if (descTextSize > 0) {
                descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
            }
        }
        if (iconResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        }
        // Applied first so the checkbox rule below can override it.
        nextIconView.setVisibility(nextVisibility);
        if (labelWidth != 0) {
            labelView.setWidth(labelWidth);
        }
        // The tip icon shows if showTip is set or tip text exists; the tip text itself is not
        // displayed here.
        if (showTip || !TextUtils.isEmpty(tipText)) {
            tipIconView.setVisibility(View.VISIBLE);
        } else {
            tipIconView.setVisibility(View.GONE);
        }
        // A visible checkbox takes the arrow's place: with both checkVisibility and nextVisibility
        // VISIBLE, the arrow ends up GONE.
        if (checkVisibility == View.VISIBLE) {
            nextIconView.setVisibility(View.GONE);
        }
        checkBox.setVisibility(checkVisibility);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setHint(String hint) {
        contentView.setHint(hint);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Returns the displayed text, not the hint.
     */
    public String getContent() {
        return contentView.getText().toString();
    }

    /**
     * Always shows the description view, even for empty text.
     */
    public void setDesc(String desc) {
        descView.setText(desc);
        descView.setVisibility(View.VISIBLE);
    }

    public void setDescTextColor(@ColorInt int color) {
        descView.setTextColor(color);
    }

    public String getDesc() {
        return descView.getText().toString();
    }

    /**
     * 设置版本更新可见
     */
    public void setIsShowUpdate(boolean flag) {

        if (flag) {
            updateIconView.setVisibility(View.VISIBLE);
        } else {
            updateIconView.setVisibility(View.GONE);
        }

    }

    /**
     * Also forces the arrow visible, overriding the attribute, the checkbox rule and
     * setEnabled(false).
     */
    public void setNextIcon(@DrawableRes int icon) {
        nextIconView.setImageResource(icon);
        nextIconView.setVisibility(View.VISIBLE);
    }

    /**
     * Always makes the icon visible; the stored id is not read anywhere else.
     */
    public void setIconResId(int resId) {
        this.iconResId = resId;
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resId);

    }

    /**
     * Enabling shows the arrow and disabling hides it, replacing what nextVisibility or the
     * checkbox rule set.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        if (b) {
            nextIconView.setVisibility(View.VISIBLE);
        } else {
            nextIconView.setVisibility(View.GONE);
        }
    }

    public void setOnCheckClickListener(OnClickListener listener) {
        this.checkBox.setOnClickListener(listener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkBox.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    /**
     * The listener goes to the checkbox, so the row's own touch listener is not set here.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        checkBox.setOnTouchListener(listener);
    }

    /**
     * The left margin switches between two dimension resources, and the right margin is the
     * content padding. It is applied only when the label has LinearLayout params.
     */
    public void setHasIcon(boolean hasIcon) {
        if (labelView != null) {
            android.view.ViewGroup.LayoutParams params = labelView.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params)
                        .setMargins(
                                hasIcon ? labelView.getResources().getDimensionPixelSize(R.dimen.textitemview_hasicon_size) : labelView.getResources().getDimensionPixelSize(R.dimen.textitemview_noicon_size),
                                0, labelView.getResources().getDimensionPixelSize(R.dimen.textitemview_padding_content), 0);
            }
        }
    }
}
