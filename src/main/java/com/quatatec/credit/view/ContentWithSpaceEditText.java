/*
 * Reformats phone-number input while it is typed into groups of three, four and the rest,
 * separated by single spaces.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose phone number (inputType phone) is shown as "138 1234 5678"; other input types
 * are left as typed. getTextWithoutSpace gives the text with all spaces removed.
 */
public class ContentWithSpaceEditText extends EditText {

    public ContentWithSpaceEditText(Context context) {
        super(context);
        init();
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the class bits of the input type are compared, so flags added to the phone
                // class do not turn formatting off.
                if ((getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_PHONE) {
                    return;
                }
                // All spaces are stripped first, so formatting can be repeated safely: both
                // "1381234" and "138 1234" become "138 1234".
                String digits = s.toString().replace(" ", "");
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // A space goes before the 4th and 8th digits, so "13812345678" gives "138 1234
                    // 5678". Extra digits keep growing the last group.
                    if (i == 3 || i == 7) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                }
                // The replace fires afterTextChanged again. That nested call finds the text
                // already formatted and changes nothing, which stops the recursion.
                if (!formatted.toString().equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    public String getTextWithoutSpace() {
        return getText().toString().replace(" ", "");
    }
}
