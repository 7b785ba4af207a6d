/*
 * Drives the forgot-password screen opened from LoginActivity's forgot-password link, checking
 * code requests, new-password rules and the masked password fields against a fresh backend. setUp
 * builds both activities, keeps the login screen for a later re-login, and types the test phone
 * number. sendCode requests an SMS code and reads the issued code back from the backend. Toasts
 * are read through TestSupport.waitForToast, and ShadowToast.reset() clears earlier toasts before
 * actions whose toast is checked.
 */
package com.evmevik.dataoffice1.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Forgot password, opened from the password login screen.
 */
@RunWith(AppTestRunner.class)
public class ForgetPwdTest {
    /**
     * Meets the screen's password rules, unlike the "abc" used in
     * badPasswordAndWrongCodeChangeNothing.
     */
    private static final String NEW_PWD = "Nw654321";
    private Backend backend;
    /**
     * Kept so newPasswordIsSetAndLogsIn can log in again on the same login screen after the
     * change.
     */
    private LoginActivity login;
    private LoginForgetPwd activity;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The click only records an intent; LoginForgetPwd is built from it, so it receives
        // whatever extras the login screen put there.
        activity = Robolectric.buildActivity(LoginForgetPwd.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(R.id.phoneNumber, TestSupport.PHONE);
    }

    /**
     * Returns the field so callers can read its display transformation.
     */
    private EditText type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private String sendCode() {
        activity.findViewById(R.id.btnSmsCode).performClick();
        assertEquals("验证码已发送", TestSupport.waitForToast());
        // Reads the code the backend issued for this phone under type "4"; codeComesFromType4 also
        // checks that no type "1" code exists.
        return backend.codeFor(TestSupport.PHONE, "4");
    }

    private static String shown(EditText field) {
        // Applies the field's transformation method to its text, giving what the user actually
        // sees: something other than the text while masked, and the plain text once revealed.
        return field.getTransformationMethod().getTransformation(field.getText(), field).toString();
    }

    @Test
    public void codeComesFromType4() {
        assertNotNull(sendCode());
        assertNull(backend.codeFor(TestSupport.PHONE, "1"));
    }

    @Test
    public void serverErrorOnCodeRequestOnlyHidesProgress() {
        backend.putData("users", "[0]"); // the server fails on its user table: HTTP 500
        activity.findViewById(R.id.btnSmsCode).performClick();
        // Waits for the loading view to be hidden, since that is the only reaction expected to the
        // server error.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.login_loading).getVisibility() == View.GONE);
        // Exactly one send request is made, and the button stays enabled so the user can ask
        // again.
        assertEquals(1, backend.requestCount("/mobile/api/notice/sms/verify/code/send"));
        assertTrue(activity.findViewById(R.id.btnSmsCode).isEnabled());
    }

    @Test
    public void newPasswordIsSetAndLogsIn() {
        type(R.id.smsCode, sendCode());
        type(R.id.et_new_pwd, NEW_PWD);
        type(R.id.et_new_pwd_confirm, NEW_PWD);
        // Clears the code-sent toast so the next wait reads only the confirmation result.
        ShadowToast.reset();
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("密码修改成功", TestSupport.waitForToast());
        assertTrue(activity.isFinishing());

        ((EditText) login.findViewById(R.id.username)).setText(TestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.password)).setText(NEW_PWD);
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        // Logging in with the new password on the original screen shows the server took the
        // change; success finishes LoginActivity and starts MainActivity.
        login.findViewById(R.id.login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showPasswordBoxesRevealTheirFields() {
        // Each row pairs a password field with the checkbox that toggles its visibility.
        int[][] pairs = {{R.id.et_new_pwd, R.id.display_new_pwd_cb}, {R.id.et_new_pwd_confirm, R.id.display_confirm_new_pwd_cb}};
        for (int[] pair : pairs) {
            EditText field = type(pair[0], NEW_PWD);
            CheckBox box = activity.findViewById(pair[1]);
            assertFalse(NEW_PWD.equals(shown(field)));
            box.setChecked(true);
            assertEquals(NEW_PWD, shown(field));
            // Revealing the text must leave the field editable.
            assertTrue(field.onCheckIsTextEditor());
            box.setChecked(false);
            assertFalse(NEW_PWD.equals(shown(field)));
        }
    }

    @Test
    public void badPasswordAndWrongCodeChangeNothing() {
        String code = sendCode();
        ShadowToast.reset();
        // Picks a code that always differs from the issued one: 111111 when the real code happens
        // to be 000000, otherwise 000000.
        type(R.id.smsCode, code.equals("000000") ? "111111" : "000000");
        type(R.id.et_new_pwd, "abc");
        type(R.id.et_new_pwd_confirm, "abc");
        activity.findViewById(R.id.confirm).performClick();
        // With both a wrong code and a too-short password, the format error is reported first.
        assertEquals("新密码格式不符合要求！", TestSupport.waitForToast());
        ShadowToast.reset();
        type(R.id.et_new_pwd, NEW_PWD);
        type(R.id.et_new_pwd_confirm, NEW_PWD);
        activity.findViewById(R.id.confirm).performClick();
        // With a valid password, the wrong code is then reported and the screen stays open.
        assertEquals("验证码错误或已失效", TestSupport.waitForToast());
        assertFalse(activity.isFinishing());
        // The old password still logs in, so nothing was changed on the server.
        assertNotNull(backend.login(TestSupport.ACCOUNT, TestSupport.PASSWORD));
    }

    @Test
    public void mismatchedEntriesAreRefused() {
        // Any code works here because the mismatch is caught before a request: no password change
        // request reaches the backend.
        type(R.id.smsCode, "123456");
        type(R.id.et_new_pwd, NEW_PWD);
        type(R.id.et_new_pwd_confirm, NEW_PWD + "x");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("您两次输入的新密码不一致！", TestSupport.waitForToast());
        assertEquals(0, backend.requestCount("/mobile/api/user/password/change/logout"));
        assertFalse(activity.isFinishing());
    }
}
