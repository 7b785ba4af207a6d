package com.evmevik.dataoffice1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Shared steps of the tests: the stand-in backend, waiting for replies, logging in.
 */
public final class TestSupport {
    public static final String ACCOUNT = "zhangwei";
    public static final String PASSWORD = "Zw123456";
    public static final String PHONE = "13900000001";
    public static final String USER_ID = "u1001";

    private TestSupport() {
    }

    /**
     * Retrofit picks its platform from java.vm.name: on the JVM it would call back on OkHttp's
     * threads, on Android on the main thread. Robolectric is Android, so Retrofit is told so.
     */
    public static void retrofitOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The backend with its seed data restored, and the app's static state cleared. */
    public static Backend freshBackend() throws Exception {
        retrofitOnMainThread();
        Backend backend = Backend.ensureStarted();
        backend.reset();
        return backend;
    }

    /** Runs the main looper until the condition holds; replies arrive on OkHttp's threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits for a toast and returns its text; ToastUtil puts it in the view's tv_tip. */
    public static String waitForToast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.tv_tip)).getText().toString();
    }

    /** Logs the seeded user in on the backend and hands the token to the app as a login would. */
    public static String loginAs(Backend backend, String account, String password) {
        String token = backend.login(account, password);
        LoginRepository.getInstance().setToken(token);
        SharedPreferencesUtils.setParam(MainApplication.getInstance(), "token", token);
        return token;
    }
}
