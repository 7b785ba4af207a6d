/*
 * Drives the my tab, the personal settings, feedback and about screens under Robolectric against a
 * Backend rebuilt for every test, and supplies static helpers that AccountTest also imports:
 * login, set, text, dialogView and dialogText. Most tests log in with login, which fetches the
 * user detail and stores it on MainApplication, while openMyTab goes through MainActivity instead.
 * Camera, crop and album steps are played by the test: it answers each startActivityForResult
 * intent through Robolectric shadows and writes or registers image bytes at the Uris the app
 * handed out. Asynchronous results are awaited with waitUntil or waitForToast before asserting.
 */
package com.evmevik.dataoffice1.my;

import static android.os.Looper.getMainLooper;
import static com.evmevik.dataoffice1.TestSupport.ACCOUNT;
import static com.evmevik.dataoffice1.TestSupport.PASSWORD;
import static com.evmevik.dataoffice1.TestSupport.waitForToast;
import static com.evmevik.dataoffice1.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evmevik.dataoffice1.AppTestRunner;
import com.evmevik.dataoffice1.MainActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.TestSupport;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.ImageActivity;
import com.evmevik.dataoffice1.ui.WebViewActivity;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.ui.my.activity.AboutActivity;
import com.evmevik.dataoffice1.ui.my.activity.AdviceActivity;
import com.evmevik.dataoffice1.ui.my.activity.SecuritySettingActivity;
import com.evmevik.dataoffice1.ui.my.activity.SettingActivity;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileBean;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import backend.Backend;

/**
 * The my tab, personal settings, feedback and about screens against the stand-in backend.
 */
