/*
 * Tests the device features that NativeHandler exposes to web pages. The tests call its
 * JavaScript-interface methods directly on a WebViewActivity opened on an attend page. Results are
 * checked through the JavaScript the activity evaluates last, Robolectric's shadows, and the
 * Backend's recorded requests, uploads and data. Each test starts from reset backend data, a fresh
 * token and cleared process-wide lists, with the runtime permissions the features ask for already
 * granted. The tests cover dictation, audio recording and playback, QR scanning, ID-card
 * recognition, location and walking routes, meeting rooms and their broadcasts, file downloads,
 * and gallery picks that are uploaded.
 */
package com.evmevik.dataoffice1.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.camera.core.ImageAnalysis;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.walkroute.WalkRouteActivity;
import com.arialyy.aria.core.scheduler.TaskSchedulers;
import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.MyPreferences;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.ui.CreateTicketActivity;
import com.evmevik.dataoffice1.ui.OCRCameraActivity;
import com.evmevik.dataoffice1.ui.QRCodeActivity;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.util.NativeHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evmevik.dataoffice1.util.engine.GlideEngine;
import com.evmevik.dataoffice1.util.engine.ImageFileCompressEngine;
import com.iflytek.cloud.SpeechRecognizer;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * The bridge's device jobs (issue 4), run from a page in WebViewActivity against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class DeviceJobsTest {
    private Backend backend;
    /**
     * Kept so the meeting test can compare it with the token in the conference defaults.
     */
    private String token;
    private WebViewActivity activity;
    private WebView webView;
    /**
     * The object the WebView registered under the name "NativeHandler"; calling its methods stands
     * for a call from page script.
     */
    private NativeHandler bridge;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        // Each test runs as the seeded user with a valid token.
        token = TestSupport.loginAs(backend, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // Process state a new process would not have: the package list, Aria's listeners.
        ((List<?>) field(NativeHandler.class, "mPackageNames", null)).clear();
        // TaskSchedulers.INSTANCE stays null until Aria has been used in this JVM, so its
        // observers are cleared only when the instance exists.
        Object aria = field(TaskSchedulers.class, "INSTANCE", null);
        if (aria != null) {
            ((Map<?, ?>) field(TaskSchedulers.class, "mObservers", aria)).clear();
        }
        // Granted up front so the features' permission checks pass without showing a request
        // dialog.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // The "webViewUrl" extra gives the page the activity opens.
        activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webViewUrl", "/workorder/attend")).setup().get();
        webView = activity.findViewById(R.id.web_view_create_activity);
        bridge = (NativeHandler) shadowOf(webView).getJavascriptInterface("NativeHandler");
    }

    /**
     * Reads a declared field by reflection, private ones included; pass null as target for a
     * static field.
     */
    private static Object field(Class<?> type, String name, Object target) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Returns "" before anything has been evaluated, so startsWith and contains never meet null.
     */
    private String js() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /**
     * Drives the main looper until the last evaluated script starts with "javascript:" + call +
     * "(". For example, waitJs("uploadAudioFile") waits for "javascript:uploadAudioFile(".
     */
    private String waitJs(String call) {
        TestSupport.waitUntil(() -> js().startsWith("javascript:" + call + "("));
        return js();
    }

    /** The JSON a bridge call hands to the page as '<escaped json>'. */
    private static JsonObject jsArg(String js) {
        // Takes the text between the first "('" and the last "')", then undoes Java-style escapes
        // before parsing. "javascript:f('{\"a\":1}')" gives the object {"a":1}.
        String arg = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        return JsonParser.parseString(StringEscapeUtils.unescapeJava(arg)).getAsJsonObject();
    }

    /**
     * Builds a dictation result with one word and its last-result flag. iat("x", true) gives
     * {"sn":1,"ls":true,"ws":[{"cw":[{"sc":0,"w":"x"}]}]}.
     */
    private static String iat(String words, boolean last) {
        return "{\"sn\":1,\"ls\":" + last + ",\"ws\":[{\"cw\":[{\"sc\":0,\"w\":\"" + words + "\"}]}]}";
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due; idle(0) runs
     * only tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Calls Backend.data(key) by reflection and returns its text form; room reads the room list
     * through it.
     */
    private String seed(String key) throws Exception {
        return Backend.class.getMethod("data", String.class).invoke(backend, key).toString();
    }

    @Test
    public void voiceDictationHandsTextToPageAndStops() {
        // "onVoice" is the page function that receives each piece of text.
        bridge.voiceRecRecognize("onVoice");
        idle(0);
        // deliverResult returns true while a recognizer is listening; a non-final result goes to
        // the page with the flag false.
        assertTrue(SpeechRecognizer.deliverResult(iat("路灯不亮", false), false));
        idle(0);
        assertEquals("javascript:onVoice('路灯不亮',false)", js());
        // Stopping shows a toast, but the recognizer still accepts the final result that follows.
        bridge.stopVoiceRecognize();
        assertEquals("录音结束", ShadowToast.getTextOfLatestToast());
        assertTrue(SpeechRecognizer.deliverResult(iat("。", true), true));
        idle(0);
        // The final call carries all text so far, partial and final joined, with the flag true.
        assertEquals("javascript:onVoice('路灯不亮。',true)", js());
        // After a final result nothing is listening, so a further result is refused.
        assertFalse(SpeechRecognizer.deliverResult(iat("多余", true), true));
    }

    @Test
    public void createTicketFromPageDictatesIntoResultField() {
        // Opening by class name with "{}" as parameters starts the activity for a result under
        // COMMON_ACTIVITY_RET.
        bridge.openActivity(CreateTicketActivity.class.getName(), "{}");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.COMMON_ACTIVITY_RET, started.requestCode);
        CreateTicketActivity ticket = Robolectric.buildActivity(CreateTicketActivity.class, started.intent).setup().get();
        // The record button shows a listening dialog while dictation runs.
        ticket.findViewById(R.id.record_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SpeechRecognizer.deliverResult(iat("井盖松动", false), false);
        SpeechRecognizer.deliverResult(iat("请尽快处理", true), true);
        idle(0);
        // Both results are joined with no separator into the result field.
        assertEquals("井盖松动请尽快处理", ((TextView) ticket.findViewById(R.id.reg_result)).getText().toString());
        // The final result closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the recording dialog through the bridge and returns it as the latest dialog shown.
     */
    private Dialog startRecording() {
        bridge.showAudioRecordDialog();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private static File lastRecording() {
        // Recordings are "rec_" files in qssqvoice/cache under external storage; at least one must
        // exist.
        File[] files = new File(Environment.getExternalStorageDirectory(), "qssqvoice/cache").listFiles((d, n) -> n.startsWith("rec_"));
        File last = files[0];
        for (File f : files) {
            // Keeps the most recently modified file; on equal times the later file in the listing
            // wins.
            last = f.lastModified() >= last.lastModified() ? f : last;
        }
        return last;
    }

    @Test
    public void keptRecordingIsUploadedAndPlaysBack() throws Exception {
        Dialog dialog = startRecording();
        // Six seconds pass on the main looper clock, and the dialog's message counts them.
        idle(6000);
        assertEquals("录音中……:6秒", ((TextView) dialog.findViewById(R.id.voice_record_message)).getText().toString());
        byte[] audio = "ID3 stand-in microphone audio".getBytes();
        File file = lastRecording();
        // Overwrites the recording with known bytes, so the upload can be compared byte for byte.
        Files.write(file.toPath(), audio);
        // Confirming closes the dialog and uploads the file; the page then gets the upload reply.
        dialog.findViewById(R.id.voice_record_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The reply carries status 200 and an annexId, which looks up the stored upload.
        JsonObject reply = jsArg(waitJs("uploadAudioFile"));
        assertEquals(200, reply.get("status").getAsInt());
        Backend.Upload upload = backend.upload(reply.getAsJsonObject("result").get("annexId").getAsString());
        assertArrayEquals(audio, upload.data());
        assertEquals("audio/mpeg", upload.contentType());

        // ShadowMediaPlayer can prepare only paths registered with media info, here 8000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the bridge creates so its state can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        bridge.playLastAudioUri();
        assertTrue(player[0].isPlaying());
        // Stopping pauses the player instead of releasing it, so its state is PAUSED.
        bridge.stopLastAudio();
        assertFalse(player[0].isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player[0]).getState());
    }

    @Test
    public void cancelledRecordingIsDroppedAndShortOneRefused() {
        // Before any recording exists, playback fails with a toast.
        bridge.playLastAudioUri();
        assertEquals("播放失败，找不到音频文件", TestSupport.waitForToast());
        Dialog dialog = startRecording();
        idle(6000);
        // Cancelling after six seconds drops the recording; there is no upload and no
        // uploadAudioFile call to the page.
        dialog.findViewById(R.id.voice_record_cancel).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(0, backend.requestCount("/mobile/api/annex/upload"));
        assertFalse(js().contains("uploadAudioFile"));

        Dialog second = startRecording();
        // 500 ms is below the 5-second minimum.
        idle(500);
        // Clears the earlier toast so waitForToast reads the new one.
        ShadowToast.reset();
        second.findViewById(R.id.voice_record_confirm).performClick();
        assertEquals("请至少录制5秒", TestSupport.waitForToast());
        // A refused short recording leaves the dialog open to keep recording.
        assertTrue(second.isShowing());
    }

    /** Shows a QR code of text to the camera of a started QRCodeActivity; returns what it hands back. */
    private static Intent scan(IntentForResult started, String text) throws Exception {
        // The scanner is built with the intent it was started with, so its result goes back to the
        // starter.
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        // A 240x240 QR code with a UTF-8 hint, so non-ASCII text survives encoding.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // A 480x480 luminance frame, one byte per pixel. The code sits at offset 120,120 inside a
        // white border, with dark modules at 0 and everything else at 255. For example, pixel
        // (130, 125) reads module (10, 5).
        int size = 480;
        byte[] frame = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int cx = x - 120;
                int cy = y - 120;
                boolean dark = cx >= 0 && cy >= 0 && cx < 240 && cy < 240 && code.get(cx, cy);
                frame[y * size + x] = (byte) (dark ? 0 : 255);
            }
        }
        // deliverFrame returns true once an analyzer takes the frame.
        assertTrue(ImageAnalysis.deliverFrame(frame, size, size));
        TestSupport.waitUntil(qr::isFinishing);
        // A decoded code finishes the scanner with RESULT_OK and the text in the "content" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        Intent result = shadowOf(qr).getResultIntent();
        assertEquals(text, result.getStringExtra("content"));
        return result;
    }

    @Test
    public void scannedTextGoesBackToPage() throws Exception {
        bridge.scanQRCode();
        idle(0);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The scan is started for a result under NativeHandler.SCAN_QR_CODE.
        assertEquals(NativeHandler.SCAN_QR_CODE, started.requestCode);
        // The text includes double quotes to test how it is escaped on the way to the page.
        Intent result = scan(started, "GD-2024-0518 \"路灯\"");
        // Hands the scanner's result back to the activity's onActivityResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle(0);
        // The page receives a JSON string literal, with each inner quote escaped as \".
        assertEquals("javascript:scanResult(\"GD-2024-0518 \\\"路灯\\\"\")", js());
    }

    @Test
    public void dashboardScanGoesThroughMainActivityToFragment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard page lives in a fragment of MainActivity, reached through the navigation
        // controller.
        main.getNavController().navigate(R.id.navigation_dashboard);
        idle(0);
        WebView dashboard = main.findViewById(R.id.web_view_dashboard);
        ((NativeHandler) shadowOf(dashboard).getJavascriptInterface("NativeHandler")).scanQRCode();
        idle(0);
        // The scan starts from MainActivity, not the fragment. Its result, delivered to
        // MainActivity, must still reach the dashboard WebView.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, scan(started, "工单 wo2"));
        idle(0);
        assertEquals("javascript:scanResult(\"工单 wo2\")", shadowOf(dashboard).getLastEvaluatedJavascript());
    }

    /** Takes a photo with OCRCameraActivity, the camera writing a JPEG of a white card on a grey table. */
    private IntentForResult takeCardPhoto() throws Exception {
        // Starts OCRCameraActivity under TO_OCR_ACTIVITY. That activity then starts an
        // image-capture intent.
        bridge.openOCRCamera();
        idle(0);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.TO_OCR_ACTIVITY, started.requestCode);
        OCRCameraActivity ocr = Robolectric.buildActivity(OCRCameraActivity.class, started.intent).setup().get();
        IntentForResult camera = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 1100x700 grey picture with a white 1040x400 card at (30, 150) and two lines of black
        // text.
        BufferedImage card = new BufferedImage(1100, 700, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = card.createGraphics();
        g.setColor(new Color(100, 100, 100));
        g.fillRect(0, 0, 1100, 700);
        g.setColor(Color.WHITE);
        g.fillRect(30, 150, 1040, 400);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
        g.drawString("姓名 陈晓东", 60, 260);
        g.drawString("公民身份号码 330106199205172318", 60, 460);
        // The camera result carries no data, so the photo is written beforehand as ocr_idcard.jpg
        // in the app's external pictures folder.
        ImageIO.write(card, "jpg", new File(ocr.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ocr_idcard.jpg"));
        shadowOf(ocr).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A successful capture finishes the OCR activity with RESULT_OK.
        assertTrue(ocr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        return started;
    }

    @Test
    public void idCardPhotoIsRecognisedAfterOneTokenRefresh() throws Exception {
        IntentForResult started = takeCardPhoto();
        // The image reaches WebViewActivity through the static ocrBase64Str, not through the
        // result intent.
        assertNotNull(WebViewActivity.ocrBase64Str);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The page receives the recognition JSON as the argument of ocrBase64.
        JsonObject reply = jsArg(waitJs("ocrBase64"));
        assertEquals("normal", reply.get("image_status").getAsString());
        JsonObject words = reply.getAsJsonObject("words_result");
        assertEquals("陈晓东", words.getAsJsonObject("姓名").get("words").getAsString());
        assertEquals("330106199205172318", words.getAsJsonObject("公民身份号码").get("words").getAsString());
        // Exactly one token request and two recognition requests reach the backend for a single
        // photo.
        assertEquals(1, backend.requestCount("/mobile/api/system/third/token/baidu/ocr"));
        assertEquals(2, backend.requestCount("/rest/2.0/ocr/v1/idcard"));
    }

    @Test
    public void unreadablePhotoFailsAfterOneRetry() throws Exception {
        bridge.openOCRCamera();
        idle(0);
        // Sets the static image directly in place of a camera photo.
        WebViewActivity.ocrBase64Str = "bm90IGEgcGhvdG8=";
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("识别失败，请重试", TestSupport.waitForToast());
        // Two recognition requests are made before the failure toast.
        assertEquals(2, backend.requestCount("/rest/2.0/ocr/v1/idcard"));
        // The page gets no ocrBase64 call on failure.
        assertFalse(js().contains("ocrBase64"));
    }

    @Test
    public void ocrServiceHttpErrorShowsFailure() throws Exception {
        bridge.openOCRCamera();
        idle(0);
        // a photo cut off after its JPEG header: the OCR service answers HTTP 500
        WebViewActivity.ocrBase64Str = "/9j/4AAQSkZJRgABAQAAAQABAAA=";
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("识别失败，请重试", TestSupport.waitForToast());
        // After an HTTP error only one recognition request is made, unlike the case above.
        assertEquals(1, backend.requestCount("/rest/2.0/ocr/v1/idcard"));
        assertFalse(js().contains("ocrBase64"));
    }

    @Test
    public void locationFixGoesToPageAndGetLocation() {
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // The GPS provider is enabled, so the location path goes on to listen for fixes.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.showLocationDialog();
        idle(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.0611);
        fix.setLongitude(103.8343);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated again on each round, because the listener may be registered only
        // after the dialog's posted work runs.
        TestSupport.waitUntil(() -> {
            shadowOf(lm).simulateLocation(fix);
            return js().startsWith("javascript:positionChanged(");
        });
        // The page receives a JSON array of longitude then latitude.
        double[] lonLat = new Gson().fromJson(js().substring(js().indexOf("('") + 2, js().lastIndexOf("')")), double[].class);
        // A 0.02-degree tolerance allows the page's value to differ slightly from the raw fix.
        assertEquals(103.83, lonLat[0], 0.02);
        assertEquals(36.06, lonLat[1], 0.02);
        // getLocation returns the same JSON the page received.
        assertEquals(new Gson().toJson(lonLat), bridge.getLocation());
    }

    @Test
    public void locationWithGpsOffAsksToTurnItOn() {
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge.showLocationDialog();
        idle(0);
        // With GPS off the user is told to turn it on, and location settings are opened.
        assertEquals("请打开GPS开关", TestSupport.waitForToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // restartLocation is set when the settings screen is opened.
        assertTrue(activity.restartLocation);
    }

    @Test
    public void routeOpensWalkRouteWithoutAMapAndAMapWhenInstalled() throws Exception {
        // The route starts from the position kept on the application.
        MainApplication.getInstance().latitude = 36.0611;
        MainApplication.getInstance().longitude = 103.8343;
        MyPreferences.getInstance(activity).setAgreePrivacyAgreement(true);
        // openRoute takes longitude then latitude; the destination is 0.005 degrees of latitude
        // south on the same meridian.
        bridge.openRoute(103.8343, 36.0561);
        idle(0);
        // With no map app installed, the route opens in WalkRouteActivity.
        Intent walk = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkRouteActivity.class.getName(), walk.getComponent().getClassName());
        WalkRouteActivity route = Robolectric.buildActivity(WalkRouteActivity.class, walk).setup().get();
        idle(0);
        // 0.005° of latitude on one meridian: AMap's line distance gives 554.8 m; at an even 4.5 km/h that is 444 s
        assertEquals("步行554米，约7分钟", ((TextView) route.findViewById(R.id.route_info_tv)).getText().toString());
        // The first point of the drawn line is the start position and the last is the destination.
        List<LatLng> line = ((MapView) route.findViewById(R.id.route_map)).getMap().getPolylines().get(0).getPoints();
        assertEquals(36.0611, line.get(0).latitude, 1e-9);
        assertEquals(103.8343, line.get(0).longitude, 1e-9);
        assertEquals(36.0561, line.get(line.size() - 1).latitude, 1e-9);
        assertEquals(103.8343, line.get(line.size() - 1).longitude, 1e-9);

        // After the map package is installed, the cached package list is cleared so the bridge
        // reads the installed packages again.
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.autonavi.minimap"));
        ((List<?>) field(NativeHandler.class, "mPackageNames", null)).clear();
        bridge.openRoute(103.8401, 36.0652);
        idle(0);
        Intent amap = shadowOf(activity).getNextStartedActivity();
        // With the map app installed, the route is handed over as a VIEW intent with the
        // "androidamap" scheme and the destination in dlat and dlon.
        assertEquals(Intent.ACTION_VIEW, amap.getAction());
        assertEquals("androidamap", amap.getData().getScheme());
        assertEquals("36.0652", amap.getData().getQueryParameter("dlat"));
        assertEquals("103.8401", amap.getData().getQueryParameter("dlon"));
    }

    /**
     * A PackageInfo carrying only the package name, which is enough for installPackage here.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    private void useLoggedInUser() throws Exception {
        // Reads the seeded user's JSON from Backend.user by reflection and makes it the logged-in
        // user.
        String user = Backend.class.getMethod("user", String.class).invoke(backend, TestSupport.USER_ID).toString();
        MainApplication.getInstance().setmLoggedInUser(new Gson().fromJson(user, LoggedInUser.class));
    }

    @Test
    public void meetingCodeJoinsTheRoomItReturns() throws Exception {
        useLoggedInUser();
        // The arguments are the meeting code then the password; verification runs on the backend
        // before the room opens.
        bridge.checkMeetingCode("602311", "381946");
        TestSupport.waitUntil(() -> JitsiMeetActivity.getLaunchedOptions() != null
                && "vr-5b21".equals(JitsiMeetActivity.getLaunchedOptions().getRoom()));
        // The room comes from the backend's reply, and the display name from the logged-in user.
        assertEquals("张伟", JitsiMeetActivity.getLaunchedOptions().getUserInfo().getDisplayName());
        // The default conference options point at the backend with the current token and turn
        // invites off.
        JitsiMeetConferenceOptions defaults = JitsiMeet.getDefaultConferenceOptions();
        assertEquals(backend.baseUrl(), defaults.getServerURL().toString());
        assertEquals(token, defaults.getToken());
        assertFalse(defaults.getFeatureFlags().getBoolean("invite.enabled", true));
        assertEquals(1, backend.requestCount("/api/video/conference/conference/verify/auth"));

        // enterMeetingRoom opens the given room directly.
        bridge.enterMeetingRoom("vr-7c40", "602312");
        assertEquals("vr-7c40", JitsiMeetActivity.getLaunchedOptions().getRoom());
    }

    @Test
    public void wrongPasswordAndUnknownRoomAreToldApart() throws Exception {
        useLoggedInUser();
        // A known code with a wrong password and an unknown code produce different toasts.
        bridge.checkMeetingCode("602311", "000000");
        assertEquals("密码错误！", TestSupport.waitForToast());
        // Cleared so the second wait reads the second toast.
        ShadowToast.reset();
        bridge.checkMeetingCode("999999", "381946");
        assertEquals("房间不存在！", TestSupport.waitForToast());
    }

    private void broadcast(String action, String roomId, BooleanSupplier roomState) {
        // setPackage limits delivery to this app's receivers; the room id goes in the "roomId"
        // extra. The helper then waits until the backend's room data satisfies roomState.
        MainApplication.getInstance().sendBroadcast(new Intent(action).setPackage(activity.getPackageName()).putExtra("roomId", roomId));
        TestSupport.waitUntil(roomState);
    }

    @Test
    public void meetingBroadcastsChangeTheRoomsOnTheBackend() throws Exception {
        // Each broadcast in turn changes the room's recorded status, members or presenter, and
        // each wait checks for the expected change.
        broadcast("onEnterMeetingRoom", "vr-5b21", () -> room("vr-5b21").contains("\"status\":\"active\",\"members\":[\"u1001\"]"));
        broadcast("onRecordPresenter", "vr-5b21", () -> room("vr-5b21").contains("\"presenter\":\"u1001\""));
        broadcast("onLeaveRoom", "vr-5b21", () -> room("vr-5b21").contains("\"members\":[]"));
        broadcast("onEnterRoom", "vr-5b21", () -> room("vr-5b21").contains("\"members\":[\"u1001\"]"));
        broadcast("onExitRoomActive", "vr-5b21", () -> room("vr-5b21").contains("\"members\":[]"));
        broadcast("onDissolveRoom", "vr-5b21", () -> room("vr-5b21").contains("\"status\":\"dissolved\""));
        // The action name is used exactly as spelled, and it acts on a second room.
        broadcast("onDissmissRoom", "vr-7c40", () -> room("vr-7c40").contains("\"status\":\"dismissed\""));
        useLoggedInUser();
        // A dissolved room no longer verifies, so the code is answered as an unknown room.
        bridge.checkMeetingCode("602311", "381946");
        assertEquals("房间不存在！", TestSupport.waitForToast());
    }

    private String room(String roomId) {
        try {
            // Searches the "deviceVideoRooms" list for the room id and returns that room's JSON
            // text.
            for (com.google.gson.JsonElement e : JsonParser.parseString(seed("deviceVideoRooms")).getAsJsonArray()) {
                if (e.getAsJsonObject().get("roomId").getAsString().equals(roomId)) {
                    return e.toString();
                }
            }
        } catch (Exception e) {
            // Reflection or parsing failures become an AssertionError, so the test fails instead
            // of waiting on until the time limit.
            throw new AssertionError(e);
        }
        // An unknown room yields "", so the contains checks stay false and the wait goes on
        // polling.
        return "";
    }

    private File download(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // Registers block counts for the Download folder, so free-space queries on it report space
        // instead of none.
        ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        // The file URL is the backend's static DeviceApi.fileHost plus the avatar path.
        bridge.downloadFile(field(Class.forName("backend.DeviceApi"), "fileHost", null) + "/annex/avatar-u1001", name);
        idle(0);
        return dir;
    }

    @Test
    public void downloadSavesServedFileAndRenamesExistingName() throws Exception {
        File dir = download("头像.png");
        assertEquals("文件下载完毕，保存路径：Download/头像.png", TestSupport.waitForToast());
        // The download progress dialog is the latest dialog shown, and it has closed.
        assertSame(activity.fileDownloadPd, ShadowDialog.getLatestDialog());
        assertFalse(activity.fileDownloadPd.isShowing());
        byte[] served = backend.upload("avatar-u1001").data();
        // The saved file must equal the bytes the backend serves.
        assertArrayEquals(served, Files.readAllBytes(new File(dir, "头像.png").toPath()));
        ShadowToast.reset();
        download("头像.png");
        // A second download under a taken name is saved with "(1)" before the extension.
        assertEquals("文件下载完毕，保存路径：Download/头像(1).png", TestSupport.waitForToast());
        assertArrayEquals(served, Files.readAllBytes(new File(dir, "头像(1).png").toPath()));
    }

    @Test
    public void downloadNameEscapingTheFolderIsRefused() throws Exception {
        // A name containing "../" is refused with a toast, and nothing is written to the parent
        // folder.
        File dir = download("../逃逸.png");
        assertEquals("文件名无效", TestSupport.waitForToast());
        assertFalse(new File(dir.getParentFile(), "逃逸.png").exists());
        assertFalse(activity.fileDownloadPd.isShowing());
    }

    @Test
    public void pickedPhotoAndVideoAreEachUploaded() throws Exception {
        // Granted so the picker can read photos and videos.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "IMG_0601.jpg");
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 640 * 480; i++) {
            // Fills each pixel from its index i, where x = i % 640 and y = i / 640. * and / bind
            // tighter than ^, so the value is (i * 40503) ^ (y * 7919). For example, i = 641 sets
            // pixel (1, 1) to 641 * 40503 ^ 7919.
            image.setRGB(i % 640, i / 640, i * 40503 ^ i / 640 * 7919);
        }
        ImageIO.write(image, "jpg", photo);
        File video = new File(camera, "VID_0601.mp4");
        byte[] clip = "stand-in camera video clip".getBytes();
        Files.write(video.toPath(), clip);
        // Runs the main looper for a second after the files are written, before the picker is
        // opened.
        idle(1000);
        // The arguments give three items at most, one video at most, and any media type, as the
        // config checks below confirm.
        bridge.openAlbumMultiByType("3", "1", "all");
        idle(0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, gallery).setup().get();
        idle(100);
        // The selector's config must carry the app's Glide engine and Luban compression engine.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(SelectMimeType.ofAll(), config.chooseMode);
        assertEquals(3, config.maxSelectNum);
        assertEquals(1, config.maxVideoSelectNum);
        assertTrue(config.imageEngine instanceof GlideEngine);
        assertTrue(config.compressFileEngine instanceof ImageFileCompressEngine);
        // the user picks a photo and a video in the gallery
        config.addSelectResult(LocalMedia.generateLocalMedia(picker, photo.getPath()));
        config.addSelectResult(LocalMedia.generateLocalMedia(picker, video.getPath()));
        // Completing the selection compresses the photo, then uploads each item.
        picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        // Waits for both uploads and for the page's uploadFile call.
        TestSupport.waitUntil(() -> backend.requestCount("/mobile/api/annex/upload") == 2 && js().startsWith("javascript:uploadFile("));
        Backend.Upload last = backend.upload(jsArg(js()).getAsJsonObject("result").get("annexId").getAsString());
        // The last upload may be either item. A video must match its bytes; otherwise it must be a
        // JPEG, whose bytes may have changed in compression.
        assertTrue(last.contentType().equals("video/mpeg4") ? Arrays.equals(clip, last.data()) : last.contentType().equals("image/jpeg"));
    }
}
