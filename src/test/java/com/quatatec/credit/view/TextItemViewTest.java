/*
 * Builds TextItemView from attribute sets made by Robolectric and checks where each attribute ends
 * up. These include the text, size and colour of the label and description, the hint, the icon and
 * arrow visibility, the label width and clickability. A second item given only checkVisibility and
 * tipText shows the other branch: check box shown, arrow hidden, tip icon shown, description gone,
 * and setEnabled(true) bringing the arrow back.
 */
package com.quatatec.credit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quatatec.location.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TextItemView reads its styleable (R.styleable.TextItemView). */
@RunWith(RobolectricTestRunner.class)
public class TextItemViewTest {

    @Test
    public void eachAttributeLandsInItsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sizes are given in px so that the text sizes and width read back as plain numbers, with
        // no density scaling.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.label, "信用分")
                .addAttribute(R.attr.labelTextSize, "20px")
                .addAttribute(R.attr.labelColor, "#ff112233")
                .addAttribute(R.attr.content, "内容")
                .addAttribute(R.attr.hint, "提示")
                .addAttribute(R.attr.icon, "@drawable/report_a_icon")
                .addAttribute(R.attr.desc, "A级")
                .addAttribute(R.attr.descTextSize, "10px")
                .addAttribute(R.attr.nextVisibility, "invisible")
                .addAttribute(R.attr.labelWidth, "150px")
                .addAttribute(R.attr.descColor, "#ff445566")
                .addAttribute(R.attr.clickable, "true")
                .build();
        TextItemView item = new TextItemView(activity, attrs);
        TextView label = item.findViewById(R.id.tv_label);
        TextView content = item.findViewById(R.id.tv_content);
        TextView desc = item.findViewById(R.id.tv_desc);
        assertEquals("信用分", label.getText().toString());
        assertEquals(20f, label.getTextSize(), 0);
        // The attributes carry alpha ff, so they equal parseColor of the six-digit form, which is
        // opaque.
        assertEquals(Color.parseColor("#112233"), label.getCurrentTextColor());
        // The item has had no layout pass and its width may still be 0, so either the laid-out
        // width or the minimum width may show the 150.
        assertEquals(150, label.getWidth() == 0 ? label.getMinWidth() : label.getWidth());
        assertEquals("内容", item.getContent());
        assertEquals("提示", content.getHint().toString());
        assertEquals(View.VISIBLE, item.iconView.getVisibility());
        assertEquals("A级", item.getDesc());
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals(10f, desc.getTextSize(), 0);
        assertEquals(Color.parseColor("#445566"), desc.getCurrentTextColor());
        // "invisible" keeps the arrow's space but hides it. The tip icon and check box stay gone
        // because this item sets neither tipText nor checkVisibility.
        assertEquals(View.INVISIBLE, item.nextIconView.getVisibility());
        assertEquals(View.GONE, item.tipIconView.getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.cbStatus).getVisibility());
        assertTrue(item.isClickable());

        // This second item has no desc, so its description view is expected to be gone.
        TextItemView check = new TextItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.checkVisibility, "visible").addAttribute(R.attr.tipText, "说明").build());
        assertEquals(View.VISIBLE, check.findViewById(R.id.cbStatus).getVisibility());
        assertEquals(View.GONE, check.nextIconView.getVisibility());
        assertEquals(View.VISIBLE, check.tipIconView.getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.tv_desc).getVisibility());
        // Enabling shows the arrow again even though the visible check box had hidden it.
        check.setEnabled(true);
        assertEquals(View.VISIBLE, check.nextIconView.getVisibility());
    }
}
