/*
 * Tests how JumpManager's registered keys route from a MainActivity, and how the camera screen
 * reached by one of them captures and uploads a photo. Each test starts from a fresh backend with
 * the test account logged in. The routing test reads JumpManager's private key map by reflection
 * and fires jumpTo for each key. After each jump, outcome reduces the result to one string: the
 * started activity with its extras, the new navigation destination with its tab, or "none". The
 * camera tests share photoTaken, which fakes a successful capture, and then check the toast, the
 * finishing state and the upload request count.
 */
package com.evmevik.dataoffice1.util.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.ui.facerecognize.FaceCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import backend.Backend;

/**
 * JumpManager's keys (issue 6) and the face-recognition camera screen one of them opens.
 */
@RunWith(AppTestRunner.class)
public class JumpTest {
    /**
     * These two keys are class names rather than SCAPP codes, and they are the only keys the
     * routing test sends a non-empty JSON param with.
     */
    private static final String FACE = "com.evmevik.dataoffice1.ui.facerecognize.FaceCameraActivity";
    private static final String ACTIONS = "com.evmevik.dataoffice1.ui.home.ActionListActivity";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
    }

    /** Where a jump led: the started activity and its extras, the new tab and its tab argument, or nothing. */
    private static String outcome(MainActivity main, NavBackStackEntry before) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a start is
        // reported once and never leaks into the next key's outcome.
        Intent i = shadowOf(main).getNextStartedActivity();
        if (i != null) {
            StringBuilder s = new StringBuilder(i.getComponent().getShortClassName());
            // Extra keys are sorted so the string is stable; for example the FACE jump gives
            // "bizType=attend n=5.0 title=人脸识别", where the param's 5 comes back printed as 5.0.
            for (String k : new TreeSet<>(i.getExtras() == null ? new TreeSet<>() : i.getExtras().keySet())) {
                s.append(' ').append(k).append('=').append(i.getExtras().get(k));
            }
            return s.toString();
        }
        NavController nav = main.getNavController();
        // Compared by reference: if the current back-stack entry is still the one captured before
        // the jump, no navigation happened.
        if (nav.getCurrentBackStackEntry() == before) {
            return "none";
        }
        Bundle args = nav.getCurrentBackStackEntry().getArguments();
        int id = nav.getCurrentDestination().getId();
        // Only the two tab destinations get names; a tab argument is appended when present, so
        // SCAPP_001_010 yields "dashboard tab=2".
        return (id == R.id.navigation_dashboard ? "dashboard" : id == R.id.navigation_notifications ? "workbench" : "other")
                + (args != null && args.containsKey("tab") ? " tab=" + args.getInt("tab") : "");
    }

    @Test
    public void everyRegisteredKeyLeadsWhereItsServiceSays() throws Exception {
        // The camera permission is granted once, up front, for every jump in the loop, including
        // the one that opens the camera screen.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the prefix for keys whose only extra is webViewUrl.
        String web = ".ui.WebViewActivity webViewUrl=";
        // A TreeMap keeps keys sorted, so the loop order and any assertion diff are stable.
        Map<String, String> expected = new TreeMap<>(Map.ofEntries(
                Map.entry("SCAPP_001_001", "dashboard"),
                Map.entry("SCAPP_001_002", web + "/workorder/createTicket/createTicketForm"),
                Map.entry("SCAPP_001_003", "none"), Map.entry("SCAPP_001_007", "none"), Map.entry("SCAPP_001_008", "none"),
                Map.entry("SCAPP_001_012", "none"), Map.entry("SCAPP_001_014", "none"),
                Map.entry("SCAPP_001_005", ".ui.WebViewActivity title=工作签到 webViewUrl=/workorder/attend"),
                Map.entry("SCAPP_001_006", ".ui.WebViewActivity title=网格管理 webViewUrl=/workorder/toBeBuild"),
                Map.entry("SCAPP_001_009", ".ui.WebViewActivity title=志愿者服务 webViewUrl=/workorder/toBeBuild"),
                Map.entry("SCAPP_001_011", ".ui.WebViewActivity title=部门动态 webViewUrl=/workorder/toBeBuild"),
                Map.entry("SCAPP_001_013", ".ui.WebViewActivity title=社区动态 webViewUrl=/workorder/toBeBuild"),
                Map.entry("SCAPP_001_010", "dashboard tab=2"),
                Map.entry("SCAPP_001_015", "dashboard tab=1"),
                Map.entry("SCAPP_001_999", "workbench"),
                Map.entry(FACE, ".ui.facerecognize.FaceCameraActivity bizType=attend n=5.0 title=人脸识别"),
                Map.entry(ACTIONS, ".ui.home.ActionListActivity title=社区活动 type=1")));
        // The private map is read by reflection. The assertion on its key set fails whenever a key
        // is registered or removed without updating expected.
        Field f = JumpManager.class.getDeclaredField("mFuncJumpServiceMap");
        f.setAccessible(true);
        assertEquals(expected.keySet(), ((Map<?, ?>) f.get(JumpManager.getInstance())).keySet());
        Map<String, String> actual = new TreeMap<>();
        for (String key : expected.keySet()) {
            // Only FACE and ACTIONS need parameters; every other key gets an empty JSON object.
            String param = key.equals(FACE) ? "{\"title\":\"人脸识别\",\"bizType\":\"attend\",\"n\":5}"
                    : key.equals(ACTIONS) ? "{\"title\":\"社区活动\",\"type\":\"1\"}" : "{}";
            // The entry is captured per key because earlier jumps may already have moved the
            // navigation.
            NavBackStackEntry before = main.getNavController().getCurrentBackStackEntry();
            JumpManager.getInstance().jumpTo(main, key, param, null);
            // Idling the main looper runs posted navigation and activity starts before the outcome
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            actual.put(key, outcome(main, before));
        }
        assertEquals(expected, actual);
    }

    /** Opens the camera screen, takes a photo where its FileProvider uri points and hands it back. */
    private ActivityController<FaceCameraActivity> photoTaken() throws Exception {
        // The intent carries only title and bizType; it has no n extra, unlike the routing test's
        // param.
        Intent start = new Intent(MainApplication.getInstance(), FaceCameraActivity.class)
                .putExtra("title", "人脸识别").putExtra("bizType", "attend");
        // setup() drives the screen through create, start and resume. The next lines expect the
        // capture intent to have been started by then.
        ActivityController<FaceCameraActivity> controller = Robolectric.buildActivity(FaceCameraActivity.class, start).setup();
        FaceCameraActivity activity = controller.get();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must come from the provider with authority package name plus
        // ".fileProvider".
        assertEquals(activity.getPackageName() + ".fileProvider", output.getAuthority());
        // the camera writes the photo where the provider's "pictures" root maps the uri
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The uri path "/pictures/<name>" confirms that the provider maps into the external
        // Pictures files directory used above.
        assertEquals("/pictures/" + photo.getName(), output.getPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 8×8 JPEG is written at quality 90, so the screen finds a decodable image
            // where the uri points.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries a null data intent, so the screen can only find the photo through the
        // output uri it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return controller;
    }

    @Test
    public void faceCameraCapturesThroughFileProviderAndUploadsWithTheExtras() throws Exception {
        FaceCameraActivity activity = photoTaken().get();
        // waitForToast blocks until the upload reply has been shown as a toast.
        assertEquals("上传成功", TestSupport.waitForToast());
        assertTrue(activity.isFinishing());
        // Exactly one upload request must reach the backend for a single capture.
        assertEquals(1, backend.requestCount("/mobile/api/annex/upload"));
    }

    @Test
    public void uploadReplyAfterTheScreenStoppedStillEndsIt() throws Exception {
        ActivityController<FaceCameraActivity> controller = photoTaken();
        // The screen is paused and stopped before the reply is awaited, so the reply is handled
        // while the activity is stopped. It must still toast and finish.
        controller.pause().stop();
        assertEquals("上传成功", TestSupport.waitForToast());
        assertTrue(controller.get().isFinishing());
    }
}
