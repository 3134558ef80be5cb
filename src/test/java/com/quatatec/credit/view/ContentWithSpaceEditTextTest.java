package com.quatatec.credit.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentWithSpaceEditTextTest {

    @Test
    public void phoneIsSpacedAndHandedBackWithout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentWithSpaceEditText phone = new ContentWithSpaceEditText(activity);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setText("1381234");
        assertEquals("138 1234", phone.getText().toString());
        phone.append("5678");
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals("13812345678", phone.getTextWithoutSpace());

        ContentWithSpaceEditText code = new ContentWithSpaceEditText(activity);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        code.setText("12 3456");
        assertEquals("12 3456", code.getText().toString());
        assertEquals("123456", code.getTextWithoutSpace());
    }
}
