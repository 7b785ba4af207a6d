/*
 * Tests the splash routing and the password login through Robolectric against the test Backend,
 * which is reset before each test. Splash routing is read from the next activity started on the
 * application. The login tests build LoginActivity, type into its fields and click login. They
 * then drive the main looper until the activity finishes or a toast appears, and check the started
 * activity, the stored token, the backend's state and its request counts.
 */
package com.evmevik.dataoffice1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * The start and the password login against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {
    /**
     * Reset in every setUp, so no test sees logins or requests left by another test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
    }

    /**
     * Builds and sets up the splash, waits until it starts something from the application context,
     * then destroys it before reading that intent.
     */
    private Intent splashGoesTo() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        MainApplication app = MainApplication.getInstance();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        splash.destroy();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        // After a reset, no token is stored, so the splash must route to login.
        assertEquals(LoginActivity.class.getName(), splashGoesTo().getComponent().getClassName());
    }

    @Test
    public void startWithTokenOpensMain() {
        // loginAs stores a valid token both in the repository and in shared preferences, the state
        // a previous login leaves behind.
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        assertEquals(MainActivity.class.getName(), splashGoesTo().getComponent().getClassName());
    }

    /**
     * Ticks the privacy checkbox along with the two fields, then clicks login. The request runs
     * asynchronously, so callers wait for its effects.
     */
    private LoginActivity typeAndLogin(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void passwordLoginOpensMainAndStoresTokenAndUser() {
        LoginActivity activity = typeAndLogin(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // The activity finishes only after a successful reply, so this wait also covers the
        // network round trip.
        TestSupport.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The token saved in preferences, the one held by LoginRepository, and the one the backend
        // accepts must all be the same value.
        String token = (String) SharedPreferencesUtils.getParam(activity, "token", "");
        assertEquals(token, LoginRepository.getInstance().getToken());
        assertEquals(true, backend.isTokenValid(token));
        // Ticking the checkbox and logging in also stores the privacy agreement.
        assertEquals(true, MyPreferences.getInstance(activity).hasAgreePrivacyAgreement());

        // MainActivity loads the user asynchronously, so the test waits for it before comparing
        // the user id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitUntil(() -> LoginRepository.getInstance().getUser() != null);
        assertEquals(TestSupport.USER_ID, MainApplication.getInstance().getmLoggedInUser().getUserId());
        assertNotNull(main.getNavController());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = typeAndLogin(TestSupport.ACCOUNT, "wrong-pass");
        // The message shown is the one the server returned, not a local one.
        assertEquals("帐号或密码错误", TestSupport.waitForToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The recorded body of the login request must not contain the typed password as plain
        // text.
        assertFalse(backend.lastBody("/public/user/auth/login").contains("wrong-pass"));
    }

    @Test
    public void passwordLoginWorksBeforeAnyTokenExists() {
        // as in a process whose name was not found, where initToken does not run
        LoginRepository.getInstance().setToken(null);
        // Even with no token in the repository, the login must complete and open MainActivity.
        LoginActivity activity = typeAndLogin(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        // An empty password is rejected locally with a toast.
        typeAndLogin(TestSupport.ACCOUNT, "");
        assertEquals("请输入密码！", TestSupport.waitForToast());
        // Neither login-related path sees a request, so validation happens before the first
        // network call.
        assertEquals(0, backend.requestCount("/public/user/auth/login/security"));
        assertEquals(0, backend.requestCount("/public/user/auth/login"));
    }
}
