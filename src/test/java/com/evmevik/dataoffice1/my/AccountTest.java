/*
 * Exercises the account-security screens under Robolectric: the password, phone and email changes
 * and closing the account, each against a Backend that is built fresh for every test. setUp logs
 * in through MyTabTest.login, so each test starts with a valid token and a user stored on
 * MainApplication. Tests type into EditTexts and click views, then use waitUntil on asynchronous
 * results before reading dialogs, started intents or backend state. Verification codes are read
 * back with backend.codeFor only after the screen has asked for one, so the get-code click must
 * come before confirm.
 */
package com.evmevik.dataoffice1.my;

import static android.os.Looper.getMainLooper;
import static com.evmevik.dataoffice1.TestSupport.ACCOUNT;
import static com.evmevik.dataoffice1.TestSupport.PASSWORD;
import static com.evmevik.dataoffice1.TestSupport.PHONE;
import static com.evmevik.dataoffice1.TestSupport.waitUntil;
import static com.evmevik.dataoffice1.my.MyTabTest.dialogText;
import static com.evmevik.dataoffice1.my.MyTabTest.dialogView;
import static com.evmevik.dataoffice1.my.MyTabTest.login;
import static com.evmevik.dataoffice1.my.MyTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.ui.my.activity.CloseAccountActivity;
import com.evmevik.dataoffice1.ui.my.activity.ModifyAccountActivity;
import com.evmevik.dataoffice1.ui.my.activity.ModifyPasswordActivity;
import com.evmevik.dataoffice1.ui.my.activity.ModifyPasswordViaPhoneActivity;
import com.evmevik.dataoffice1.ui.my.activity.ModifyResultActivity;
import com.evmevik.dataoffice1.ui.my.activity.SecuritySettingActivity;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;

