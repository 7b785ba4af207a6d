/*
 * Checks how the app reacts when the server answers 401 for an expired token on calls made through
 * ServiceGenerator's ApiService. setUp logs in and at once expires the token on the backend, so
 * every call made with that token gets 401. The shared Constants.tokenExpired flag and the
 * application's started-activity queue show whether a redirect to LoginActivity took place.
 * expiryRedirect asserts one such redirect and returns its intent.
 */
package com.evmevik.dataoffice1.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

import backend.Backend;

/**
 * A 401 from the server sends the user back to the login screen once per session.
 */
@RunWith(AppTestRunner.class)
public class SessionExpiryTest {
    private Backend backend;
    private ApiService api;
    /**
     * Redirects are read from the application shadow's started-activity queue.
     */
    private ShadowApplication app;
    private String token;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        api = ServiceGenerator.getService(ApiService.class);
        app = shadowOf(MainApplication.getInstance());
        token = TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        backend.expire(token);
    }

    private Intent expiryRedirect() throws Exception {
        // A direct API call with the expired token is enough to trigger the redirect; no activity
        // needs to be running.
        assertEquals(401, api.getUserId(token).execute().code());
        Intent intent = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("tokenExpire", false));
        assertTrue(Constants.tokenExpired);
        return intent;
    }

    @Test
    public void first401SendsToLoginOnlyOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity makes its own calls with the expired token; waiting on the flag
        // shows the first 401 was handled.
        TestSupport.waitUntil(() -> Constants.tokenExpired);
        Intent intent = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("tokenExpire", false));
        // NEW_TASK must be set when an activity is started from an application context rather than
        // from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The logged-in user held by the application is cleared along with the redirect.
        assertNull(MainApplication.getInstance().getmLoggedInUser());
        assertEquals(401, api.getUserId(token).execute().code());
        // A second 401 while the flag is still set starts no further login screen.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void roomPathsPassThrough() throws Exception {
        // The video-room endpoints pass their 401 replies straight to the caller, start no login
        // and leave the flag clear.
        Map<String, Object> room = Map.of("roomId", "r1");
        assertEquals(401, api.dissolveVideoRoom(room).execute().code());
        assertEquals(401, api.confirmVideoRoomEnter(room).execute().code());
        assertEquals(401, api.exitVideoRoom(room).execute().code());
        assertNull(app.getNextStartedActivity());
        assertFalse(Constants.tokenExpired);
    }

    @Test
    public void newLoginClearsFlag() throws Exception {
        // LoginActivity is given the redirect intent, with its tokenExpire extra, as a real
        // redirect would give it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, expiryRedirect()).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.username)).setText(TestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        // A successful login resets the flag, so a later expiry can redirect again.
        assertFalse(Constants.tokenExpired);
        controller.pause().stop().destroy();
        // Logs in again on the backend alone and expires that new token; expiryRedirect then calls
        // with it and must redirect once more.
        backend.expire(token = backend.login(TestSupport.ACCOUNT, TestSupport.PASSWORD));
        expiryRedirect();
    }
}
