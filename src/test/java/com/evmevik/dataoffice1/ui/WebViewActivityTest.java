/*
 * Drives WebViewActivity under Robolectric and checks how it loads URLs, builds its user agent,
 * handles back presses, long presses, file choosers and downloads, and how the NativeHandler
 * bridge it registers answers a page. Each test opens the activity through an intent and gets the
 * WebView and bridge through shadows. It then calls the bridge or the WebView's clients directly
 * and reads back what the app evaluated as JavaScript, started as an activity, showed as a toast
 * or stored in the backend. The JsLog shadow records every evaluated script in one static list
 * that setUp clears, and tests that count page calls clear it again just before the bridge call.
 */
package com.evmevik.dataoffice1.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;


import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.BuildConfig;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.util.Constants;
import com.evmevik.dataoffice1.util.NativeHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuyh.library.imgsel.ISListActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import backend.Backend;

/**
 * The web container and the bridge as a page in it calls them, against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebViewActivityTest.JsLog.class)
public class WebViewActivityTest {
    /** Every script the app hands to a page, in order. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * Static, so it collects scripts from every WebView in the process and lasts across tests.
         * It is synchronized because the app may evaluate scripts off the test thread while the
         * test polls, copies and clears the list.
         */
        static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, and the super call is kept so ShadowWebView still tracks
            // the last evaluated script that waitJs reads.
            CALLS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * The three fields are rebuilt in setUp before every test.
     */
    private Backend backend;
    private String token;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test keeps request counts at zero and the user's work order list at
        // its seeded state, so the list assertions and upload counts below hold in any test order.
        backend = TestSupport.freshBackend();
        // This token is what the user agent must carry, and it is what
        // bridgeRequestErrorsReachThePageOrShowAToast expires.
        token = TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        app = MainApplication.getInstance();
        // Scripts recorded by the previous test would otherwise still be in the static list.
        JsLog.CALLS.clear();
    }

    private WebViewActivity open(Intent intent) {
        // setup() runs create, start and resume, so the page URL has already been loaded when the
        // activity is returned.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private WebViewActivity open(String url, String title) {
        Intent i = new Intent(app, WebViewActivity.class).putExtra("webViewUrl", url);
        // A null title leaves the extra out. This differs from passing "", which
        // titleComesFromExtraOrElseFromThePage uses to test an empty extra.
        return open(title == null ? i : i.putExtra("title", title));
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.web_view_create_activity);
    }

    static NativeHandler bridge(WebView web) {
        // The lookup uses the name the activity registered the interface under. If something other
        // than a NativeHandler were registered there, the cast would throw.
        return (NativeHandler) shadowOf(web).getJavascriptInterface("NativeHandler");
    }

    /** Waits for the page's last call to be fn(...) and returns the text between the parentheses. */
    public static String waitJs(WebView web, String fn) {
        // For fn "onAdd", a script "javascript:onAdd('{..}')" yields "'{..}'". The prefix and the
        // final parenthesis are cut off and the quotes are kept.
        String start = "javascript:" + fn + "(";
        // Only the most recent script is checked, so a matching call followed by any other call
        // would not be seen.
        TestSupport.waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(start));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return js.substring(start.length(), js.length() - 1);
    }

    /** The JSON a bridge request hands to its callback ('escaped text'). */
    private static JsonObject reply(WebView web, String cb) {
        String arg = waitJs(web, cb);
        // The argument is quoted and Java-escaped. The outer quotes are dropped and sequences such
        // as \" are undone before the JSON is parsed.
        return JsonParser.parseString(StringEscapeUtils.unescapeJava(arg.substring(1, arg.length() - 1))).getAsJsonObject();
    }

    /** The user's 120x60 picture, left half red and right half blue, whose EXIF says "rotate 90°". */
    public static File photo(Context c, String name) throws IOException {
        int[] px = new int[120 * 60];
        // The fixed seed gives the same noise on every run. The noise v is 0 to 39, so the strong
        // channel is 215 to 254 and the others stay at 39 or less.
        Random r = new Random(7);
        for (int i = 0; i < px.length; i++) {
            int v = r.nextInt(40);
            // i % 120 is the column, so columns 0 to 59 are red and 60 to 119 are blue.
            px[i] = i % 120 < 60 ? Color.rgb(215 + v, v, v) : Color.rgb(v, v, 215 + v);
        }
        File f = new File(c.getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, 120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        // The orientation is written into the file after the JPEG exists, so decoders see a 120x60
        // image tagged to turn 90° clockwise. That turn moves the left (red) half to the top of a
        // 60x120 image, which is what assertUpright expects.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return f;
    }

    /** The gallery hands back a content Uri of the picture. */
    public static void gallery(Activity host, File photo) throws IOException {
        // This takes the next launched activity from the host's queue. It fails here unless the
        // app asked for an image pick.
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The Uri is derived from the file name, so pictures with different names normally get
        // different Uris and the content resolver can serve several pictures in one test.
        Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(photo.getName().hashCode()));
        byte[] data = Files.readAllBytes(photo.toPath());
        // The bytes are read once, and every open of the Uri gets a new stream from the start, so
        // the app may read it more than once.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        // This delivers the pick to the activity's result handler with the Uri as the result data.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A camera app on the device, and the permissions the user grants. */
    public static void cameraDevice(Context c) {
        // The permissions are granted on the application, so they hold for activities opened
        // afterwards. The camera test calls this before opening its activity.
        shadowOf((android.app.Application) c.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName cam = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // With an IMAGE_CAPTURE filter in the default category, intent resolution in the app finds
        // this component as a camera.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(c.getPackageManager()).addIntentFilterForActivity(cam, filter);
    }

    /** The camera writes the picture to the Uri it was given. */
    public static void camera(Activity host, File photo) throws Exception {
        IntentForResult shot = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app must have passed EXTRA_OUTPUT. The picture is written through the content
        // resolver to that Uri, like a real camera app.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = host.getContentResolver().openOutputStream(out)) {
            Files.copy(photo.toPath(), os);
        }
        // The result data is null because, with EXTRA_OUTPUT, the picture is found at the given
        // Uri and not in the result intent.
        shadowOf(host).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** The picture stored by the upload whose reply the page got as uploadFile('...'). */
    public static Bitmap uploaded(Backend b, String arg) {
        // arg still has its surrounding single quotes, and they are stripped here. Unlike reply(),
        // no unescaping is done.
        JsonObject reply = JsonParser.parseString(arg.substring(1, arg.length() - 1)).getAsJsonObject();
        assertEquals(200, reply.get("status").getAsInt());
        // The annexId in the reply is used to fetch the stored bytes from the backend, so the
        // assertion checks what the server actually received.
        byte[] data = b.upload(reply.getAsJsonObject("result").get("annexId").getAsString()).data();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Turned upright: w x h, the red half on top. */
    public static void assertUpright(Bitmap bmp, int w, int h) {
        // Comparing "WxH" strings puts both dimensions in one failure message.
        assertEquals(w + "x" + h, bmp.getWidth() + "x" + bmp.getHeight());
        // This samples the middle column 2 pixels from the top and 3 from the bottom. The 180/80
        // thresholds leave room for JPEG loss and scaling against the 215-254 and 0-39 source
        // values.
        assertTrue(Color.red(bmp.getPixel(w / 2, 2)) > 180 && Color.blue(bmp.getPixel(w / 2, 2)) < 80);
        assertTrue(Color.blue(bmp.getPixel(w / 2, h - 3)) > 180 && Color.red(bmp.getPixel(w / 2, h - 3)) < 80);
    }

    @Test
    public void opensRelativeUrlOnFrontHostAndAbsoluteUrlAsGiven() {
        // A path that starts with "/" is put after BuildConfig.frontHost, and a full URL is loaded
        // unchanged.
        assertEquals(BuildConfig.frontHost + "/workorder/attend", shadowOf(web(open("/workorder/attend", "考勤"))).getLastLoadedUrl());
        String absolute = backend.baseUrl() + "/annex/avatar-u1001";
        assertEquals(absolute, shadowOf(web(open(absolute, null))).getLastLoadedUrl());
    }

    @Test
    public void titleComesFromExtraOrElseFromThePage() {
        WebViewActivity a = open("/support/service/qy", "服务条款");
        TextView title = a.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_cl).getVisibility());
        // A title extra wins. The page's own title arrives later and must not replace it.
        shadowOf(web(a)).getWebChromeClient().onReceivedTitle(web(a), "页面标题");
        assertEquals("服务条款", title.getText().toString());

        // An empty title extra counts as missing, so the page title fills the bar.
        WebViewActivity b = open("/support/privacy/qy", "");
        shadowOf(web(b)).getWebChromeClient().onReceivedTitle(web(b), "隐私政策");
        assertEquals("隐私政策", ((TextView) b.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void userAgentCarriesTokenAndAppId() {
        String ua = web(open("/workorder/toBeBuild", null)).getSettings().getUserAgentString();
        // The suffix is " clientToken/<token> appId/<id>", and the app's own package is the
        // default id.
        assertTrue(ua, ua.endsWith(" clientToken/" + token + " appId/com.evmevik.dataoffice"));
        WebViewActivity a = open("/workorder/attend", "考勤");
        // openWebViewWithAppId starts a container whose user agent carries the given app id in
        // place of the default, with the same token.
        bridge(web(a)).openWebViewWithAppId("/app/leave", "请假", "com.example.leave");
        Intent next = shadowOf(a).getNextStartedActivity();
        ua = web(open(next)).getSettings().getUserAgentString();
        assertTrue(ua, ua.endsWith(" clientToken/" + token + " appId/com.example.leave"));
    }

    @Test
    public void tokenStaysOnTheAppsHosts() {
        String outside = "https://news.example.org/article/1";
        String ua = web(open(outside, null)).getSettings().getUserAgentString();
        // A page off the app's hosts gets no token but still gets the appId suffix.
        assertFalse(ua, ua.contains("clientToken/"));
        assertTrue(ua, ua.endsWith(" appId/com.evmevik.dataoffice"));
        WebViewActivity a = open("/workorder/attend", "考勤");
        WebView web = web(a);
        // A link on the front host is loaded in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BuildConfig.frontHost + "/workorder/detail/wo1");
        assertEquals(BuildConfig.frontHost + "/workorder/detail/wo1", shadowOf(web).getLastLoadedUrl());
        // A link to another host opens as ACTION_VIEW for an outside app, and the WebView stays on
        // its previous URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(outside), browser.getData());
        assertEquals(BuildConfig.frontHost + "/workorder/detail/wo1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkShowsNoNetworkImage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info counts as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity a = open("/workorder/attend", "考勤");
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_network_iv).getVisibility());
        assertEquals(View.GONE, web(a).getVisibility());
        // Nothing is loaded at all while offline.
        assertNull(shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughHistoryThenFinishesUnlessThePageInterceptsIt() {
        WebViewActivity a = open("/workorder/attend", "考勤");
        WebView web = web(a);
        // Two history entries leave goBack somewhere to go, and the current entry is detail/wo1.
        shadowOf(web).pushEntryToHistory(BuildConfig.frontHost + "/workorder/attend");
        shadowOf(web).pushEntryToHistory(BuildConfig.frontHost + "/workorder/detail/wo1");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The flag is passed as the string "true" or "false". While it is set, back is consumed
        // and the page gets backPressIntercepted() with no arguments, and the URL does not change.
        bridge(web).interceptBackPress("true");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("", waitJs(web, "backPressIntercepted"));
        assertEquals(BuildConfig.frontHost + "/workorder/detail/wo1", web.getUrl());

        bridge(web).interceptBackPress("false");
        // Without interception, back steps through history and does not finish the activity while
        // history remains.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(BuildConfig.frontHost + "/workorder/attend", web.getUrl());
        assertFalse(a.isFinishing());
        // The title bar's back button finishes the activity even with history left.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressHandsHitTestResultToThePage() {
        WebView web = web(open("/workorder/attend", "考勤"));
        String img = backend.baseUrl() + "/annex/avatar-u1001";
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        String arg = waitJs(web, "userLongClickEvent");
        // The hit result is serialized with HitTestResult's field names mType and mExtra, wrapped
        // in single quotes only.
        JsonObject hit = JsonParser.parseString(arg.substring(1, arg.length() - 1)).getAsJsonObject();
        assertEquals(WebView.HitTestResult.IMAGE_TYPE, hit.get("mType").getAsInt());
        assertEquals(img, hit.get("mExtra").getAsString());
    }

    @Test
    public void fileInputGetsTheChosenFile() {
        WebViewActivity a = open("/letters/mail/create", "写信");
        // A one-element array lets the lambda hand the chosen Uris out.
        Uri[][] got = new Uri[1][];
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), v -> got[0] = v, null);
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The app wraps an ACTION_GET_CONTENT intent in a chooser, and the inner intent travels as
        // EXTRA_INTENT.
        Intent inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(doc));
        // The single result Uri reaches the page as a one-element array.
        assertArrayEquals(new Uri[]{doc}, got[0]);
    }

    @Test
    public void cancelledFileChooserAnswersThePage() {
        WebViewActivity a = open("/letters/mail/create", "写信");
        boolean[] answered = new boolean[1];
        // The callback must get null on cancel. A WebView whose file callback is never answered
        // does not open its chooser again.
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), v -> answered[0] = v == null, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    @Test
    public void pageDownloadGoesThroughDownloadManager() {
        WebView web = web(open("/workorder/attend", "考勤"));
        String url = backend.baseUrl() + "/annex/avatar-u1001";
        shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=\"avatar.png\"", "image/png", 100);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // Both mobile and Wi-Fi are allowed, and the file name comes from the content-disposition
        // header.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/avatar.png"));
        // The download is confirmed to the user by this toast.
        assertEquals("开始下载，文件将保存到下载目录", TestSupport.waitForToast());
    }

    @Test
    public void bridgeRequestsReachApiHostWithUsersTokenAndReplyToCallback() {
        WebView web = web(open("/workorder/toBeBuild", null));
        NativeHandler bridge = bridge(web);
        String host = "127.0.0.1:" + backend.port();
        // The three-argument form goes to the app's default API host. The four-argument form at
        // the next add passes the host explicitly.
        bridge.nativeRequest("/mobile/api/workorder/add", "{\"title\":\"路面积水\"}", "onAdd");
        JsonObject added = reply(web, "onAdd").getAsJsonObject("result");
        assertEquals("路面积水", added.get("title").getAsString());
        // The creator is the user whose token sent the request.
        assertEquals(TestSupport.USER_ID, added.get("creatorId").getAsString());
        bridge.nativeRequest("/mobile/api/workorder/add", host, "{\"title\":\"树木倒伏\"}", "onAdd2");
        String second = reply(web, "onAdd2").getAsJsonObject("result").get("id").getAsString();

        // The fresh backend already holds wo1 for this user, and the two new orders follow in
        // creation order.
        List<String> mine = List.of("wo1", added.get("id").getAsString(), second);
        bridge.getNativeRequest("/mobile/api/workorder/mine", "onList");
        assertEquals(mine, ids(reply(web, "onList").getAsJsonArray("result")));
        bridge.getNativeRequest("/mobile/api/workorder/mine", "http://" + host, "onList2");
        assertEquals(mine, ids(reply(web, "onList2").getAsJsonArray("result")));
    }

    private static List<String> ids(JsonArray a) {
        List<String> ids = new ArrayList<>();
        a.forEach(e -> ids.add(e.getAsJsonObject().get("id").getAsString()));
        return ids;
    }

    @Test
    public void bridgeRequestErrorsReachThePageOrShowAToast() {
        WebView web = web(open("/workorder/toBeBuild", null));
        bridge(web).nativeRequest("/mobile/api/workorder/add", "{\"content\":\"无标题\"}", "onAdd");
        // A validation error from the server reaches the page callback with its message.
        assertEquals("工单标题不能为空", reply(web, "onAdd").get("message").getAsString());
        backend.expire(token);
        bridge(web).getNativeRequest("/mobile/api/workorder/mine", "onList");
        // After the token is expired, the 401 is still handed to the page rather than swallowed.
        assertEquals(401, reply(web, "onList").get("status").getAsInt());
        // Port 1 on localhost is unreachable. A connection failure shows a toast and never calls
        // the page's callback.
        bridge(web).getNativeRequest("/mobile/api/workorder/mine", "127.0.0.1:1", "onDown");
        assertEquals("网络/服务器不太给力，请稍后重试！", TestSupport.waitForToast());
        // Only the last script is checked, so this relies on no other script being evaluated after
        // the failure.
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:onDown"));
    }

    @Test
    public void openWebViewStartsAnotherContainer() {
        WebViewActivity a = open("/workorder/attend", "考勤");
        bridge(web(a)).openWebView("/workorder/createTicket/createTicketForm", "新建工单");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity b = open(next);
        // The relative URL given to openWebView is resolved against the front host in the new
        // container.
        assertEquals(BuildConfig.frontHost + "/workorder/createTicket/createTicketForm", shadowOf(web(b)).getLastLoadedUrl());
        assertEquals("新建工单", ((TextView) b.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void outCallFinishActivityAndTokenExpired() {
        WebViewActivity a = open("/workorder/attend", "考勤");
        NativeHandler bridge = bridge(web(a));
        bridge.outCall("13900000002");
        Intent dial = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900000002"), dial.getData());
        bridge.tokenExpired();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told that the token expired, and the global flag is set as well.
        assertTrue(login.getBooleanExtra("tokenExpire", false));
        assertTrue(Constants.tokenExpired);
        bridge.finishActivity();
        assertTrue(a.isFinishing());
    }

    @Test
    public void openActivityPassesParamsAndItsResultGoesBackToThePage() {
        WebViewActivity a = open("/workorder/attend", "考勤");
        String img = backend.baseUrl() + "/annex/avatar-u1002";
        // The JSON params become string extras on the started intent.
        bridge(web(a)).openActivity(ImageActivity.class.getName(), "{\"imgUrl\":\"" + img + "\"}");
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The fixed request code lets the activity route this result back to the page.
        assertEquals(WebViewActivity.COMMON_ACTIVITY_RET, started.requestCode);
        assertEquals(ImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(img, started.intent.getStringExtra("imgUrl"));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("commonActivityRet", "{\"ok\":true}"));
        // The result extra is passed to the page as a single-quoted string.
        assertEquals("'{\"ok\":true}'", waitJs(web(a), "commonActivityRet"));
    }

    @Test
    public void pageOffTheAppsHostsCannotOpenActivities() {
        WebViewActivity a = open("https://news.example.org/article/1", null);
        bridge(web(a)).openActivity(ImageActivity.class.getName(), "{\"imgUrl\":\"https://news.example.org/a.png\"}");
        // A page off the app's hosts is refused, and nothing is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void copyLinkAndCopyContentFillTheClipboard() {
        NativeHandler bridge = bridge(web(open("/workorder/attend", "考勤")));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        bridge.copyLink(BuildConfig.frontHost + "/workorder/detail/wo1");
        // copyLink stores a Uri clip item and copyContent stores plain text, and each shows its
        // own toast.
        assertEquals(Uri.parse(BuildConfig.frontHost + "/workorder/detail/wo1"), cm.getPrimaryClip().getItemAt(0).getUri());
        assertEquals("链接已复制", TestSupport.waitForToast());
        bridge.copyContent("工单号 wo1");
        assertEquals("工单号 wo1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容已复制", TestSupport.waitForToast());
    }

    @Test
    public void saveImageStoresBase64OrUrlImageInPictures() throws Exception {
        // Saving to the public Pictures directory needs this permission.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeHandler bridge = bridge(web(open("/workorder/attend", "考勤")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the base64 so the data URL stays on one line.
        bridge.saveImage("data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
        assertEquals("图片已保存到相册", TestSupport.waitForToast());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // This assumes Pictures held no other file, so the first entry is the 30-pixel-wide image
        // just saved.
        assertEquals(30, BitmapFactory.decodeFile(dir.listFiles()[0].getPath()).getWidth());
        bridge.saveImage(backend.baseUrl() + "/annex/avatar-u1001");
        // Saving from a URL downloads in the background, so the test waits for the second file.
        TestSupport.waitUntil(() -> dir.listFiles().length == 2);
    }

    @Test
    public void changeStatusBarModeMakesTheBarTransparentWithDarkOrLightIcons() {
        WebViewActivity a = open("/workorder/attend", "考勤");
        View decor = a.getWindow().getDecorView();
        bridge(web(a)).changeStatusBarMode("dark");
        assertEquals(Color.TRANSPARENT, a.getWindow().getStatusBarColor());
        // "dark" means dark icons: the bar becomes transparent and LIGHT_STATUS_BAR is set, and
        // "light" clears the flag.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        bridge(web(a)).changeStatusBarMode("light");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The page's next n calls (the log is cleared when the bridge call is made). */
    private static List<String> calls(int n) {
        // This waits for at least n calls, snapshots them and clears the list. Asserting exactly n
        // then fails if extra calls arrived, and every upload flow must begin with startUpload().
        TestSupport.waitUntil(() -> JsLog.CALLS.size() >= n);
        List<String> calls = new ArrayList<>(JsLog.CALLS);
        JsLog.CALLS.clear();
        assertEquals(n, calls.size());
        assertEquals("javascript:startUpload()", calls.get(0));
        return calls;
    }

    private Bitmap uploadedBy(String js) {
        assertTrue(js, js.startsWith("javascript:uploadFile("));
        // The prefix and the final parenthesis are cut off, which leaves the quoted JSON that
        // uploaded() expects.
        return uploaded(backend, js.substring("javascript:uploadFile(".length(), js.length() - 1));
    }

    @Test
    public void openAlbumUploadsHalfSizeAndOpenAlbumRawFullSize() throws Exception {
        WebViewActivity a = open("/workorder/createTicket/createTicketForm", "新建工单");
        File pic = photo(a, "album.jpg");
        // The list is cleared after the activity's own startup scripts, so calls(2) sees only this
        // flow.
        JsLog.CALLS.clear();
        bridge(web(a)).openAlbum();
        gallery(a, pic);
        // The 120x60 picture turned upright is 60x120, and halving gives 30x60. openAlbumRaw keeps
        // the full 60x120.
        assertUpright(uploadedBy(calls(2).get(1)), 30, 60);
        bridge(web(a)).openAlbumRaw();
        gallery(a, pic);
        assertUpright(uploadedBy(calls(2).get(1)), 60, 120);
    }

    @Test
    public void takePhotoUploadsHalfSizeAndTakePhotoRawFullSize() throws Exception {
        // The camera must exist and the permissions must be granted before the activity opens.
        cameraDevice(app);
        WebViewActivity a = open("/workorder/createTicket/createTicketForm", "新建工单");
        File pic = photo(a, "camera.jpg");
        JsLog.CALLS.clear();
        bridge(web(a)).takePhoto();
        camera(a, pic);
        // Camera uploads follow the same sizes as the album: half size, then full size for the raw
        // variant.
        assertUpright(uploadedBy(calls(2).get(1)), 30, 60);
        bridge(web(a)).takePhotoRaw();
        camera(a, pic);
        assertUpright(uploadedBy(calls(2).get(1)), 60, 120);
    }

    @Test
    public void openAlbumMultiUploadsEachPickedImage() throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity a = open("/workorder/createTicket/createTicketForm", "新建工单");
        JsLog.CALLS.clear();
        bridge(web(a)).openAlbumMulti("3");
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Multiple selection goes through ISListActivity and not the system picker, and it returns
        // file paths in the "result" extra.
        assertEquals(ISListActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(List.of(photo(a, "m1.jpg").getPath(), photo(a, "m2.jpg").getPath()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        // One startUpload is followed by one uploadFile per picked path.
        List<String> calls = calls(3);
        // Different replies show that each picture became its own upload.
        assertFalse(calls.get(1).equals(calls.get(2)));
        // Multiple-pick uploads keep full size, unlike openAlbum.
        assertUpright(uploadedBy(calls.get(1)), 60, 120);
        assertUpright(uploadedBy(calls.get(2)), 60, 120);
    }

    /**
     * This is the reply the page gets for any picture that could not be uploaded.
     */
    private static final String UPLOAD_FAILED = "javascript:uploadFile('{\"status\":502}')";

    @Test
    public void unreadablePictureIsReportedOnceAndNotUploaded() throws Exception {
        WebViewActivity a = open("/workorder/createTicket/createTicketForm", "新建工单");
        File note = new File(a.getCacheDir(), "note.jpg");
        // The file has a .jpg name but text content, so it cannot be decoded.
        Files.write(note.toPath(), "不是图片".getBytes());
        JsLog.CALLS.clear();
        bridge(web(a)).openAlbum();
        gallery(a, note);
        assertEquals(UPLOAD_FAILED, calls(2).get(1));
        // The pause and the main looper idle give any late upload or second report time to appear
        // before the counts are checked.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The failure is reported without any request reaching the upload endpoint.
        assertEquals(0, backend.requestCount("/mobile/api/annex/upload"));
        assertTrue(JsLog.CALLS.isEmpty());
    }

    @Test
    public void uploadsCutOffByTheNetworkAnswerThePage() throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity a = open("/workorder/createTicket/createTicketForm", "新建工单");
        File pic = photo(a, "offline.jpg");
        ArrayList<String> paths = new ArrayList<>(List.of(pic.getPath(), photo(a, "offline2.jpg").getPath()));
        // Stopping the backend makes every upload fail at the network, not at decoding.
        backend.stop();
        JsLog.CALLS.clear();
        bridge(web(a)).openAlbum();
        gallery(a, pic);
        assertEquals(UPLOAD_FAILED, calls(2).get(1));
        bridge(web(a)).openAlbumMulti("3");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", paths));
        // Each of the two paths gets its own failure reply after the single startUpload.
        assertEquals(List.of(UPLOAD_FAILED, UPLOAD_FAILED), calls(3).subList(1, 3));
    }
}