@RunWith(AppTestRunner.class)
public class MyTabTest {
    private Backend backend;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.freshBackend();
        app = MainApplication.getInstance();
    }

    /** Logs in and stores the user detail as the main screen does after login. */
    static LoggedInUser login(Backend backend) throws Exception {
        // getUserId runs synchronously with execute on the test thread; body().getResult() assumes
        // a successful response and throws NullPointerException otherwise.
        String token = TestSupport.loginAs(backend, ACCOUNT, PASSWORD);
        LoggedInUser user = ServiceGenerator.getService(ApiService.class).getUserId(token).execute().body().getResult();
        MainApplication.getInstance().setmLoggedInUser(user);
        return user;
    }

    /**
     * getDeclaredField only sees fields declared on the object's own runtime class, so a field
     * inherited from a superclass would throw NoSuchFieldException.
     */
    static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    static String text(Activity a, int id) {
        // The cast also accepts EditText and Button views, since both extend TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View dialogView(FragmentManager fm, String tag) {
        // Idling first commits pending fragment transactions so the dialog's view exists; a
        // missing tag gives a NullPointerException, and a dialog without a view makes requireView
        // throw.
        shadowOf(getMainLooper()).idle();
        return ((DialogFragment) fm.findFragmentByTag(tag)).requireView();
    }

    static String dialogText(FragmentManager fm, String tag) {
        return ((TextView) dialogView(fm, tag).findViewById(R.id.tv_tip_message)).getText().toString();
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed to PNG gives a small valid image; PNG is lossless, so the
        // quality argument of 100 is ignored.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private MainActivity openMyTab() throws Exception {
        TestSupport.loginAs(backend, ACCOUNT, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity loads the user asynchronously after start, so the stored user is awaited
        // before the field below is changed.
        waitUntil(() -> app.getmLoggedInUser() != null);
        set(app.getmLoggedInUser(), "orgFullPath", null);
        main.getNavController().navigate(R.id.navigation_my);
        shadowOf(getMainLooper()).idle();
        // Clears the launches recorded during setup, so nextStarted in each test only sees
        // activities started by its own clicks.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void profileCardShowsUserAndOpensPages() throws Exception {
        MainActivity main = openMyTab();
        assertEquals("张伟", text(main, R.id.tv_user_name));
        assertEquals("13900000001", text(main, R.id.tv_current_account));
        assertEquals("网格员", text(main, R.id.tv_role));
        waitUntil(() -> text(main, R.id.tv_grid).equals("东城街道和平社区第一网格/和平社区第二网格"));
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        // Glide's centre crop fits the loaded avatar to the view; the placeholder is smaller.
        waitUntil(() -> avatar.getDrawable().getIntrinsicWidth() == avatar.getWidth());

        avatar.performClick();
        Intent image = nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(app.getmLoggedInUser().getAvatar(), image.getStringExtra("imgUrl"));
        // Parallel arrays: row i must open the web page with query pages[i] and make the backend
        // count one click for apps[i].
        int[] rows = {R.id.cl_my_order, R.id.cl_my_task, R.id.cl_my_supervise};
        String[] apps = {"handlingWorkOrder", "handlingTask", "handlingSupervise"};
        String[] pages = {"initialPage=0", "initialPage=0", "initialPage=1"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent web = nextStarted();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("/data/workorderfrontentry?" + pages[i] + "&isHistory=true", web.getStringExtra("webViewUrl"));
            String application = apps[i];
            // The click is reported asynchronously; requiring exactly 1 shows each row reports
            // once.
            waitUntil(() -> backend.clickCount(application) == 1);
        }
        int[] links = {R.id.cl_setting, R.id.cl_security_setting, R.id.cl_advice, R.id.cl_about};
        Class<?>[] screens = {SettingActivity.class, SecuritySettingActivity.class, AdviceActivity.class, AboutActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logoutAsksThenClearsTokenAndOpensLogin() throws Exception {
        MainActivity main = openMyTab();
        String token = (String) SharedPreferencesUtils.getParam(main, "token", "");
        main.findViewById(R.id.cl_logout).performClick();
        // The logout dialog lives in the child fragment manager of the nav host fragment, not in
        // the activity's own manager.
        FragmentManager fm = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        assertEquals("确定退出当前帐号吗？", dialogText(fm, "logout"));
        dialogView(fm, "logout").findViewById(R.id.tv_right_operation).performClick();
        waitUntil(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", SharedPreferencesUtils.getParam(main, "token", ""));
        // The old token is also invalidated on the server, not only removed from preferences.
        assertFalse(backend.isTokenValid(token));
    }

    @Test
    public void settingsShowUserAndServerIdCardNo() throws Exception {
        LoggedInUser user = login(backend);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("个人设置", text(a, R.id.tv_title));
        assertEquals("张伟", text(a, R.id.tv_user_name));
        assertEquals("网格员", text(a, R.id.tv_post));
        assertEquals("居民身份证（户口簿）", text(a, R.id.tv_id_type));
        assertEquals("110101199003071234", text(a, R.id.tv_id_number));

        set(user, "cardType", null);
        set(user, "cardNum", null);
        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitUntil(() -> text(b, R.id.tv_id_number).equals("110101199003071234"));
        assertEquals("身份证", text(b, R.id.tv_id_type));
    }

    /** Camera, then crop: the run plays both devices by writing the image where each was told to. */
    private SettingActivity changeAvatar(byte[] cropped) throws Exception {
        // Granting both permissions up front keeps a permission request from intercepting the
        // camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.rl_avatar).performClick();
        dialogView(a.getSupportFragmentManager(), "avatar dialog").findViewById(R.id.tv_from_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answering the camera with an empty intent means the image is taken from the EXTRA_OUTPUT
        // Uri the app supplied, not from the result data.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must read from the same Uri the camera was told to write to.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        Uri cropOut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes written here become the cropped image; an empty array drives the empty-upload
        // case.
        try (OutputStream out = a.getContentResolver().openOutputStream(cropOut)) {
            out.write(cropped);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return a;
    }

    @Test
    public void avatarChangeUploadsAndStoresNewAvatar() throws Exception {
        login(backend);
        byte[] image = png();
        changeAvatar(image);
        assertEquals("设置成功", waitForToast());
        String url = app.getmLoggedInUser().getAvatar();
        assertTrue(backend.dataText("users").contains("\"avatar\":\"" + url + "\""));
        // The upload is stored under the last path segment of the new avatar URL, and its bytes
        // must match the PNG exactly.
        assertArrayEquals(image, backend.upload(url.substring(url.lastIndexOf('/') + 1)).data());
        // Waits for one request to the avatar's path, which the app makes after the change.
        waitUntil(() -> backend.requestCount(Uri.parse(url).getPath()) == 1);
    }

    @Test
    public void failedUploadOrAvatarChangeShowsMessageAndKeepsAvatar() throws Exception {
        LoggedInUser user = login(backend);
        String before = user.getAvatar();
        // An empty crop result is refused at upload, so the head-pic update request is never sent.
        changeAvatar(new byte[0]);
        assertEquals("上传文件不能为空", waitForToast());
        assertEquals(0, backend.requestCount("/mobile/api/user/head/pic/update"));
        set(user, "userId", "u9999");
        changeAvatar(png());
        waitUntil(() -> waitForToast().equals("用户不存在"));
        assertEquals(before, app.getmLoggedInUser().getAvatar());
        assertTrue(backend.dataText("users").contains("\"avatar\":\"" + before + "\""));
    }

    /** Album pick: the run hands back a content Uri that serves the image. */
    private void addPhoto(AdviceActivity a, GridView gv, int n) {
        // With n photos, position n is the add slot; getView builds a fresh view for it, and its
        // upload icon opens the photo dialog.
        gv.getAdapter().getView(n, null, gv).findViewById(R.id.upload_iv).performClick();
        dialogView(a.getSupportFragmentManager(), "photo dialog").findViewById(R.id.tv_from_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Each photo gets its own Uri, registered with the content resolver so the app can read
        // PNG bytes from it.
        Uri uri = Uri.parse("content://media/external/images/media/" + (n + 1));
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The count becomes n + 2, that is the n earlier photos, the new one and the add slot; for
        // n = 0 that is 2.
        waitUntil(() -> gv.getAdapter().getCount() == n + 2);
    }

    @Test
    public void feedbackNeedsTitleTakesThreePhotosAndSubmits() throws Exception {
        login(backend);
        AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        assertEquals("意见反馈", text(a, R.id.tv_title));
        ((EditText) a.findViewById(R.id.feedback_et)).setText("小区路灯不亮");
        // The counter shows the 6 characters of the description out of 200.
        assertEquals("6/200", text(a, R.id.feedback_remain_words_tv));
        a.findViewById(R.id.submit_btn).performClick();
        // Submitting without a title is refused with a toast before any photo is added.
        assertEquals("请输入标题", waitForToast());

        GridView gv = a.findViewById(R.id.photo_gv);
        for (int n = 0; n < 3; n++) {
            addPhoto(a, gv, n);
        }
        // After three photos, position 3 holds the add slot with its upload icon hidden, so no
        // fourth photo can be added.
        View addSlot = gv.getAdapter().getView(3, null, gv);
        assertEquals(View.GONE, addSlot.findViewById(R.id.upload_iv).getVisibility());
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            urls[i] = ((UploadFileBean) gv.getAdapter().getItem(i)).getUrl();
        }
        gv.getAdapter().getView(0, null, gv).findViewById(R.id.photo_iv).performClick();
        Intent image = nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(urls[0], image.getStringExtra("imgUrl"));
        // Deleting the photo at index 1 leaves a count of 3, and the submitted imgUrl below keeps
        // only urls 0 and 2.
        gv.getAdapter().getView(1, null, gv).findViewById(R.id.delete_iv).performClick();
        assertEquals(3, gv.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.title_et)).setText("路灯");
        // Resetting toasts makes waitForToast report the submit's toast and not the earlier title
        // warning.
        ShadowToast.reset();
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("反馈成功", waitForToast());
        assertTrue(a.isFinishing());
        String stored = backend.dataText("myFeedbacks");
        assertTrue(stored, stored.contains("\"title\":\"路灯\"") && stored.contains("\"description\":\"小区路灯不亮\""));
        // The remaining photo URLs are joined with a comma in grid order.
        assertTrue(stored, stored.contains("\"imgUrl\":\"" + urls[0] + "," + urls[2] + "\""));
    }

    @Test
    public void aboutShowsVersionOpensTermsAndChecksUpdate() throws Exception {
        login(backend);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V0.9.240314011-ecebb13", text(a, R.id.current_ver_tv));
        a.findViewById(R.id.term_of_service_tv).performClick();
        Intent service = nextStarted();
        // Idling between the clicks lets the first launch settle before the second is handled.
        shadowOf(getMainLooper()).idle();
        a.findViewById(R.id.term_of_privacy_tv).performClick();
        Intent privacy = nextStarted();
        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        // Title and URL are concatenated so one comparison checks both extras.
        assertEquals("服务条款/support/service/qy", service.getStringExtra("title") + service.getStringExtra("webViewUrl"));
        assertEquals("用户协议&隐私政策/support/privacy/qy", privacy.getStringExtra("title") + privacy.getStringExtra("webViewUrl"));

        a.findViewById(R.id.check_new_ver_ll).performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("already new") != null);
        assertEquals("已经是最新版本啦！", dialogText(a.getSupportFragmentManager(), "already new"));
    }

    private View upgradeDialog(AboutActivity a, String pushMode) {
        backend.putData("myAppVersions", "{\"com.evmevik.dataoffice\":{\"versionCode\":240401001,"
                + "\"apkUrl\":\"${host}/download/dataoffice.apk\",\"pushMode\":\"" + pushMode + "\",\"description\":\"新增功能\"}}");
        FragmentManager fm = a.getSupportFragmentManager();
        // Every version dialog reuses the "already new" tag, so the previous fragment is
        // remembered and the wait below holds out for a new one.
        Fragment old = fm.findFragmentByTag("already new");
        a.findViewById(R.id.check_new_ver_ll).performClick();
        waitUntil(() -> fm.findFragmentByTag("already new") != old && fm.findFragmentByTag("already new") != null);
        assertEquals("检测到有新版本", dialogText(fm, "already new"));
        assertEquals("新增功能", ((TextView) dialogView(fm, "already new").findViewById(R.id.tv_sub_tip_message)).getText().toString());
        return dialogView(fm, "already new");
    }

    @Test
    public void newerVersionOffersOptionalOrForcedUpgrade() throws Exception {
        login(backend);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View optional = upgradeDialog(a, "02");
        // pushMode "02" shows the left button as an option; "01" below hides it, makes the dialog
        // not cancelable and keeps it added after the upgrade tap.
        assertEquals(View.VISIBLE, optional.findViewById(R.id.tv_left_operation).getVisibility());
        optional.findViewById(R.id.tv_right_operation).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.baseUrl() + "/download/dataoffice.apk", view.getDataString());

        View forced = upgradeDialog(a, "01");
        assertEquals(View.GONE, forced.findViewById(R.id.tv_left_operation).getVisibility());
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("already new");
        assertFalse(dialog.isCancelable());
        forced.findViewById(R.id.tv_right_operation).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(dialog.isAdded());

        // a plain dialog shown after the forced one still closes on its button
        backend.putData("myAppVersions", "{}");
        FragmentManager fm = a.getSupportFragmentManager();
        a.findViewById(R.id.check_new_ver_ll).performClick();
        waitUntil(() -> fm.findFragmentByTag("check fail") != null);
        dialogView(fm, "check fail").findViewById(R.id.tv_right_operation).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("check fail"));
    }

    @Test
    public void updateCheckAnsweredAfterLeavingShowsOnReturn() throws Exception {
        login(backend);
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
        FragmentManager fm = c.get().getSupportFragmentManager();
        c.get().findViewById(R.id.check_new_ver_ll).performClick();
        // The activity is stopped before the answer arrives; the dialog added while stopped must
        // show after restart and resume.
        c.pause().stop();
        waitUntil(() -> fm.findFragmentByTag("already new") != null);
        c.restart().resume();
        assertEquals("已经是最新版本啦！", dialogText(fm, "already new"));
    }

    /** Taps the add slot, then the camera in the photo dialog. */
    private static void openCamera(AdviceActivity a) {
        GridView gv = a.findViewById(R.id.photo_gv);
        gv.getAdapter().getView(0, null, gv).findViewById(R.id.upload_iv).performClick();
        dialogView(a.getSupportFragmentManager(), "photo dialog").findViewById(R.id.tv_from_camera).performClick();
        // Idling lets the dialog's click handling finish before started activities are checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void feedbackCameraWithNoCameraAppStartsNothing() throws Exception {
        login(backend);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        openCamera(a);
        // No activity handles the capture intent unless one is registered, so nothing is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void feedbackPhotoUploadsAfterRecreationWhileCameraOpen() throws Exception {
        login(backend);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the default category,
        // so the capture intent resolves and is started.
        ComponentName cam = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cam, filter);
        ActivityController<AdviceActivity> c = Robolectric.buildActivity(AdviceActivity.class).setup();
        openCamera(c.get());
        Intent shot = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // Recreating while the camera is open means the new instance must still know the output
        // Uri when the result arrives.
        c.recreate();
        try (OutputStream out = app.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png());
        }
        // A null result intent means the image must be read from EXTRA_OUTPUT.
        shadowOf(c.get()).receiveResult(shot, Activity.RESULT_OK, null);
        GridView gv = c.get().findViewById(R.id.photo_gv);
        // A count of 2 is the uploaded photo plus the add slot.
        waitUntil(() -> gv.getAdapter().getCount() == 2);
    }
}
