/*
 * Drives the logged-in main screen under Robolectric to check the dashboard tab's work-order web
 * portal and the NativeHandler JavaScript bridge it registers. Each test first gets a fresh
 * backend and a client token from setUp. It then calls dashboard(), which builds MainActivity,
 * waits for the user to load and opens the portal through the grid-task jump service. dashboard()
 * sets the main field, which back(), the bridge checks and the started-activity assertions all
 * read afterwards. Picture tests feed files to the bridge through WebViewActivityTest helpers,
 * read the page's uploadFile callback with waitJs, and decode the stored upload through reply()
 * and uploaded().
 */
package com.evmevik.dataoffice1.ui.dashboard;

import static com.evmevik.dataoffice1.ui.WebViewActivityTest.assertUpright;
import static com.evmevik.dataoffice1.ui.WebViewActivityTest.waitJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;


import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.data.LoginRepository;
import com.evmevik.dataoffice1.ui.ImageActivity;
import com.evmevik.dataoffice1.ui.WebViewActivityTest;
import com.evmevik.dataoffice1.util.Constants;
import com.evmevik.dataoffice1.util.NativeHandler;
import com.evmevik.dataoffice1.util.jump.impl.GRIDTASKFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.SupervisionAndManagementFuncJumpService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.Backend;

