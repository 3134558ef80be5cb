/*
 * Exercises LoginActivity's phone field, code-request countdown and login against CreditBackend,
 * typing back the SMS code the backend says it issued. setUp fetches the phone, code and get-code
 * views once; each test types into them and reads back text, enabled state and toasts. A
 * successful login is confirmed through App's data store and App.isLoggedIn, and a failed one by
 * the user id staying null.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.credit.app.App;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.CreditBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;
    private EditText phone;
    private EditText code;
    private TextView getCode;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        login = AppDriver.start(LoginActivity.class);
        phone = login.findViewById(R.id.etPhone);
        code = login.findViewById(R.id.etVerifyCode);
        getCode = login.findViewById(R.id.tvGetCode);
    }

    private boolean toastShown(String text) {
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void loginWithIssuedCodeStoresUserAndCloses() {
        phone.setText("13800138000");
        // The field regroups the typed digits as 3-4-4 with spaces, yet the stored phone is digits
        // only.
        assertEquals("138 0013 8000", phone.getText().toString());
        getCode.performClick();
        // The countdown starts at 60 and disables the button on the tap itself, before the backend
        // answers.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        assertTrue(toastShown("验证码获取成功"));
        // Advancing one second moves the countdown from 60 to 59.
        AppDriver.pass(1000);
        assertEquals("59秒后重新获取", getCode.getText().toString());

        code.setText(CreditBackend.lastSmsCode("13800138000"));
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue("closes", AppDriver.waitFor(login::isFinishing, 5000));
        assertEquals("13800138000", App.getDataStore().getPhonePref().get());
        assertEquals(CreditBackend.userIdFor("13800138000"), App.getDataStore().getUserIdPref().get());
        assertTrue(App.isLoggedIn());
    }

    @Test
    public void badPhoneRefusedAndFailedSendResetsCountdown() {
        // Ten digits are refused locally: no countdown starts and the button stays enabled.
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // This number passes the local check, so the countdown starts. The backend then rejects
        // it, which resets the label and re-enables the button.
        phone.setText("23800138000");
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        assertTrue(toastShown("手机号格式不正确"));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void wrongCodeFailsAndKeepsUserOut() {
        phone.setText("13900139000");
        getCode.performClick();
        assertTrue(toastShown("验证码获取成功"));
        String issued = CreditBackend.lastSmsCode("13900139000");
        // Adds one and wraps at 10000, zero-padded to four digits, so the result always differs
        // from the issued code: "0042" becomes "0043" and "9999" becomes "0000".
        String wrong = String.format("%04d", (Integer.parseInt(issued) + 1) % 10000);
        assertNotEquals(issued, wrong);

        // A three-digit code is refused locally with its own toast before any request is made.
        code.setText("123");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong code reaches the backend, which answers with the error toast.
        code.setText(wrong);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(toastShown("验证码错误"));
        assertFalse(login.isFinishing());
        assertNull(App.getDataStore().getUserIdPref().get());
        assertFalse(App.isLoggedIn());
    }
}