/**
 * Account and security: password, phone and email changes and closing the account.
 */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * Used by the successful password-change tests; newPasswordWorksAtLogin checks that after the
     * change this one logs in and PASSWORD no longer does.
     */
    private static final String NEW_PASSWORD = "Nw112233";
    private Backend backend;
    private MainApplication app;
    /**
     * Controller of the ModifyAccountActivity built by the latest modifyAccount call, kept so a
     * test can recreate that screen; a second modifyAccount call replaces it.
     */
    private ActivityController<ModifyAccountActivity> modify;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test keeps codes, request counts and user records from leaking
        // between tests.
        backend = TestSupport.freshBackend();
        app = MainApplication.getInstance();
        login(backend);
    }

    /**
     * Sets the text directly with no key events, so any text watchers see a single change.
     */
    private static void type(FragmentActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch;
        // tests call it in the order the screens started activities.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen finishes and opens the result page, whose countdown then sends the user to login. */
    private void resultThenLogin(FragmentActivity form, int result, String message) {
        // The submit runs asynchronously, so the result intent is only recorded once the form is
        // finishing; popping it earlier would return null.
        waitUntil(form::isFinishing);
        Intent next = nextStarted();
        assertEquals(ModifyResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(result, next.getIntExtra("phone, email or pwd result", -1));
        ModifyResultActivity r = Robolectric.buildActivity(ModifyResultActivity.class, next).setup().get();
        assertEquals(message, text(r, R.id.tv_result));
        // Advancing the main looper 11 seconds lets the result page's countdown run out, after
        // which it starts LoginActivity; this only works while that countdown is shorter than 11
        // seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the login intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", SharedPreferencesUtils.getParam(r, "token", ""));
    }

    private void newPasswordWorksAtLogin() {
        // backend.login returns null for rejected credentials, so the old password must now fail.
        assertNull(backend.login(ACCOUNT, PASSWORD));
        assertNotNull(backend.login(ACCOUNT, NEW_PASSWORD));
    }

    @Test
    public void securityScreenShowsPasswordPhoneAndEmail() {
        SecuritySettingActivity a = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        assertEquals("已设置", text(a, R.id.tv_is_set_pwd));
        assertEquals(PHONE, text(a, R.id.tv_current_account));
        assertEquals("zhangwei@office.example", text(a, R.id.tv_email));
        a.findViewById(R.id.cl_email).performClick();
        Intent email = nextStarted();
        assertEquals(ModifyAccountActivity.class.getName(), email.getComponent().getClassName());
        // The email row passes mode 1, the same value modifyAccount is given for the email change.
        assertEquals(1, email.getIntExtra("modify phone or email", -1));
        a.findViewById(R.id.cl_close).performClick();
        assertEquals(CloseAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Does not wait for the request; callers either go through resultThenLogin or wait for the
     * error dialog themselves.
     */
    private ModifyPasswordActivity changeByOldPassword(String old, String pwd, String again) {
        ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(a, R.id.et_origin_pwd, old);
        type(a, R.id.et_new_pwd, pwd);
        type(a, R.id.et_new_pwd_again, again);
        a.findViewById(R.id.tv_confirm).performClick();
        return a;
    }

    @Test
    public void passwordChangeByOldPassword() {
        resultThenLogin(changeByOldPassword(PASSWORD, NEW_PASSWORD, NEW_PASSWORD), 1, "恭喜您，密码修改成功！");
        newPasswordWorksAtLogin();
    }

    @Test
    public void passwordRulesAreCheckedByAppAndServer() {
        ModifyPasswordActivity a = changeByOldPassword(PASSWORD, NEW_PASSWORD, "Nw445566");
        // No wait is needed here because the mismatch is caught in the app and the dialog appears
        // synchronously.
        assertEquals("新密码输入不一致！", dialogText(a.getSupportFragmentManager(), "error msg"));
        a = changeByOldPassword(PASSWORD, "Nw1", "Nw1");
        assertEquals("请输入6～18位密码！", dialogText(a.getSupportFragmentManager(), "error msg"));
        // Zero change requests proves both rejections above happened in the app before any network
        // call.
        assertEquals(0, backend.requestCount("/mobile/api/user/password/change"));
        ModifyPasswordActivity wrongOld = changeByOldPassword("Zw000000", NEW_PASSWORD, NEW_PASSWORD);
        // A wrong old password passes the app's checks, so the error only comes back from the
        // server and must be awaited.
        waitUntil(() -> wrongOld.getSupportFragmentManager().findFragmentByTag("error msg") != null);
        assertEquals("原密码错误", dialogText(wrongOld.getSupportFragmentManager(), "error msg"));
        // The screen stays open and PASSWORD still logs in, so a refused change leaves the account
        // as it was.
        assertFalse(wrongOld.isFinishing());
        assertNotNull(backend.login(ACCOUNT, PASSWORD));
    }

    private ModifyPasswordViaPhoneActivity changeBySms(boolean rightCode) {
        ModifyPasswordViaPhoneActivity a = Robolectric.buildActivity(ModifyPasswordViaPhoneActivity.class).setup().get();
        assertEquals(PHONE, text(a, R.id.tv_phone_number));
        a.findViewById(R.id.tv_get_code).performClick();
        // The code exists only after the request has reached the backend; reading it earlier would
        // type null.
        waitUntil(() -> backend.codeFor(PHONE, "4") != null);
        // "000000" is a code the backend did not issue, which drives the wrong-code path.
        type(a, R.id.et_code, rightCode ? backend.codeFor(PHONE, "4") : "000000");
        type(a, R.id.et_new_pwd, NEW_PASSWORD);
        type(a, R.id.et_new_pwd_again, NEW_PASSWORD);
        a.findViewById(R.id.tv_confirm).performClick();
        return a;
    }

    @Test
    public void passwordChangeBySmsCode() {
        resultThenLogin(changeBySms(true), 1, "恭喜您，密码修改成功！");
        newPasswordWorksAtLogin();
    }

    @Test
    public void wrongSmsCodeShowsServerMessage() {
        ModifyPasswordViaPhoneActivity a = changeBySms(false);
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("error msg") != null);
        assertEquals("验证码错误或已失效", dialogText(a.getSupportFragmentManager(), "error msg"));
        assertNotNull(backend.login(ACCOUNT, PASSWORD));
    }

    /**
     * Reproduces the user's order: tap modify, enter the new account, request a code; it returns
     * once the backend holds a code for that account and type, so callers can confirm at once.
     */
    private ModifyAccountActivity modifyAccount(int mode, String account, String type) {
        modify = Robolectric.buildActivity(ModifyAccountActivity.class,
                new Intent(app, ModifyAccountActivity.class).putExtra("modify phone or email", mode)).setup();
        ModifyAccountActivity a = modify.get();
        a.findViewById(R.id.tv_modify).performClick();
        type(a, R.id.et_new_account, account);
        a.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> backend.codeFor(account, type) != null);
        return a;
    }

    private void confirm(ModifyAccountActivity a, String code) {
        type(a, R.id.et_code, code);
        a.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void phoneChangeTakesSmsCode() {
        ModifyAccountActivity a = modifyAccount(0, "13900000009", "2");
        assertEquals("修改手机号", text(a, R.id.tv_title));
        confirm(a, backend.codeFor("13900000009", "2"));
        // The result activity starts asynchronously; peek waits without consuming it, and
        // nextStarted then takes it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(ModifyResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("phone, email or pwd result", -1));
        // Both the app's stored user and the backend record hold the number with an "86-" prefix.
        assertEquals("86-13900000009", app.getmLoggedInUser().getPhone());
        assertTrue(backend.dataText("users").contains("\"phone\":\"86-13900000009\""));
    }

    @Test
    public void emailChangeRefusesWrongCodeThenTakesRightOne() {
        ModifyAccountActivity a = modifyAccount(1, "zw@new.example", "3");
        assertEquals(1, backend.requestCount("/mobile/api/user/email/verify/code/send"));
        // A wrong code first, then the right one on the same screen, shows the error leaves the
        // form usable.
        confirm(a, "000000");
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("error msg") != null);
        assertEquals("验证码错误或已失效", dialogText(a.getSupportFragmentManager(), "error msg"));
        confirm(a, backend.codeFor("zw@new.example", "3"));
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(2, next.getIntExtra("phone, email or pwd result", -1));
        ModifyResultActivity r = Robolectric.buildActivity(ModifyResultActivity.class, next).setup().get();
        assertEquals("恭喜您，修改成功！", text(r, R.id.tv_result));
        // Tapping return on the result page also finishes the email form underneath.
        r.findViewById(R.id.tv_return).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals("zw@new.example", app.getmLoggedInUser().getEmail());
        assertTrue(backend.dataText("users").contains("\"email\":\"zw@new.example\""));
    }

    /**
     * Passes as long as requesting a phone code with a null phone on the stored user throws
     * nothing and the code still reaches the backend.
     */
    @Test
    public void phoneCodeForUserWithNoPhone() throws Exception {
        // Reflection nulls the private phone field on the logged-in user.
        MyTabTest.set(app.getmLoggedInUser(), "phone", null);
        modifyAccount(0, "13900000009", "2");
    }

    @Test
    public void screenRecreatedAfterCodeRequestStillWorks() {
        modifyAccount(0, "13900000009", "2");
        // Waits until the get-code label, changed after the request, ends in "S", so recreation
        // happens while that state is showing.
        waitUntil(() -> text(modify.get(), R.id.tv_get_code).endsWith("S"));
        modify.recreate();
        shadowOf(getMainLooper()).idle();
        modify.get().findViewById(R.id.tv_modify).performClick();
        // After recreation the modify tap must still reveal the new-account field.
        assertNotNull(modify.get().findViewById(R.id.et_new_account));
    }

    @Test
    public void httpErrorOnPhoneOrEmailChangeShowsMessage() {
        ModifyAccountActivity phone = modifyAccount(0, "13900000009", "2");
        // Two screens are open at once; modify ends up on the email one, but the locals keep both.
        ModifyAccountActivity email = modifyAccount(1, "zw@new.example", "3");
        // Expiring the token makes both confirm requests fail at the HTTP level, and each screen
        // must show the same generic network message.
        backend.expire(LoginRepository.getInstance().getToken());
        for (ModifyAccountActivity a : new ModifyAccountActivity[]{phone, email}) {
            // The code value does not matter because the request is refused before the code is
            // checked.
            confirm(a, "123456");
            waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("error msg") != null);
            assertEquals("网络/服务器不太给力，请稍后重试！", dialogText(a.getSupportFragmentManager(), "error msg"));
        }
    }

    @Test
    public void dialogSurvivesRecreation() {
        ActivityController<CloseAccountActivity> c = Robolectric.buildActivity(CloseAccountActivity.class).setup();
        // Confirming with no code shows the enter-code dialog locally; after recreation it must be
        // restored by the fragment manager under the same tag.
        c.get().findViewById(R.id.tv_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        c.recreate();
        assertEquals("请输入验证码！", dialogText(c.get().getSupportFragmentManager(), "error msg"));
    }

    @Test
    public void closeAccountNetworkFailureShowsMessage() throws Exception {
        CloseAccountActivity a = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        type(a, R.id.et_code, "123456");
        a.findViewById(R.id.tv_confirm).performClick();
        FragmentManager fm = a.getSupportFragmentManager();
        // Under this tag the dialog is a confirm prompt, not an error; its right button sends the
        // close request.
        View confirm = dialogView(fm, "error msg");
        // Stopping the backend makes the close request fail at the network; the finally block
        // restarts it so later tests find a running server.
        backend.stop();
        try {
            confirm.findViewById(R.id.tv_right_operation).performClick();
            // The wait needs a different view under the same tag, because the failure message
            // replaces the confirm prompt.
            waitUntil(() -> fm.findFragmentByTag("error msg") != null && dialogView(fm, "error msg") != confirm);
            assertEquals("网络/服务器不太给力，请稍后重试！", dialogText(fm, "error msg"));
        } finally {
            Backend.ensureStarted();
        }
    }

    @Test
    public void closeAccountAsksThenEndsLogin() {
        CloseAccountActivity a = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        assertEquals(PHONE, text(a, R.id.et_new_account));
        a.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> backend.codeFor(PHONE, "8") != null);
        type(a, R.id.et_code, backend.codeFor(PHONE, "8"));
        a.findViewById(R.id.tv_confirm).performClick();
        // The confirm prompt appears synchronously, before any request is made.
        assertEquals("是否确定注销?", dialogText(a.getSupportFragmentManager(), "error msg"));
        dialogView(a.getSupportFragmentManager(), "error msg").findViewById(R.id.tv_right_operation).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", SharedPreferencesUtils.getParam(a, "token", ""));
        // Closing clears the session in the app, and the old credentials no longer log in.
        assertNull(app.getmLoggedInUser());
        assertNull(backend.login(ACCOUNT, PASSWORD));
    }
}