/**
 * The dashboard tab's work-order portal, and the bridge jobs that need the logged-in user.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkOrderFragmentTest {
    /**
     * Per-test server; its baseUrl, stored uploads and request counts are read back in the
     * assertions.
     */
    private Backend backend;
    /**
     * Client token from the login in setUp; the portal's user agent must carry it.
     */
    private String token;
    /**
     * Set only by dashboard(), so back() and every check on main need dashboard() to have run
     * first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test keeps request counts and uploads seen here limited to this
        // test.
        backend = TestSupport.freshBackend();
        token = TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
    }

    /** Logs in to the main screen and opens the dashboard as the grid-task jump service does (tab 1). */
    private WebView dashboard() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until LoginRepository holds a user before jumping, since the bridge checks read
        // that user.
        TestSupport.waitUntil(() -> LoginRepository.getInstance().getUser() != null);
        // Every argument but the activity is null or 0; the service switches to the dashboard with
        // tab 1, which the URL check sees as initialPage=1.
        new GRIDTASKFuncJumpService().handleFunction(main, null, 0, null, null);
        // Running queued main-looper work lets the fragment transaction and view creation finish
        // before currentFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.currentFragment instanceof WorkOrderFragment);
        return main.currentFragment.requireView().findViewById(R.id.web_view_dashboard);
    }

    private static NativeHandler bridge(WebView web) {
        // Fetches the object the fragment registered under the JavaScript name NativeHandler, so
        // tests call bridge methods directly as the page would.
        return (NativeHandler) shadowOf(web).getJavascriptInterface("NativeHandler");
    }

    private boolean back() {
        // Sends only the ACTION_DOWN event of a back press; the returned boolean tells whether
        // MainActivity consumed it.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsPortalWithTheTabTheJumpServicePasses() {
        WebView web = dashboard();
        assertEquals(BuildConfig.frontHost + "/data/workorderfrontentry?initialPage=1", shadowOf(web).getLastLoadedUrl());
        // The spaces on both sides make the token appear as its own user-agent segment, not as
        // part of a longer value.
        assertTrue(web.getSettings().getUserAgentString().contains(" clientToken/" + token + " "));
        // Navigating to the dashboard directly, without a jump service, gives a new view whose
        // portal URL carries initialPage=0.
        main.getNavController().navigate(R.id.navigation_dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        WebView plain = main.currentFragment.requireView().findViewById(R.id.web_view_dashboard);
        assertEquals(BuildConfig.frontHost + "/data/workorderfrontentry?initialPage=0", shadowOf(plain).getLastLoadedUrl());
    }

    @Test
    public void bridgeGetStateGivesTheTabTheDashboardWasOpenedWith() {
        assertEquals("1", bridge(dashboard()).getState("tab"));
        // A second jump service, run while the dashboard is already open, must reload with
        // initialPage=2 and change the tab the bridge reports.
        new SupervisionAndManagementFuncJumpService().handleFunction(main, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.currentFragment.requireView().findViewById(R.id.web_view_dashboard);
        assertEquals(BuildConfig.frontHost + "/data/workorderfrontentry?initialPage=2", shadowOf(web).getLastLoadedUrl());
        assertEquals("2", bridge(web).getState("tab"));
    }

    @Test
    public void backGoesThroughHistoryThenMovesTaskToBackAtEntryPage() {
        WebView web = dashboard();
        String entry = web.getUrl(), detail = BuildConfig.frontHost + "/workorder/detail/wo1";
        // History becomes entry then detail, so one back press must step the WebView back to entry
        // instead of leaving the app.
        shadowOf(web).pushEntryToHistory(entry);
        shadowOf(web).pushEntryToHistory(detail);
        assertTrue(back());
        assertEquals(entry, web.getUrl());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // Pushing detail then entry leaves entry current again; back at the entry page moves the
        // task to the background rather than calling goBack, so goBack is still counted once.
        shadowOf(web).pushEntryToHistory(detail);
        shadowOf(web).pushEntryToHistory(entry);
        assertTrue(back());
        assertEquals(entry, web.getUrl());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void withoutNetworkShowsOfflineViewAndBackMovesTaskToBack() {
        // A null active network makes the dashboard open offline, showing the no-network image in
        // place of the hidden WebView.
        shadowOf((ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebView web = dashboard();
        View offline = main.currentFragment.requireView().findViewById(R.id.no_network_iv);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // With the WebView hidden, back is still consumed and sends the task to the background.
        assertTrue(back());
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void bridgeGivesUserAndKeepsState() {
        NativeHandler bridge = bridge(dashboard());
        assertEquals(TestSupport.USER_ID, bridge.getUserId());
        JsonObject info = JsonParser.parseString(bridge.getUserInfo()).getAsJsonObject();
        assertEquals("张伟", info.get("realName").getAsString());
        // The user JSON handed to the page must not carry a password field.
        assertFalse(info.has("password"));
        // changeState and getState share one store keyed by name.
        bridge.changeState("filter", "2");
        assertEquals("2", bridge.getState("filter"));
        // Before any attendance, getLastAttend returns an empty string, not null.
        assertEquals("", bridge.getLastAttend());
        bridge.doAttend("2024-05-06 08:30");
        // A new NativeHandler, built with null for its other arguments, reads the value doAttend
        // recorded, so that value outlives the bridge instance.
        assertEquals("2024-05-06 08:30", new NativeHandler(null, main, null).getLastAttend());
        // Fixed palette slots are expected per id: u1002 gives index 2, lina index 0, and both
        // u9999999 and the empty string index 1.
        assertEquals(Constants.avatarBgColors[2], bridge.getColorStrByUserId("u1002"));
        assertEquals(Constants.avatarBgColors[0], bridge.getColorStrByUserId("lina"));
        assertEquals(Constants.avatarBgColors[1], bridge.getColorStrByUserId("u9999999"));
        assertEquals(Constants.avatarBgColors[1], bridge.getColorStrByUserId(""));
        // The height comes back as a decimal string and must be positive.
        assertTrue(Integer.parseInt(bridge.getStatusBarHeight()) > 0);
    }

    private Bitmap shownImage(Intent intent) {
        // Starts ImageActivity with the bridge's intent and polls until its ImageView holds a
        // bitmap, so the check does not run before the image is set.
        ImageView view = Robolectric.buildActivity(ImageActivity.class, intent).setup().get().findViewById(R.id.image_view);
        TestSupport.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void displayImageShowsTheImageOrTheNameAvatar() {
        NativeHandler bridge = bridge(dashboard());
        String url = backend.baseUrl() + "/annex/avatar-u1001";
        // A real backend avatar URL opens ImageActivity with that URL in the imgUrl extra.
        bridge.displayImage(url);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(url, shown.getStringExtra("imgUrl"));
        assertNotNull(shownImage(shown));
        bridge.displayImage("");
        // An empty URL still opens ImageActivity, showing a generated avatar 48 dp wide; the cast
        // truncates, so at density 1.5 the expected width is 72 px.
        int side = (int) (48 * main.getResources().getDisplayMetrics().density);
        assertEquals(side, shownImage(shadowOf(main).getNextStartedActivity()).getWidth());
    }

    @Test
    public void openAlbumAndTakePhotoUploadFromTheDashboard() throws Exception {
        // Sets up the camera through the shared WebViewActivityTest helper before the dashboard is
        // built.
        WebViewActivityTest.cameraDevice(MainApplication.getInstance());
        WebView web = dashboard();
        File pic = WebViewActivityTest.photo(main, "dash.jpg");
        bridge(web).openAlbum();
        WebViewActivityTest.gallery(main, pic);
        // waitJs yields the argument of the page's uploadFile call; the first one is kept so the
        // camera upload can be told apart later.
        String first = waitJs(web, "uploadFile");
        assertUpright(uploaded(first), 30, 60);
        assertFalse(main.isRawImg);
        // The raw camera path sets MainActivity's isRawImg and is checked with larger
        // assertUpright arguments, 60 and 120, than the album upload.
        bridge(web).takePhotoRaw();
        WebViewActivityTest.camera(main, pic);
        // Polls until the latest uploadFile argument differs from the album one, so the next line
        // reads the camera upload.
        TestSupport.waitUntil(() -> !waitJs(web, "uploadFile").equals(first));
        assertUpright(uploaded(waitJs(web, "uploadFile")), 60, 120);
        assertTrue(main.isRawImg);
    }

    /** The reply the page got as uploadFile(...), its argument a JS string literal. */
    private static JsonObject reply(String arg) {
        // The argument is a JS string literal, so the first parse unquotes it into a JSON string
        // and the second reads the object; "\"{\\\"status\\\":200}\"" becomes {"status":200}.
        return JsonParser.parseString(JsonParser.parseString(arg).getAsString()).getAsJsonObject();
    }

    private Bitmap uploaded(String arg) {
        JsonObject reply = reply(arg);
        // Only a 200 reply carries result.annexId, the id the backend's upload store is looked up
        // by.
        assertEquals(200, reply.get("status").getAsInt());
        byte[] data = backend.upload(reply.getAsJsonObject("result").get("annexId").getAsString()).data();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void unreadablePictureIsReportedOnceAndNotUploaded() throws Exception {
        WebView web = dashboard();
        File text = new File(main.getCacheDir(), "note.jpg");
        // Text bytes under a .jpg name give a file whose extension looks right but which cannot be
        // decoded.
        Files.write(text.toPath(), "not a picture".getBytes());
        bridge(web).openAlbum();
        WebViewActivityTest.gallery(main, text);
        // The unreadable file is answered to the page with status 502.
        assertEquals(502, reply(waitJs(web, "uploadFile")).get("status").getAsInt());
        bridge(web).openAlbum();
        WebViewActivityTest.gallery(main, WebViewActivityTest.photo(main, "dash.jpg"));
        assertUpright(uploaded(waitJs(web, "uploadFile")), 30, 60);
        // One upload request in all shows the unreadable file was never sent to the server.
        assertEquals(1, backend.requestCount("/mobile/api/annex/upload"));
    }

    private void pickMulti(WebView web, File... pics) {
        // Opens the multi-picture picker with "3", then answers the started activity as the picker
        // would, with the paths in the result list extra.
        bridge(web).openAlbumMulti("3");
        ArrayList<String> paths = new ArrayList<>();
        for (File f : pics) {
            paths.add(f.getPath());
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", paths));
    }

    @Test
    public void everyPickedPictureGetsAResultEvenTooSmallOrOffline() throws Exception {
        // Multi-picture picking runs with the write-storage permission granted up front.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = dashboard();
        File tiny = new File(main.getCacheDir(), "tiny.jpg");
        try (java.io.OutputStream os = new java.io.FileOutputStream(tiny)) {
            // A 4x4 pixel JPEG serves as the too-small picture, picked alongside a normal photo.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        File pic = WebViewActivityTest.photo(main, "m1.jpg");
        pickMulti(web, tiny, pic);
        assertUpright(uploaded(waitJs(web, "uploadFile")), 60, 120);
        backend.stop(); // the network fails during the upload
        try {
            // With the server stopped, both the multi-picture path and the single album path must
            // still answer the page with status 502.
            pickMulti(web, pic);
            assertEquals(502, reply(waitJs(web, "uploadFile")).get("status").getAsInt());
            bridge(web).openAlbum();
            WebViewActivityTest.gallery(main, pic);
            assertEquals(502, reply(waitJs(web, "uploadFile")).get("status").getAsInt());
        } finally {
            // Restarting in finally keeps a failed assertion here from leaving later tests without
            // a server.
            Backend.ensureStarted();
        }
    }

    @Test
    public void outsideLinkOpensInTheBrowserAndOwnLinkLoadsInApp() {
        WebView web = dashboard();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = BuildConfig.frontHost + "/workorder/detail/wo1", outside = "https://www.example.org/news";
        // Both links are taken over: the own-host link is loaded into the WebView itself, while
        // the outside link goes out as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertTrue(client.shouldOverrideUrlLoading(web, outside));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }
}
