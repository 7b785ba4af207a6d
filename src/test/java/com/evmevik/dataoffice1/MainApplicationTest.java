/*
 * Tests what MainApplication does for a logged-in user. Running onCreate again after the privacy
 * agreement has been stored must register the device on the backend. A location fix fed to the
 * application's private location listener must be uploaded as the user's position and also kept on
 * the application.
 */
package com.evmevik.dataoffice1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.evmevik.dataoffice1.data.LoginRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import backend.Backend;

/**
 * What the process start sets up: push registration and the real-time track.
 */
@RunWith(AppTestRunner.class)
public class MainApplicationTest {
    private Backend backend;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        app = MainApplication.getInstance();
        // Each test starts with a valid token stored, as after an earlier login.
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
    }

    @Test
    public void agreedPrivacyRegistersPushDeviceOnNextStart() {
        // The agreement is stored before onCreate runs a second time, which stands for the next
        // process start.
        MyPreferences.getInstance(app).setAgreePrivacyAgreement(true);
        app.onCreate();
        TestSupport.waitUntil(() -> backend.deviceIdOf(TestSupport.USER_ID) != null);
        // The id the backend stores for the user must equal the device id held by LoginRepository.
        assertEquals(LoginRepository.getInstance().getUmengDeviceId(), backend.deviceIdOf(TestSupport.USER_ID));
    }

    @Test
    public void locationFixIsUploadedAsTrack() throws Exception {
        // The listener is private, so it is read by reflection and called directly with a fix.
        Field field = MainApplication.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(30.25);
        // Error code 0 marks the fix as successful; the test sends latitude 30.25 and longitude
        // 120.16.
        fix.setLongitude(120.16);
        ((AMapLocationListener) field.get(app)).onLocationChanged(fix);
        TestSupport.waitUntil(() -> backend.lastPositionOf(TestSupport.USER_ID) != null);
        // The backend keeps the position as latitude then longitude.
        assertArrayEquals(new double[]{30.25, 120.16}, backend.lastPositionOf(TestSupport.USER_ID), 1e-9);
        // The application also keeps the latitude of the latest fix.
        assertEquals(30.25, app.latitude, 1e-9);
    }
}
