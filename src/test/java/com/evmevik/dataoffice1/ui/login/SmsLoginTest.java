/*
 * Drives the SMS-code login screen under Robolectric. Each test reaches LoginByPhoneActivity by
 * clicking the SMS link on LoginActivity and building the activity from the intent that click
 * started. Tests then type into fields, click buttons and check toasts, the next started activity,
 * the stored token and the backend's per-endpoint request counts. sendCode is the shared first
 * step for any test that needs a real code: it reads back the code the backend issued for the
 * phone.
 */
package com.evmevik.dataoffice1.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/**
 * SMS-code login, opened from the password login screen.
 */
@RunWith(AppTestRunner.class)
public class SmsLoginTest {
    /**
     * Path of the code-send endpoint, used to count how many send requests actually reached the
     * backend.
     */
    private static final String SEND = "/mobile/api/notice/sms/verify/code/send";
    private Backend backend;
    private LoginActivity login;
    private LoginByPhoneActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        // Both permissions are granted on the application before any activity is built, so every
        // screen below starts with them held.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sms_login).performClick();
        // The SMS screen is built from the exact intent LoginActivity started, so any extras it
        // carries arrive. The login activity stays alive underneath, which the back-navigation
        // test relies on.
        activity = Robolectric.buildActivity(LoginByPhoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the text directly, with no key events; id must name an EditText inside the SMS
     * activity.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Requests a code for TestSupport.PHONE and asserts the sent toast. It then returns the code
     * the backend holds for that phone under the key "1", which the login tests type into the code
     * field.
     */
    private String sendCode() {
        type(R.id.phoneNumber, TestSupport.PHONE);
        activity.findViewById(R.id.btnSmsCode).performClick();
        assertEquals("验证码已发送", TestSupport.waitForToast());
        return backend.codeFor(TestSupport.PHONE, "1");
    }

    @Test
    public void validPhoneGetsCodeAndCountdown() {
        assertNotNull(sendCode());
        Button button = activity.findViewById(R.id.btnSmsCode);
        assertFalse(button.isEnabled());
        // After a successful send, the button stays disabled and shows the 60-second countdown
        // text.
        assertEquals("60秒后重新获取", button.getText().toString());
        // Advancing the paused main looper by exactly 60 seconds runs the countdown to its end,
        // which must re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
    }

    @Test
    public void codeLogsInAndOpensMainAsNewTask() {
        type(R.id.smsCode, sendCode());
        activity.findViewById(R.id.login).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that both are set and ignores any other flags. For
        // example, NEW_TASK alone would give a masked value unequal to task.
        assertEquals(task, next.getFlags() & task);
        // The token saved in preferences, the repository's in-memory copy and the backend's own
        // record must all agree.
        String token = (String) SharedPreferencesUtils.getParam(activity, "token", "");
        assertEquals(token, LoginRepository.getInstance().getToken());
        assertTrue(backend.isTokenValid(token));
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        String code = sendCode();
        // Earlier toasts are cleared so waitForToast returns the rejection message rather than the
        // send confirmation.
        ShadowToast.reset();
        // Picks a six-digit code certain to differ from the real one: 111111 if the issued code is
        // 000000, otherwise 000000.
        type(R.id.smsCode, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.login).performClick();
        assertEquals("验证码错误或已失效", TestSupport.waitForToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A wrong attempt must leave the issued code in place rather than consuming it.
        assertEquals(code, backend.codeFor(TestSupport.PHONE, "1"));
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() {
        // Ten digits, one short of the eleven-digit number used in the next test, so the local
        // phone check fails.
        type(R.id.phoneNumber, "1390000000");
        type(R.id.smsCode, "123456");
        activity.findViewById(R.id.btnSmsCode).performClick();
        activity.findViewById(R.id.login).performClick();
        assertEquals("请输入正确手机号！", TestSupport.waitForToast());
        // Zero requests on both endpoints shows that the phone check stops both buttons before any
        // network call.
        assertEquals(0, backend.requestCount(SEND));
        assertEquals(0, backend.requestCount("/public/user/auth/login"));
    }

    @Test
    public void unregisteredPhoneGetsServerMessageAndNoCountdown() {
        type(R.id.phoneNumber, "13900000009");
        activity.findViewById(R.id.btnSmsCode).performClick();
        assertEquals("该手机号未注册", TestSupport.waitForToast());
        // The server's refusal starts no countdown, so the button stays enabled.
        assertTrue(activity.findViewById(R.id.btnSmsCode).isEnabled());
    }

    @Test
    public void serverErrorOnCodeRequestOnlyHidesProgress() {
        backend.putData("users", "[0]"); // the server fails on its user table: HTTP 500
        type(R.id.phoneNumber, TestSupport.PHONE);
        activity.findViewById(R.id.btnSmsCode).performClick();
        // No toast is asserted here, so the loading view turning GONE is the signal that the
        // failed request has finished.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.login_loading).getVisibility() == View.GONE);
        // Exactly one send request was made, so the failure was not retried.
        assertEquals(1, backend.requestCount(SEND));
        assertTrue(activity.findViewById(R.id.btnSmsCode).isEnabled());
    }

    @Test
    public void accountLoginReturnsToPasswordLogin() {
        activity.findViewById(R.id.accountLogin).performClick();
        // Account login only finishes the SMS screen: it starts nothing, and the password screen
        // underneath keeps running.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
